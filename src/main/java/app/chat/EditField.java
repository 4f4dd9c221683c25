/*
 * Implements a single-line text input widget that takes its input from the hosting activity's soft
 * keyboard and paints the visible slice of its text with a blinking caret. handleEvent acts on the
 * event code: value events replace or splice the text, CLICK records the touch x and opens the
 * keyboard with this object as listener, and PAINT turns that touch x into a caret, draws the
 * cursor, then redraws the text with an ellipsis on whichever ends do not fit. Text typed on the
 * keyboard comes back through onResult, which notifies parent. The caret, hidden-character counts
 * and drag shift computed in one paint feed the next.
 */
package app.chat;

import Platform.Browser.C_Canvas;
import Platform.dialog.ResultListener;
import app.event.EventType;
import app.expression.Expression;
import app.expression.ParamExpression;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.ClipCanvas;
import app.message.Node2;
import app.message.value.JsonData;
import app.text.style.AppContext;
import app.style.FormatWrapper;
import app.text.style.SimpleFormat;
import app.text.style.StandardFormat;
import app.serial2.Widget2;

import android.util.Log;

import java.io.IOException;

import start.MainActivity;

public final class EditField extends Widget2 implements ResultListener {

  protected String title;

  protected AppContext style;

  protected int textColor;

  protected int secondColor;

  protected int cursorColor;

  public int scrollX;

  public int scrollY;

  /**
   * Character counts that paint derives for text cut off at the left and right of out; both are
   * reset to 0 whenever the whole text fits.
   */
  private int leftHidden;

  private int rightHidden;

  boolean wrapEnabled;

  protected Expression normalImage;

  protected Expression currentImage;

  protected Expression pressedImage;

  /**
   * When true, paint shows the tail of the text with the left end ellipsized; it turns false once
   * caretShift exceeds 5 pixels.
   */
  private boolean applyScroll;

  /**
   * Set by PRESS or CLICK and cleared at the end of the next paint, so it gates cursor drawing and
   * drag scrolling for that one paint.
   */
  private boolean selecting;

  private int paddingRight;

  private int paddingLeft;

  private int paddingTop;

  private int paddingBottom;

  private boolean paintCursor;

  /**
   * Time of the last blink toggle.
   */
  private long cursorTick;

  private boolean cursorVisible;

  // caret position, counted in characters from the end of the text
  private int caret;

  /**
   * Pointer x of the last CLICK, in widget coordinates; paint converts it into caret while caret
   * is -1.
   */
  private int cursorMarker;

  /**
   * Ellipsis drawn in place of cut-off text; its length is subtracted in each conversion between
   * positions in text and positions in out.
   */
  private String endMarker;

  /**
   * Horizontal scroll in pixels accumulated from drags, clamped to the range 0 to text width minus
   * usable width.
   */
  private int caretShift;

  private boolean dirty;

  /**
   * The string drawn by the last paint, markers included; caret and cursor positions are mapped
   * onto it.
   */
  private String out;

  protected String text;

  /** Told (CHANGED) when the text changes. */
  public app.event.Layoutable parent;

  public EditField() {
  this(StandardFormat.editField);
  }

  public EditField(int num) {
  this();
  this.typeId = num;
  }

  public EditField(AppContext style) {
  super(style);
  this.style = StandardFormat.editText;
  this.textColor = 14492194;
  this.secondColor = 12272708;
  this.cursorColor = -3355444;
  this.scrollX = 2000;
  this.scrollY = 0x00;
  this.leftHidden = 0x00;
  this.rightHidden = 0x00;
  this.wrapEnabled = true;
  try {
  this.currentImage = ParamExpression.tag19;
  this.normalImage = ParamExpression.tag19;
  this.pressedImage = ParamExpression.tag20;
  this.applyScroll = true;
  this.selecting = false;
  // Each padding is the smaller screen dimension over 55, e.g. a 1080 by 1920 screen gives 1080 /
  // 55 = 19 pixels.
  this.paddingLeft = Math.min(GameController.instance.screenWidth, GameController.instance.screenHeight) / 55;
  this.paddingRight = Math.min(GameController.instance.screenWidth, GameController.instance.screenHeight) / 55;
  this.paddingTop = Math.min(GameController.instance.screenWidth, GameController.instance.screenHeight) / 55;
  this.paddingBottom = Math.min(GameController.instance.screenWidth, GameController.instance.screenHeight) / 55;
  this.rightHidden = 0x00;
  this.leftHidden = 0x00;
  this.paintCursor = true;
  this.cursorTick = System.currentTimeMillis();
  this.cursorVisible = true;
  this.caret = 0x00;
  this.cursorMarker = -1;
  this.endMarker = "..";
  this.caretShift = 0x00;
  this.dirty = false;
  this.out = "";
  this.text = "";
  }
  catch (Exception e) {
  e.printStackTrace();
  }
  }

