/*
 * Draws a stored label on one line, cut to the panel's width. On layout, the width comes from
 * computeWidth and the height is at least the style's top margin plus one line plus its bottom
 * margin. The margins are taken from the style applied to the target's texture. While the label is
 * null, only the base class handles events, so this class neither draws nor resizes. The label is
 * stored after the base class's data.
 */
package app.ui.panel;

import app.io.DataReader;
import app.io.DataWriter;
import app.event.EventType;
import app.event.Layoutable;
import app.message.ClipCanvas;
import app.message.Dispatchable;
import app.message.Node2;
import app.serial2.Component;
import app.text.style.AppContext;
import app.text.style.SimpleFormat;
import app.text.style.StandardFormat;

import java.io.IOException;

/**
 * A text label that is at least one line of text plus its format's top and bottom margins high.
 */
public final class LabelPanel extends Component implements Dispatchable, Layoutable {

    /**
     * @serial
     */
    private String label;

    public LabelPanel() {
        this(StandardFormat.standard1);
    }

    public LabelPanel(AppContext context) {
        super(context);
        fillWidth();
    }

    @Override
    public final void handleEvent(Node2 constraints) {
        // Runs first, so the width and height assigned below replace any the base set for the same
        // event.
        super.handleEvent(constraints);

        if (label != null) {
            if (constraints.code == EventType.PAINT
                    && constraints.payload instanceof ClipCanvas) {
                ((ClipCanvas) constraints.payload).setStyle(style);
                ((ClipCanvas) constraints.payload).drawEllipsized(label, posX, posY, width);
            } else if (constraints.code == EventType.LAYOUT
                    && constraints.target != null) {
                SimpleFormat s = style.apply(constraints.target.screenInfo.texture);

                width = computeWidth(constraints);
                // Example: top 2, line height 14 and bottom 3 give min 16 and max 19. A fixed
                // height becomes 19, and a computed height of 12 is raised to 19, while 25 is
                // kept.
                int min = s.top
                        + ClipCanvas.lineHeightOf(style);
                int max = min
                        + s.bottom;

                if (hasFixedHeight()) {
                    height = max;
                } else {
                    height = computeHeight(constraints);

                    if (height < max) {
                        height = max;
                    }
                }
            }
        }
    }

    @Override
    public final void read(DataReader reader) throws IOException {
        // Base data comes before the label; write keeps the same order.
        super.read(reader);
        label = reader.readString();
    }

    @Override
    public final void write(DataWriter writer) throws IOException {
        super.write(writer);
        writer.writeString(label);
    }
}
