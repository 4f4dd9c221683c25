/*
 * Draws a progress bar that either fills toward limit or, when limit is negative, slides a
 * quarter-width thumb back and forth, with an optional text label drawn after the track. Broadcast
 * events set the position, limit, animation flag and label, and echo the stored value back in
 * node.wrapper. On each paint, while animated, position advances by the timer's delta, so repeated
 * paints drive the animation. read and write share one field order gated by stream version.
 */
package app.chat;

import app.serial.SampleBuffer;
import app.event.EventType;
import app.event.Layoutable;
import app.expression.Expression;
import app.expression.NamedExpression;
import app.expression.ParamExpression;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.Cell;
import app.message.ClipCanvas;
import app.message.Dispatchable;
import app.message.Node2;
import app.message.value.BoolValue;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.message.value.LongValue;
import app.text.style.AppContext;
import app.text.style.StandardFormat;
import app.serial2.Component;
import app.ui.layout.Frame;
import app.resource.ResourceManager;

import java.io.IOException;

public final class SlideBar extends Component implements Dispatchable, Layoutable {

  public int margin;

  public Expression trackImage;

  public Expression thumbImage;

  private Frame label;

  // a negative limit makes the thumb bounce back and forth
  public int limit;

  public boolean animated;

  /**
   * Thumb width in pixels for the bouncing mode, a quarter of the track's inner width.
   */
  int offset;

  /**
   * Direction of the bouncing thumb.
   */
  boolean forward;

  int phase;

  SampleBuffer timer;

  /**
   * In bouncing mode this is sixteen times the thumb's pixel offset.
   */
  public int position;

  /**
   * Set by the byte constructor; it removes the 29-pixel minimum height.
   */
  boolean fixedStart;

  public SlideBar() {
  this(StandardFormat.slideBar);
  this.position = 0x00;
  // The no-argument form starts in bouncing mode.
  this.limit = -1;
  this.animated = true;
  }

  public SlideBar(byte curr) {
  this();
  this.fixedStart = true;
  }

  public SlideBar(AppContext style) {
  super(style);
  this.label = null;
  this.offset = 0x00;
  this.forward = true;
  this.phase = 0x00;
  this.timer = new SampleBuffer();
  this.fixedStart = false;
  this.trackImage = ParamExpression.tag69;
  this.thumbImage = ParamExpression.tag70;
  this.margin = 0x03;
  }

  public final SlideBar setLabel(String text) {
  Frame frame = new Frame();
  frame.fillWidth();
  frame.addText(text);
  this.label = frame;
  return this;
  }