  // switches into selecting mode if not already in it
  private void toggleSelecting() {
  if (!this.selecting) {
  this.selecting = !this.selecting;
  }
  }

  @Override
  public final void handleEvent(Node2 node) {
  // CAPTURE makes this field Node2.cachedRef before the base class sees the event.
  if (node.code == EventType.CAPTURE) {
  Node2.cachedRef = this;
  }
  super.handleEvent(node);
  // Runs once, on the first event that has a target: the inherited style is wrapped with the edit
  // field's default format, and clearing wrapEnabled stops it from running again.
  if (this.wrapEnabled && node.target != null) {
  super.style = new FormatWrapper(ClipCanvas.defaultFormatOf(StandardFormat.editField), 
  super.style);
  this.wrapEnabled = false;
  }
  // Coordinates are shifted into this widget's space for the body and shifted back in the finally
  // block, even if a branch throws.
  node.translate(this.posX, this.posY);
  try {
  // Value events count only when addressed to this field's typeId or broadcast; either way the
  // current text is returned in node.wrapper, so a payload that is not JsonData acts as a read.
  if (node.kind == this.typeId || node.kind == EventType.BROADCAST) {
  if (node.code == EventType.SET_VALUE || node.code == EventType.ASSIGN) {
  if (node.payload instanceof JsonData) {
  this.text = ((JsonData) node.payload).text;
  // An empty or null value clears the field: parent gets CHANGED, the activity's input is reset
  // and caret becomes -1, so the next paint recomputes it.
  if (this.text == null || this.text.length() == 0) {
  try {
  this.out = "";
  this.text = "";
  this.dirty = true;
  if (this.parent != null) {
  this.parent.handleEvent(new Node2(EventType.DEFAULT, EventType.CHANGED, 
  null));
  }
  MainActivity.activeInstance.resetInput();
  this.caret = -1;
  MainActivity.activeInstance.setCursorOffset(this.caret);
  }
  catch (Exception e) {
  e.printStackTrace();
  }
  }
  }
  node.wrapper = new JsonData(this.text);
  }
  else if (node.code == EventType.INSERT) {
  if (node.payload instanceof JsonData) {
  String str = ((JsonData) node.payload).text;
  if (str != null && str.length() > 0) {
  // Splices str in front of the caret; since caret counts from the end, it still points just after
  // the inserted text. E.g. text "abcd", caret 1 and str "X" give "abcXd" with caret still 1.
  this.text = new String(new StringBuilder(String.valueOf(this.text.substring(0, 
  this.text.length() - this.caret))).append(str).append(this.text.substring(this.text.length() - this.caret, 
  this.text.length())).toString());
  MainActivity.activeInstance.setCursorOffset(this.caret);
  MainActivity.activeInstance.setInputText(this.text);
  }
  }
  node.wrapper = new JsonData(this.text);
  }
  }
  if (node.code == EventType.PRESS) {
  this.toggleSelecting();
  this.currentImage = this.pressedImage;
  }
  else if (node.code == EventType.QUERY) {
  node.wrapper = EventType.ACCEPTED;
  }
  else if (node.code == EventType.CLICK) {
  this.toggleSelecting();
  // caret -1 defers the caret computation to the next paint, which has the canvas needed to
  // measure out.
  this.cursorMarker = node.getPointerX();
  this.caret = -1;
  this.cursorTick = System.currentTimeMillis();
  this.cursorVisible = true;
  MainActivity.showKeyboard();
  // Registers this field as the listener for keyboard text, which arrives in onResult.
  MainActivity.activeInstance.setTextListener(this, this.text);
  }
  else if (node.code == EventType.MEASURE) {
  if (node.target != null) {
  this.fillWidth();
  SimpleFormat fmt = this.style.apply(node.target.screenInfo.texture);
  this.width = this.computeWidth(node);
  int lineHeight = ClipCanvas.lineHeightOf(super.style) + fmt.top;
  // Height is one line plus the format's top and bottom insets and the vertical padding.
  this.height = fmt.bottom + lineHeight + this.paddingTop + this.paddingBottom;
  }
  }
  else if (node.code == EventType.PAINT && node.payload instanceof ClipCanvas) {
  node.target.screenInfo.drawInBounds(this.currentImage, this);
  ClipCanvas canvas = (ClipCanvas) node.payload;
  canvas.setStyle(super.style);
  SimpleFormat format = this.style.apply(canvas.texture);
  // Maps the stored touch x to a caret: left of the visible text gives its start, right of it
  // gives its end, otherwise a position from canvas.charsFitting; each is offset by rightHidden
  // because caret counts from the end of the full text.
  if (this.caret == -1) {
  int touchX = this.cursorMarker;
  try {
  if (this.out != null && this.out.length() != 0) {
  int leftEdge = this.paddingLeft;
  int rightEdge = this.width - this.paddingRight;
  // The visible edges move inward by the marker width on each side where text is hidden.
  if (this.endMarker.length() > 0) {
  if (this.leftHidden > 0) {
  leftEdge += canvas.textWidth(this.endMarker);
  }
  if (this.rightHidden > 0) {
  rightEdge -= canvas.textWidth(this.endMarker);
  }
  }
  if (touchX <= leftEdge) {
  // E.g. out "hello" with nothing hidden gives caret 5, the start of the text; each hidden side
  // takes off the marker length, since out counts those characters.
  this.caret = this.rightHidden + this.out.length();
  if (this.endMarker.length() > 0) {
  if (this.leftHidden > 0) {
  Log.i("HL ", "hl " + this.leftHidden);
  this.caret -= this.endMarker.length();
  }
  if (this.rightHidden > 0) {
  Log.i("HR ", "hr " + this.rightHidden);
  this.caret -= this.endMarker.length();
  }
  }
  }
  else if (touchX >= rightEdge) {
  this.caret = this.rightHidden;
  }
  else {
  this.caret = this.rightHidden + canvas.charsFitting(this.out, 
  touchX - this.paddingLeft);
  if (this.endMarker.length() > 0 && this.rightHidden > 0) {
  this.caret -= this.endMarker.length();
  }
  }
  Log.e("BLINK POSITION", "POSITION IS " + this.caret);
  Log.v("CUTTED", "L " + this.leftHidden + ", R " + this.rightHidden);
  }
  else {
  // No visible text yet, so the caret sits at the end.
  this.caret = 0x00;
  }
  }
  catch (Exception e) {
  e.printStackTrace();
  }
  MainActivity.activeInstance.setCursorOffset(this.caret);
  }
  if (this.selecting && this.paintCursor) {
  try {
  // The cursor flips between shown and hidden once more than 750 ms have passed since the last
  // flip.
  if (System.currentTimeMillis() - this.cursorTick > 750L) {
  this.cursorVisible = !this.cursorVisible;
  this.cursorTick = System.currentTimeMillis();
  }
  if (this.cursorVisible) {
  canvas.setColor(this.cursorColor);
  int tmpPos = 0;
  int barX = 0;
  try {
  SimpleFormat lineFormat = StandardFormat.editText.apply(node.target.screenInfo.texture);
  int lineHeight = lineFormat.bottom + (ClipCanvas.lineHeightOf(super.style) + lineFormat.top);
  // The bar starts a fifth of the line height below the top padding and spans two thirds of the
  // line height; e.g. lineHeight 30 gives top = paddingTop + 6 and a 20-pixel bar.
  int barTop = this.paddingTop + lineHeight / 5;
  int barBottom = barTop + lineHeight - lineHeight / 3;
  // tmpPos converts caret, counted from the end of the full text, into characters from the end of
  // out, which holds markers in place of hidden text; a caret inside a hidden part is clamped to
  // the nearer end of out.
  if (this.out != null && this.out.length() != 0) {
  if (this.rightHidden > 0 && this.leftHidden == 0) {
  tmpPos = this.endMarker.length() + (this.caret - this.rightHidden);
  if (tmpPos < this.endMarker.length()) {
  tmpPos = 0;
  }
  }
  else if (this.leftHidden > 0 && this.rightHidden == 0) {
  tmpPos = this.caret;
  if (tmpPos > this.out.length() - this.endMarker.length()) {
  tmpPos = this.out.length();
  }
  }
  else if (this.leftHidden > 0 && this.rightHidden > 0) {
  tmpPos = this.endMarker.length() + (this.caret - this.rightHidden);
  if (tmpPos > this.out.length() - this.endMarker.length()) {
  tmpPos = this.out.length();
  }
  else if (tmpPos < this.endMarker.length()) {
  tmpPos = 0;
  }
  }
  else {
  tmpPos = this.caret;
  }
  // The bar sits after the prefix of out that ends tmpPos characters before its end.
  barX = this.paddingLeft + canvas.textWidth(this.out.substring(0, 
  this.out.length() - tmpPos));
  }
  else {
  barX = this.paddingLeft;
  tmpPos = 0;
  }
  // Four adjacent one-pixel lines make the bar four pixels wide.
  canvas.drawLine(barX, barTop, barX, barBottom);
  barX++;
  canvas.drawLine(barX, barTop, barX, barBottom);
  barX++;
  canvas.drawLine(barX, barTop, barX, barBottom);
  barX++;
  canvas.drawLine(barX, barTop, barX, barBottom);
  }
  catch (Exception e) {
  Log.e("ERROR", "bX " + barX + ", tmpPos " + tmpPos + ", LDS " + this.out);
  e.printStackTrace();
  }
  }
  }
  catch (Exception e) {
  e.printStackTrace();
  }
  }
  canvas.setColor(this.textColor);
  String str = this.text;
  try {
  try {
  int x = this.paddingLeft;
  int y = this.paddingTop;
  int y0 = format.top + y;
  int usable = this.width - this.paddingLeft - this.paddingRight;
  if (str == null || str.length() == 0) {
  this.out = str;
  }
  else {
  // The whole text fits, so the hidden counts are cleared and the tail-showing mode is forced back
  // on.
  if (canvas.textWidth(str) <= usable) {
  this.leftHidden = 0x00;
  this.rightHidden = 0x00;
  this.applyScroll = true;
  }
  // Three drawing modes, chosen by how far caretShift has scrolled: no scroll shows the tail with
  // the left end ellipsized, partial scroll cuts rightHidden characters off the end and ellipsizes
  // both sides, and full scroll shows the start with only the right end hidden.
  if (this.applyScroll) {
  this.out = canvas.drawEllipsizedLeft(str, this.endMarker, x, y0, 
  usable);
  this.leftHidden = str.length() - this.out.length();
  if (!str.equals(this.out)) {
  this.leftHidden -= this.endMarker.length();
  }
  }
  else if (!this.applyScroll && this.caretShift < canvas.textWidth(str) - usable - 3) {
  this.rightHidden = canvas.findFitIndex(str, this.endMarker, this.caretShift);
  this.out = canvas.drawEllipsizedBoth(str.substring(0, str.length() - this.rightHidden), 
  this.endMarker, x, y0, usable);
  // Both markers are in out, so twice the marker length is taken off before counting visible
  // characters.
  this.leftHidden = str.length() - this.rightHidden - 
  (this.out.length() - this.endMarker.length() * 2);
  }
  else if (!this.applyScroll && this.caretShift >= canvas.textWidth(str) - usable - 3) {
  this.out = canvas.drawEllipsizedStart(str, this.endMarker, x, y0, 
  usable);
  this.rightHidden = str.length() - (this.out.length() - this.endMarker.length());
  this.leftHidden = 0x00;
  }
  else {
  Log.e("SOME UNEXPECTED CASE", "hr " + this.rightHidden + ", hl " + this.leftHidden + ", scr " + 
  this.caretShift + ", sw-w " + 
  (canvas.textWidth(str) - usable) + ", lds " + this.out + ", str " + str);
  }
  try {
  // While selecting, and only if the text is truncated, a horizontal drag moves caretShift; the
  // new value takes effect in the next paint.
  if (this.selecting && this.text != null && this.out != null && !this.text.equals(this.out) && C_Canvas.dragDeltaX != 0) {
  this.caretShift += C_Canvas.dragDeltaX;
  if (this.caretShift < 0) {
  this.caretShift = 0;
  }
  else if (this.caretShift >= canvas.textWidth(str) - usable) {
  this.caretShift = canvas.textWidth(str) - usable;
  }
  }
  }
  catch (Exception e) {
  e.printStackTrace();
  }
  // Shifts of 5 pixels or less snap back to the unscrolled, tail-showing state.
  if (this.caretShift <= 5) {
  this.caretShift = 0x00;
  this.rightHidden = 0x00;
  this.applyScroll = true;
  }
  else {
  this.applyScroll = false;
  }
  }
  }
  catch (Exception e) {
  e.printStackTrace();
  }
  }
  finally {
  this.dirty = false;
  }
  // selecting lasts for only one paint; a new PRESS or CLICK is needed to show the cursor again.
  if (this.selecting) {
  this.selecting = (!this.selecting);
  }
  this.currentImage = this.normalImage;
  }
  }
  catch (Exception e) {
  e.printStackTrace();
  }
  finally {
  node.translate(-this.posX, -this.posY);
  }
  }

