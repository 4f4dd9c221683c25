/*
 * Scrolls a single child vertically. Pointer scroll deltas set the target of an AnimatedValue,
 * each paint advances it, and non-layout events reach the child shifted by the current offset. On
 * PAINT the pane's height is taken from the message before anything else, and the scroll bounds
 * follow from it; LAYOUT only sizes the child and caps the width. Optional top and bottom overlay
 * expressions are drawn after the child when content lies beyond that edge. The child and both
 * overlays follow the base Component data when serialized.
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

public final class VerticalScrollPane extends Component {
    private Widget content;

    public Expression topOverlay = null;
    public Expression bottomOverlay = null;

    AnimatedValue scroller = new InstantValue();

    public VerticalScrollPane(final AppContext ax) {
        super(ax);
    }

    @Override
    public final synchronized void handleEvent(final Node2 Message) {
        if (Message.code == EventType.PAINT) {
            // Height comes from Message.flags minus posY and 5. Example: flags 600 and posY 100
            // give height 495; a child 800 high then gives a second bound of -305, and a child no
            // taller than 495 gives 0.
            height = Message.flags - posY - 5;
            final int dy = height - content.getHeight();
            scroller.setBounds(0, dy > 0 ? 0 : dy, 0);
        }
        Runnable r = null;
        try {
            r = Message.enterWidget(this);
            // CAPTURE is always marked HANDLED here.
            if (Message.code == EventType.CAPTURE) {
                Message.wrapper = EventType.HANDLED;
            } else if (Message.code == EventType.RELEASE) {
            } else if (Message.code == EventType.PRESS) {
                scroller.setTarget(scroller.getCurrentX(), scroller.getCurrentY());
            } else if (Message.code == EventType.SCROLL) {
                // Only an unwrapped Point adds its delta to the offset; HANDLED is set only when
                // that changes the target, leaving other scrolls to other handlers.
                if (Message.payload instanceof Point) {
                    int nx = scroller.getCurrentX(), ny = scroller.getCurrentY();
                    if (Message.wrapper == null) {
                        Point p = (Point) Message.payload;
                        nx += p.x;
                        ny += p.y;
                    }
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
                    // The child is laid out first so its width can cap the pane's; height is not
                    // set here but on PAINT.
                    content.handleEvent(Message);

                    width = computeWidth(Message);
                    if (content.getWidth() < width) {
                        width = content.getWidth();
                    }
                }
            } else {
                // The offset is removed again after the child, so the caller's coordinates are
                // unchanged.
                Message.translate(scroller.getCurrentX(), scroller.getCurrentY());
                content.handleEvent(Message);
                Message.translate(-scroller.getCurrentX(), -scroller.getCurrentY());
            }

            // Работаем с переданным изображением.
            if (Message.code == EventType.PAINT) {

                // Each overlay needs content past its edge by one twentieth of the height: with
                // height 495, the top one appears below -24 and the bottom one above getMinY() +
                // 24.
                if (topOverlay != null) {
                    // Оверлей для прокрутки вниз.
                    if (scroller.getCurrentY() < -height / 20) {
                        Message.target.screenInfo.drawAtPoint(topOverlay, new Cell(0, 0, width, topOverlay.evaluateHeight(Message.target.screenInfo.texture)));
                    }
                }

                if (bottomOverlay != null) {
                    if (scroller.getCurrentY() > scroller.getMinY() + height / 20) {
                        final int h = bottomOverlay.evaluateHeight(Message.target.screenInfo.texture);
                        // The bottom overlay takes the expression's evaluated height and sits
                        // flush with the pane's bottom edge.
                        Message.target.screenInfo.drawAtPoint(bottomOverlay, new Cell(0, height - h, width, h));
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
        // Overlays are read after the child, in the same order write uses.
        topOverlay = (Expression) NumberSerializer.readValue(in);
        bottomOverlay = (Expression) NumberSerializer.readValue(in);

    }


    @Override
    public final void write(final DataWriter out)
            throws IOException {
        super.write(out);
        ElementSerializer.writeElement(out, content);
        NumberSerializer.writeValue(out, topOverlay);
        NumberSerializer.writeValue(out, bottomOverlay);
    }
}
