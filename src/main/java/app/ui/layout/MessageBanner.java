/*
 * Scrolling ticker that takes Frames from the public pending queue one at a time and slides each
 * one from the right edge of the view toward the left on every DRAW. It draws a strip background
 * with square end caps around the frame. A frame becomes current on the first event received while
 * none is shown, and it is dropped once its right edge passes x 0; the next queued frame then
 * starts on the following event. LAYOUT gives the frame a very large area, and offsetY shifts only
 * the drawing.
 */
package app.ui.layout;

import Platform.Browser.C_Canvas;
import app.event.Layoutable;
import app.expression.Expression;
import app.expression.NamedNullExpression;
import app.expression.RectExpression;
import app.main.GameController;
import app.message.Cell;
import app.message.ClipCanvas;
import app.message.Node2;
import app.event.EventType;

import java.util.Vector;

import start.MainActivity;

public final class MessageBanner implements Layoutable {


    @Override
    public final String toString() {
        return "CLASS{46}";
    }
    int offsetY;

    /**
     * This is a float so that sub-pixel movement accumulates between frames instead of being
     * truncated each time in posX.
     */
    float scrollOffset;
    long lastTickTime;
    public final Vector pending = new Vector();
    Frame current = null;
    private Expression leftCap = new NamedNullExpression("!Style/RunningLine/a0.png");
    private Expression body = new RectExpression("!Style/RunningLine/a1.png",5397095,1,1,11,3);
    private Expression rightCap = new NamedNullExpression("!Style/RunningLine/a2.png");

   public final void setOffsetY(final int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public final void handleEvent(Node2 event) {
        if (this.current == null) {
            if (!this.pending.isEmpty()) {
                this.current = (Frame)this.pending.firstElement();
                // The event that starts a frame is not forwarded, so the frame first gets events
                // on the next call.
                this.scrollOffset = C_Canvas.viewSize.x;
                this.lastTickTime = System.currentTimeMillis();
                this.pending.removeElementAt(0);
                this.current.posX = C_Canvas.viewSize.x;
                this.current.posY = 0;
                GameController.pendingAction = 22;
            }
        } else if (event.code == EventType.LAYOUT) {
            // The oversized area lets the frame lay out without wrapping to the view width, and
            // restore runs even if layout fails.
            Runnable restore = event.setSize(10000, 1000);

            try {
                this.current.handleEvent(event);
            } finally {
                restore.run();
            }

        } else {
            if (event.code == EventType.DRAW) {
                long now = System.currentTimeMillis();
                // Speed scales with elapsed time and screen density: 32 ms at density 2 moves the
                // frame 32 * 2 / 16 = 4 pixels left.
                this.scrollOffset -= (float)(now - this.lastTickTime) * MainActivity.activeInstance.getDensity() / 16.0F;
                this.lastTickTime = now;
                this.current.posX = (int)this.scrollOffset;
                // The frame is dropped once its right edge has left the screen.
                if (this.current.getRight() < 0) {
                    this.current = null;
                    return;
                }

                if (event.target != null) {
                    event.translate(0, this.offsetY);
                    ClipCanvas canvas = event.target.screenInfo;

                    // The strip spans the whole view width and is two pixels taller than the
                    // frame.
                    canvas.drawAtPoint(this.body, new Cell(0, 0, C_Canvas.viewSize.x, this.current.height + 2));
                    this.current.handleEvent(event);
                    int capSize = this.current.height;
                    // The caps are square, sized to the frame height, and drawn after the frame so
                    // they cover its text at both ends.
                    canvas.drawAtPoint(this.leftCap, new Cell(0, 0, capSize, capSize));
                    canvas.drawAtPoint(this.rightCap, new Cell(C_Canvas.viewSize.x - capSize, 0, capSize, capSize));
                    event.translate(0, -this.offsetY);
                    return;
                }
            }

            // Without a target, a DRAW event still reaches the frame, and so does every other kind
            // of event.
            this.current.handleEvent(event);
        }

    }
}
