/*
 * Draws the elapsed time as HH:MM:SS in a text style the panel builds itself. The time counts from
 * this instance's construction plus the restored savedElapsed. The size follows that style: one
 * line high, and as wide as "99:99:99". A static flag hides every instance at once. While it is
 * false, events are not passed to the base class either. read and write persist savedElapsed, and
 * also the style for data version 49 and later.
 */
package app.ui.panel;

import app.io.DataReader;
import app.io.DataWriter;
import app.event.EventType;
import app.event.Layoutable;
import app.message.ClipCanvas;
import app.message.Dispatchable;
import app.message.Node2;
import app.serial2.Widget;
import app.text.style.AppContext;
import app.text.style.SimpleFormat;
import app.text.style.StandardFormat;

import java.io.IOException;

/**
 * A clock panel. Displays the elapsed time as HH:MM:SS in its own text style.
 */
public final class ClockPanel extends Widget implements Dispatchable, Layoutable {

    /**
     * @serial
     */
    private long savedElapsed;

    /**
     * Construction time in milliseconds; it is not persisted, so a restored clock resumes from
     * savedElapsed plus the time since this object was made.
     */
    private long startTime;

    /**
     * @serial
     */
    private AppContext style;

    /**
     * Static, so setVisible affects all clock panels together.
     */
    private static boolean visible = true;

    public ClockPanel() {
        this(StandardFormat.standard9);
    }

    public ClockPanel(AppContext context) {
        super(context);
        startTime = System.currentTimeMillis();
        // The passed context goes only to the base class; drawing uses this white georgia.ttf
        // style unless read replaces it.
        this.style = new SimpleFormat("georgia.ttf", false, false, false, 0xffffff, (byte) 0, (byte) 0);
    }

    public static void setVisible(boolean b) {
        visible = b;
    }

    @Override
    public final void setHeight(int padding) {
    }

    @Override
    public final int getHeight() {
        return ClipCanvas.lineHeightOf(style);
    }

    @Override
    public final void setWidth(int value) {
    }

    @Override
    public final int getWidth() {
        // Measured on a two-digit template so the width does not change as the digits tick.
        return ClipCanvas.textWidth(style, "99:99:99");
    }

    @Override
    public final void handleEvent(Node2 msg) {
        if (visible) {
            super.handleEvent(msg);

            if (msg.code == EventType.PAINT
                    && msg.payload instanceof ClipCanvas) {
                ((ClipCanvas) msg.payload).setStyle(style);

                // Example: savedElapsed 5000 with 3723000 ms since start gives 3728 s, then 8 s,
                // 62 min, 2 min and 1 h, drawn as "01:02:08".
                long result = ((savedElapsed - startTime) + System.currentTimeMillis())
                        / 1000;
                long seconds = result
                        % 60;
                result /= 60;

                long minutes = result
                        % 60;
                result /= 60;

                // Hours wrap at 24, so 25 hours shows as 01.
                long hours = result
                        % 24;
                StringBuffer buffer = new StringBuffer();

                if (hours < 10) {
                    buffer.append("0");
                }

                buffer.append(Long.toString(hours));

                buffer.append(":");

                if (minutes < 10) {
                    buffer.append("0");
                }

                buffer.append(Long.toString(minutes));

                buffer.append(":");

                if (seconds < 10) {
                    buffer.append("0");
                }

                buffer.append(Long.toString(seconds));

                ((ClipCanvas) msg.payload).drawText(buffer.toString(), posX, posY);
            }
        }
    }

    @Override
    public final void read(DataReader reader) throws IOException {
        savedElapsed = reader.readLong();
        // Data older than version 49 has no stored style, so the constructor's style stays.
        if (reader.version >= 49) {
            style = AppContext.readStyle(reader);
        }
    }

    @Override
    public final void write(DataWriter writer) throws IOException {
        writer.writeLong(savedElapsed);

        // Must use the same version test as read, or the stream goes out of step.
        if (writer.version >= 49) {
            style.write(writer);
        }
    }

    @Override
    public final String toString() {
        return "CLASS{71}";
    }
}
