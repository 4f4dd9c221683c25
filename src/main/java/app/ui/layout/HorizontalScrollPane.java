/*
 * Scrolls a single child widget sideways. Pointer scroll deltas move the target of an
 * AnimatedValue, each paint advances it, and every non-layout event reaches the child shifted by
 * the current offset. Layout sizes the child first, then caps this pane's width at the child's
 * width and sets the scroll bounds from the difference. After the child paints, optional left and
 * right overlay expressions are drawn at the edges while content lies past that side. When
 * serialized, the child and both overlays follow the base Component data, and read and write use
 * the same order.
 */
package app.ui.layout;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.Cell;
import app.message.Node2;
import app.message.NumberSerializer;
import app.message.Point;
import app.motion.AnimatedValue;
import app.motion.InstantValue;
import app.expression.Expression;
import app.serial2.Component;
import app.serial2.ElementSerializer;
import app.serial2.Widget;
import app.text.style.AppContext;
import app.event.EventType;

import java.io.IOException;

public final class HorizontalScrollPane extends Component {

    private Widget content;

    public Expression leftOverlay = null;
    public Expression rightOverlay = null;

    /**
     * Scroll offset shared by every branch of handleEvent: events set its target, PAINT calls
     * advance(), and its current value is what the child is shifted by.
     */
    AnimatedValue scroller = new InstantValue();

    // Конструкторы

    public HorizontalScrollPane(final AppContext ax) {
        super(ax);
    }

    @Override
    public final synchronized void handleEvent(final Node2 Message) {
        Runnable r = null;
        try {
            r = Message.enterWidget(this);
            if (Message.code == EventType.CAPTURE) {
                Message.wrapper = EventType.HANDLED;
            } else if (Message.code == EventType.RELEASE) {
            } else if (Message.code == EventType.PRESS) {
                // A press sets the target to the current offset, so there is nothing further to
                // move toward.
                scroller.setTarget(scroller.getCurrentX(), scroller.getCurrentY());
            } else if (Message.code == EventType.SCROLL) {
                if (Message.payload instanceof Point) {
                    int nx = scroller.getCurrentX(), ny = scroller.getCurrentY();
                    // Only an unwrapped scroll adds the Point delta; with a wrapper set, the
                    // current offset is reused, so the event only re-targets when the target was
                    // elsewhere.
                    if (Message.wrapper == null) {
                        Point p = (Point) Message.payload;
                        nx += p.x;
                        ny += p.y;
                    }
                    // HANDLED is set only when the target actually changes, leaving scrolls that
                    // change nothing to other handlers.
                    if (nx != scroller.getTargetX() || ny != scroller.getTargetY()) {
                        scroller.setTarget(nx, ny);
                        Message.wrapper = EventType.HANDLED;
                    }
                }
            } else if (Message.code == EventType.PAINT) {
                scroller.advance();
            }

            if (Message.code == EventType.LAYOUT) {
                if (Message.target != null) {
                    // The child is laid out against a screenWidth of 900000000, and the old value
                    // is put back at once so widgets laid out afterwards see the original width.
                    int st = Message.target.screenWidth;
                    Message.target.screenWidth = 900000000;
                    content.handleEvent(Message);
                    Message.target.screenWidth = st;

                    width = computeWidth(Message);
                    if (content.getWidth() < width) {
                        width = content.getWidth();
                    }
                    height = content.getHeight();
                    // Example: a child 1200 wide in a pane capped at 400 gives a first bound of
                    // -800; a child no wider than the pane gives 0, leaving no horizontal range.
                    scroller.setBounds(-content.getWidth() + width, 0, 0);
                }
            } else {
                // The offset is removed again after the child so the message's coordinates return
                // to what the caller passed.
                Message.translate(scroller.getCurrentX(), scroller.getCurrentY());
                content.handleEvent(Message);
                Message.translate(-scroller.getCurrentX(), -scroller.getCurrentY());
            }

            // Работаем с переданным изображением.
            if (Message.code == EventType.PAINT) {

                // Each overlay appears only past one twentieth of the width: with width 400, the
                // left one shows once the offset is below -20 and the right one once it is more
                // than 20 above getMinX().
                if (leftOverlay != null) {
                    // Оверлей для прокрутки вправо.
                    if (scroller.getCurrentX() < -width / 20) {
                        Message.target.screenInfo.drawAtPoint(leftOverlay, new Cell(0, 0, leftOverlay.evaluateWidth(Message.target.screenInfo.texture), height));
                    }
                }
                if (rightOverlay != null) {
                    if (scroller.getCurrentX() > scroller.getMinX() + width / 20) {
                        int w = rightOverlay.evaluateWidth(Message.target.screenInfo.texture);
                        // The right overlay is as wide as its expression evaluates, aligned to the
                        // pane's right edge, and spans the full height.
                        Message.target.screenInfo.drawAtPoint(rightOverlay, new Cell(width - w, 0, w, height));
                    }
                }
            }
        } finally {
            if (r != null) {
                r.run();
            }
        }
    }

    @Override
    public final void read(final DataReader in) throws IOException {
        super.read(in);
        content = ElementSerializer.readElement(in, style);

        // Read order must mirror write: content, then leftOverlay, then rightOverlay, all after
        // the base fields.
        leftOverlay = (Expression) NumberSerializer.readValue(in);
        rightOverlay = (Expression) NumberSerializer.readValue(in);
    }


    @Override
    public final void write(final DataWriter out)
            throws IOException {
        super.write(out);
        ElementSerializer.writeElement(out, content);
        NumberSerializer.writeValue(out, leftOverlay);
        NumberSerializer.writeValue(out, rightOverlay);
    }
}
