/*
 * A widget that lays out three child widgets through a TripleLayout and draws a shared slide-bar
 * style on top. handleEvent moves the event into the bar's coordinates, points event.parent at the
 * bar and undoes the offset on exit. MEASURE sizes the bar from the layout, then measures the
 * style in a slot one third of the bar's width. PAINT draws the layout and, when showing is set,
 * the style as well. getProgress and getMaximum read values straight from the layout. The stream
 * holds the base widget fields followed by the layout.
 */
package app.ui.widget;

import Platform.ui.GameView;
import app.chat.AnimatedSprite;
import app.chat.SlideBar;
import app.event.EventType;
import app.expression.ParamExpression;
import app.expression.RectExpression;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.Node2;
import app.serial2.Widget;
import app.ui.layout.Frame;
import app.ui.layout.Renderable;
import app.ui.layout.TripleLayout;

import java.io.IOException;

public final class ProgressBar extends BaseWidget implements Renderable {
  /**
   * Every bar shares one style object, created once in the static initializer. Its position is
   * overwritten on each MEASURE, so the bar measured last decides where it sits.
   */
  static SlideBar style;
  public boolean showing = false;
  private final TripleLayout inner;

  static {
    style = new SlideBar((byte) 0);
    style.trackImage = new RectExpression("Style/ProgressBar/a0.png", 0, 3, 3, 3, 3);
    style.thumbImage = new RectExpression("Style/ProgressBar/a1.png", 0, 1, 1, 1, 1);
  }

  public ProgressBar() {
    inner = new TripleLayout();
    inner.setHost(this);
  }

  public ProgressBar(Widget left, Widget center, Widget right) {
    inner = new TripleLayout(left, center, right);
    inner.setHost(this);
  }

  public ProgressBar(Widget left, Widget center, Widget right, byte mode) {
    this(left, center, right);
    visible = false;
  }

  @Override
  public final void handleEvent(Node2 event) {
    event.translate(posX, posY);

    try {
      event.parent = this;

      if (event.code == EventType.MEASURE) {

        // The layout is measured at the origin because the event has already been translated by
        // the bar's position.
        inner.posX = 0;
        inner.posY = 0;
        inner.handleEvent(event);
        width = inner.width;
        height = inner.height;

        // The size override is undone in finally so it never outlives a failing style. Example: a
        // bar 90 wide measures the style as 30 wide and places it at x = 30, vertically centred
        // and one pixel lower.
        Runnable undoFilters = event.setSize(width / 3, height);

        try {
          style.handleEvent(event);
        } finally {
          undoFilters.run();
        }

        style.posX = width / 3;
        style.posY = (height - style.height) / 2 + 1;
      } else if (event.code == EventType.PAINT) {
        // Hidden but enabled bars register themselves as a marker, chosen by whether a screen
        // load is under way.
        if (!visible && enabled)
          if ((int) (GameView.progress * 100.0F) > 0) {
            event.target.screenInfo.drawInBounds(ParamExpression.tag69, this);
          } else {
            event.target.screenInfo.drawInBounds(ParamExpression.tag70, this);
          }
        inner.handleEvent(event);
        if (showing) style.handleEvent(event);
      } else {
        inner.handleEvent(event);
      }
    } finally {
      event.translate(-posX, -posY);
    }

  }

  @Override
  public final void applyStyle(Widget left, Widget center, Widget right) {
    // Each of the three children gets the same three sprite tags if it animates, and the same
    // margins if it is a frame.
    if (left instanceof AnimatedSprite) {
      ((AnimatedSprite) left).idleSprite = ParamExpression.tag72;
      ((AnimatedSprite) left).leftSprite = ParamExpression.tag73;
      ((AnimatedSprite) left).rightSprite = ParamExpression.tag74;
    }

    if (left instanceof Frame) ((Frame) left).setMargins(2, 2, 0, 0);

    if (center instanceof AnimatedSprite) {
      ((AnimatedSprite) center).idleSprite = ParamExpression.tag72;
      ((AnimatedSprite) center).leftSprite = ParamExpression.tag73;
      ((AnimatedSprite) center).rightSprite = ParamExpression.tag74;
    }

    if (center instanceof Frame) ((Frame) center).setMargins(2, 2, 0, 0);

    if (right instanceof AnimatedSprite) {
      ((AnimatedSprite) right).idleSprite = ParamExpression.tag72;
      ((AnimatedSprite) right).leftSprite = ParamExpression.tag73;
      ((AnimatedSprite) right).rightSprite = ParamExpression.tag74;
    }

    if (right instanceof Frame) ((Frame) right).setMargins(2, 2, 0, 0);

    GameController.pendingAction = 20;
  }

  public final int getProgress() {
    return inner.getWidthLeft();
  }

  @Override
  public final void read(DataReader stream) throws IOException {
    super.read(stream);
    inner.read(stream);
  }

  @Override
  public final void write(DataWriter stream) throws IOException {
    super.write(stream);
    inner.write(stream);
  }

  public final int getMaximum() {
    return inner.getOffsetRight();
  }

  public final void setIndeterminate() {
    inner.deferredDraw = true;
  }

  @Override
  public final String toString() {
    return "CLASS{72}";
  }

}
