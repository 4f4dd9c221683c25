/*
 * Paints a bar whose size comes only from the last layout event. The size setters do nothing and
 * the getters return barWidth and barHeight. Layout reads the height from property 53 of the
 * target's texture and the width from the target's screen width. Paint fills a light background
 * and draws a line one pixel in from the top and sides, in the color held by property 52. Every
 * event is then passed on to Widget.handleEvent.
 */
package app.ui.panel;

import app.event.EventType;
import app.event.Layoutable;
import app.message.ClipCanvas;
import app.message.Node2;
import app.message.value.IntValue;
import app.serial.Diagnostics;
import app.serial2.Widget;
import app.text.style.AppContext;
import app.text.style.StandardFormat;

/**
 * A horizontal bar panel. On layout it takes the width of its target and its height from
 * property 53 of the target's shared reference; the line color comes from property 52.
 */
public final class BarPanel extends Widget implements Layoutable {

    public int barWidth = 0;

    public int barHeight = 0;

    public BarPanel() {
        this(StandardFormat.standard1);
    }

    public BarPanel(AppContext context) {
        super(context);
    }

    /**
     * Ignored so outside callers cannot override the layout-derived size.
     */
    @Override
    public final void setHeight(int padding) {
    }

    @Override
    public final int getHeight() {
        return barHeight;
    }

    @Override
    public final void setWidth(int value) {
    }

    @Override
    public final int getWidth() {
        return barWidth;
    }

    @Override
    public final void handleEvent(Node2 msg) {
        // The line runs from posX+1 to posX+barWidth-2; for a bar 100 wide, that spans x offsets 1
        // to 98.
        if (msg.code == EventType.PAINT && msg.payload instanceof ClipCanvas) {
            ((ClipCanvas) msg.payload).setColor(0xfaece0);
            ((ClipCanvas) msg.payload).fillRect(posX + 0, posY, barWidth + 0, barHeight);
            ((ClipCanvas) msg.payload).setColor(((IntValue) msg.target.screenInfo.texture.getProperty(52)).value);
            ((ClipCanvas) msg.payload).drawLine(posX + 1 + 0, posY + 1, posX + barWidth - 2 + 0, posY + 1);
        }

        if (msg.code == EventType.LAYOUT) {
            if (msg.target != null) {
                barHeight = ((IntValue) msg.target.screenInfo.texture.getProperty(53)).value;
                barWidth = msg.target.screenWidth;
            } else {
                Diagnostics.logMessage(this, "xcP.cEB==null");
            }
        }

        // Called after the bar's own handling, so the base class sees the size just set by a
        // layout event.
        super.handleEvent(msg);
    }

    @Override
    public final String toString() {
        return "CLASS{48}";
    }
}
