/*
 * Frame that draws its own background, widened by 8 pixels on each side and raised by one pixel,
 * instead of letting the superclass draw it. During DRAW the background field is swapped out while
 * the base frame paints and put back afterwards. After LAYOUT the height is raised to at least 11.
 */
package app.ui.layout;

import app.event.EventType;
import app.expression.Expression;
import app.expression.ParamExpression;
import app.message.Cell;
import app.message.ClipCanvas;
import app.message.Node2;
import app.text.style.AppContext;
import app.text.style.StandardFormat;

public final class TitledPanel extends Frame {


    @Override
    public final String toString() {
        return "CLASS{75}";
    }

    public TitledPanel() {
        this(StandardFormat.standard1);
    }

    public TitledPanel(AppContext context) {
        super(context);
        this.defaultStyle = StandardFormat.standard58;
        this.background = ParamExpression.tag54;
        this.marginTop = 1;
        this.marginBottom = 3;
    }

    @Override
    public final void handleEvent(Node2 event) {
        if (event.code == EventType.DRAW) {

            int top;
            if (this.anchorY != -1 && event.target != null) {
                // When the panel is anchored, the scroll delta is recomputed from the event's
                // height before the top edge is worked out.
                this.scrollDelta = this.anchorY - event.getHeightOrSpace();
                top = this.scrollDelta + this.posY + this.extraOffset;
            } else {
                top = this.posY + this.extraOffset;
            }

            // draw the background here and hide it from the superclass while it draws
            Expression savedBackground = this.background;
            // Setting the field to null stops the superclass from painting the background a second
            // time.
            this.background = null;
            if (savedBackground != null) {
                ClipCanvas canvas = event.target.screenInfo;
                --top;

                // Example: posX 20, width 100 and marginLeft 4 draw from x 12 with width 120.
                canvas.drawAtPoint(savedBackground, new Cell(this.posX - 8, top, this.width + this.marginLeft + 16, this.height));
            }

            super.handleEvent(event);
            this.background = savedBackground;
        } else {
            super.handleEvent(event);
            if (event.code == EventType.LAYOUT && this.height < 11) {
                this.height = 11;
            }

        }
    }




}