  @Override
  public final void handleEvent(Node2 node) {
  // A zero limit would divide by zero when paint computes the thumb width, so it is raised to 1.
  if (this.limit == 0) {
  this.limit = 1;
  }
  super.handleEvent(node);
  // The label receives every event except PAINT here; it is painted after the bar, further down.
  if (this.label != null && node.code != EventType.PAINT) {
  this.label.handleEvent(node);
  }
  if (node.kind == EventType.BROADCAST) {
  if (node.code == EventType.SET_VALUE || node.code == EventType.ASSIGN) {
  if (node.payload instanceof LongValue) {
  this.position = (int) ((LongValue) node.payload).value;
  }
  if (node.payload instanceof IntValue) {
  this.position = ((IntValue) node.payload).value;
  }
  // Replies carry the stored value as a LongValue whatever the payload type was.
  node.wrapper = new LongValue(this.position);
  return;
  }
  if (node.code == EventType.SET_LIMIT) {
  if (node.payload instanceof LongValue) {
  this.limit = (int) ((LongValue) node.payload).value;
  }
  if (node.payload instanceof IntValue) {
  this.limit = ((IntValue) node.payload).value;
  }
  node.wrapper = new LongValue(this.limit);
  return;
  }
  if (node.code == EventType.SET_ENABLED) {
  if (node.payload instanceof BoolValue) {
  this.animated = ((BoolValue) node.payload).value;
  }
  node.wrapper = new BoolValue(this.animated);
  return;
  }
  if (node.code == EventType.SET_LABEL) {
  if (node.payload instanceof JsonData) {
  this.label = new Frame(((JsonData) node.payload).text);
  }
  else if (node.payload instanceof Frame) {
  this.label = (Frame) node.payload;
  }
  node.wrapper = this.label;
  GameController.pendingAction = 19;
  return;
  }
  }
  if (node.code == EventType.MEASURE) {
  this.width = computeWidth(node);
  if (hasFixedHeight()) {
  if (this.trackImage instanceof NamedExpression) {
  // With a fixed height, the track image's height sets the bar's height, or 10 pixels when the
  // track is not a named image.
  this.height = ResourceManager.INSTANCE.loadImage(((NamedExpression) this.trackImage).name, false).getY();
  }
  else {
  this.height = 10;
  }
  }
  else {
  this.height = computeHeight(node);
  }
  // A zero height falls back to 29 before the label's height is added; the sum is then raised to
  // 29 unless fixedStart, and to 3.3% of the smaller screen dimension, e.g. 35 pixels when that
  // dimension is 1080.
  if (this.height == 0) {
  this.height = 29;
  }
  this.height = (this.label != null ? this.label.height : 0) + this.height;
  int minHeight = (int) (Math.min(GameController.instance.screenWidth, GameController.instance.screenHeight) * 0.033F);
  if (!this.fixedStart && this.height < 29) {
  this.height = 29;
  }
  if (this.height < minHeight) {
  this.height = minHeight;
  }
  }
  else if (node.code == EventType.PAINT && node.payload instanceof ClipCanvas) {
  int delta = this.timer.delta();
  if (this.limit < 0) {
  // E.g. width 206 and margin 3: inner width 200, offset 50, limit -(150 * 16) = -2400, so
  // position runs from 0 to 2400 and the thumb moves position / 16 pixels, up to 150.
  this.offset = (this.width - this.margin - this.margin) / 4;
  this.limit = -(this.width - this.margin - this.margin - this.offset) * 16;
  }
  node.target.screenInfo.drawInBounds(this.trackImage, this);
  if (this.limit >= 0) {
  if (this.animated) {
  this.position += delta;
  if (this.position > this.limit) {
  this.position = this.limit;
  }
  }
  // In fill mode the thumb width is the inner width scaled by position / limit; e.g. inner 200,
  // position 50 and limit 100 give 100 pixels.
  node.target.screenInfo.drawAtPoint(this.thumbImage, new Cell(this.posX + this.margin, this.posY + this.margin, 
  (this.width - this.margin - this.margin) * this.position / this.limit, this.height - this.margin - this.margin));
  }
  else {
  if (this.animated) {
  // Position reverses when it reaches -limit and again at 0.
  if (this.forward) {
  this.position += delta;
  if (this.position > -this.limit) {
  this.position = -this.limit;
  this.forward = false;
  }
  }
  else {
  this.position -= delta;
  if (this.position < 0) {
  this.position = 0;
  this.forward = true;
  }
  }
  }
  node.target.screenInfo.drawAtPoint(this.thumbImage, new Cell(this.posX + this.margin + this.position / 16, this.posY + this.margin, 
  this.offset, this.height - this.margin - this.margin));
  }
  if (this.label != null) {
  // The label is drawn 5 pixels below the bar's top.
  this.label.posY = this.posY + 5;
  this.label.handleEvent(node);
  }
  }
  }

  @Override
  public final void read(DataReader reader) throws IOException {
  // The read order and version gates must mirror write. Below 45 the label is a plain string,
  // and an empty one means no label. From 45 on it is a flag followed by the Frame's own state.
  if (reader.version >= 27) {
  super.read(reader);
  }
  this.animated = reader.readBoolean();
  this.position = reader.readInt();
  this.limit = reader.readInt();
  if (reader.version >= 41) {
  if (reader.version < 45) {
  String text = reader.readString();
  if (!"".equals(text)) {
  Frame frame = new Frame();
  frame.fillWidth();
  frame.addText(text);
  this.label = frame;
  }
  }
  else if (reader.readBoolean()) {
  this.label = new Frame();
  this.label.read(reader);
  }
  this.margin = reader.readInt();
  this.trackImage = reader.getBackground(reader.readCompactInt());
  this.thumbImage = reader.getBackground(reader.readCompactInt());
  }
  }

  /**
   * Same field order and version gates as read; below 45 the label is written as its text, or as a
   * null string when there is none.
   */
  @Override
  public final void write(DataWriter writer) throws IOException {
  if (writer.version >= 27) {
  super.write(writer);
  }
  writer.writeBoolean(this.animated);
  writer.writeInt(this.position);
  writer.writeInt(this.limit);
  if (writer.version >= 41) {
  if (writer.version < 45) {
  if (this.label == null) {
  writer.writeString((String) null);
  }
  else {
  writer.writeString(this.label.getText());
  }
  }
  else if (this.label != null) {
  writer.writeBoolean(true);
  this.label.write(writer);
  }
  else {
  writer.writeBoolean(false);
  }
  writer.writeInt(this.margin);
  writer.writeCompactInt(writer.indexOfBackground(this.trackImage));
  writer.writeCompactInt(writer.indexOfBackground(this.thumbImage));
  }
  }

  @Override
  public final String toString() {
  return "CLASS{33}";
  }

}
