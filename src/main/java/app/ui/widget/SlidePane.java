/*
 * A widget holding two frames whose vertical offset slides between 0 and maxOffset. On each event,
 * pointer input can shift the offset. Until a PRESS sets the static skipAnimation flag, elapsed
 * time also drifts it toward whichever end is nearer. The offset is then clamped, the frames are
 * positioned from it and both receive the event. A MEASURE records the right frame's height as the
 * new maxOffset.
 */
package app.ui.widget;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.message.Point;
import app.event.EventType;
import app.ui.layout.Frame;

import java.io.IOException;

public final class SlidePane extends BaseWidget {
  public static boolean skipAnimation = false;
  private final Frame leftPane = new Frame(style);
  private final Frame rightPane = new Frame(style);
  private int maxOffset = 0;
  private int offset = 0;
  long lastTime = System.currentTimeMillis();

  @Override
  public final void handleEvent(Node2 event) {
    // delta is 1 only when the pane sits above y = 40. It flips the direction of drag input and
    // decides whether the frames follow the offset at all.
    int delta = posY < 40 ? 1 : 0;
    event.translate(posX, posY);

    try {
      event.parent = this;

      // The flag is static, so one press stops the animation in every SlidePane.
      if (event.code == EventType.PRESS) skipAnimation = true;

      if (event.code == EventType.INPUT && event.payload instanceof Point && event.wrapper == null) {
        Point point = (Point) event.payload;

        if (delta != 0)
          offset += point.y;
        else
          offset -= point.y;
      }

      long time = System.currentTimeMillis();
      if (!skipAnimation) {
        // The drift is half a pixel per millisecond: 100 ms since the last event moves the offset
        // by 50, toward maxOffset when past its midpoint and toward 0 otherwise.
        if (offset > maxOffset / 2)
          offset += (time - lastTime) / 2;
        else
          offset -= (time - lastTime) / 2;
      }

      lastTime = time;

      if (offset > maxOffset) {
        offset = maxOffset;
      } else if (offset < 0) {
        offset = 0;
      }

      if (delta != 0) {
        rightPane.posY = offset - maxOffset;
        leftPane.posY = offset;
      } else {
        leftPane.posY = 0;
        rightPane.posY = maxOffset;
      }

      height = offset + leftPane.height;
      int savedCode = event.code;
      int paintCode = EventType.PAINT;
      leftPane.handleEvent(event);
      rightPane.handleEvent(event);
      if (event.code == EventType.MEASURE) maxOffset = rightPane.height;
    } finally {
      event.translate(-posX, -posY);
    }

  }

  @Override
  public final void read(DataReader stream) throws IOException {
    super.read(stream);
    leftPane.read(stream);
    rightPane.read(stream);
  }

  @Override
  public final void write(DataWriter stream) throws IOException {
    super.write(stream);
    leftPane.write(stream);
    rightPane.write(stream);
  }

  @Override
  public final String toString() {
    return "CLASS{72}";
  }

}