  @Override
  public final void onResult(Object data) {
  try {
  this.text = ((String) data);
  this.dirty = true;
  if (this.parent != null) {
  this.parent.handleEvent(new Node2(EventType.DEFAULT, EventType.CHANGED, null));
  }
  }
  catch (Exception e) {
  e.printStackTrace();
  }
  }

  /**
   * Fields are read in the order write emits them for the same version; in versions 29 and 30 the
   * text appears twice and the second copy wins, and from 34 a marker byte comes before the four
   * paddings.
   */
  @Override
  public final void read(DataReader reader) throws IOException {
  super.read(reader);
  this.text = reader.readString();
  this.scrollX = reader.readInt();
  this.scrollY = reader.readInt();
  if (reader.version >= 31) {
  this.title = reader.readString();
  this.secondColor = reader.readInt();
  }
  else if (reader.version >= 29) {
  this.text = reader.readString();
  }
  if (reader.version >= 34) {
  reader.readByte();
  this.paddingLeft = reader.readCompactInt();
  this.paddingRight = reader.readCompactInt();
  this.paddingTop = reader.readCompactInt();
  this.paddingBottom = reader.readCompactInt();
  }
  }

  /**
   * Must stay in step with read: adding or reordering a field under a version gate changes how
   * every later field in the stream is decoded.
   */
  @Override
  public final void write(DataWriter writer) throws IOException {
  super.write(writer);
  writer.writeString(this.text);
  writer.writeInt(this.scrollX);
  writer.writeInt(this.scrollY);
  if (writer.version >= 31) {
  writer.writeString(this.title);
  writer.writeInt(this.secondColor);
  }
  else if (writer.version >= 29) {
  writer.writeString(this.text);
  }
  if (writer.version >= 34) {
  byte marker;
  marker = 0x00;
  writer.writeByte(marker);
  writer.writeCompactInt(this.paddingLeft);
  writer.writeCompactInt(this.paddingRight);
  writer.writeCompactInt(this.paddingTop);
  writer.writeCompactInt(this.paddingBottom);
  }
  }

}
