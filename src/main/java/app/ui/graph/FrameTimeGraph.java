/*
 * Draws a small readout box and, on each paint, updates a smoothed rate derived from the
 * milliseconds between consecutive paints. frameTimer measures the gap between paints and is reset
 * at the end of each paint. fpsCounter limits how often the drawn value changes. A layout event
 * copies the target's screen width, and the height is fixed at construction.
 */
package app.ui.graph;

import app.event.Layoutable;
import app.event.EventType;
import app.message.ClipCanvas;
import app.message.Node2;
import app.serial.Diagnostics;
import app.serial.SampleBuffer;
import app.serial2.Component;
import app.text.style.AppContext;
import app.text.style.SimpleFormat;
import app.text.style.StandardFormat;

/**
 * A frame rate display. Shows a smoothed frames-per-second value that is refreshed every 500 ms.
 */
public final class FrameTimeGraph extends Component implements Layoutable {

    /**
     * Running estimate, reset to half its old value plus half the newest sample on every paint;
     * starts at 40.
     */
    private float frameTime = 40.0f;

    /**
     * The number actually drawn; it is copied from frameTime only when fpsCounter has passed 500,
     * so the text stays steady between updates.
     */
    private float displayedFrameTime = 40.0f;

    private SampleBuffer frameTimer = new SampleBuffer();

    private SampleBuffer fpsCounter = new SampleBuffer();

    SimpleFormat brush;

    public FrameTimeGraph() {
        this(StandardFormat.standard1);
    }

    public FrameTimeGraph(AppContext context) {
        super(context);
        this.brush = new SimpleFormat('\0');
        width = 90;
        // Height is one text line of the given context; the width of 90 holds until a layout event
        // with a target replaces it.
        height = ClipCanvas.lineHeightOf(context);
    }

    @Override
    public final void handleEvent(Node2 msg) {
        if (msg.code == EventType.PAINT && msg.payload instanceof ClipCanvas) {
            ClipCanvas canvas = (ClipCanvas) msg.payload;

            try {
                // background
                canvas.setColor(0x00ff00);
                canvas.fillRect(posX, posY, width, height);

                // borders
                canvas.setColor(0xaaaaaa);
                canvas.drawBorder(posX, posY, width, height);

                // text color
                canvas.setColor(0x000000);

                // Half-and-half smoothing: with frameTime 40 and a gap of 19, 1000/(19+1) = 50,
                // giving 40*0.5 + 50*0.5 = 45. The +1 keeps the divisor above zero when two paints
                // share a millisecond.
                frameTime = (frameTime * 0.5f)
                        + (1000.0f / (frameTimer.elapsed()
                                + 1) * 0.5f);

                if (fpsCounter.elapsed() > 500) {
                    displayedFrameTime = frameTime;
                    fpsCounter.reset();
                }

                canvas.setStyle(brush);

                canvas.drawEllipsized(" " + Float.toString(displayedFrameTime), posX + 1, posY, width);

                // Reset last, so the next gap also covers this paint's drawing time; an exception
                // above skips it, and the next gap then spans two paints.
                frameTimer.reset();
            } catch (Exception ex) {
                Diagnostics.logException(this, ex);
            }
        }
        else if (msg.code == EventType.LAYOUT) {
            if (msg.target != null) {
                width = msg.target.screenWidth;
            }
        }
    }
    
    @Override
    public final String toString()
    {return "CLASS{52}";}
}
