/*
 * Takes up one text line of vertical space without drawing anything. The width is always 0, the
 * size setters are ignored, and every event is dropped.
 */
package app.ui.panel;

import app.message.ClipCanvas;
import app.message.Node2;
import app.serial2.Widget;
import app.text.style.AppContext;
import app.text.style.StandardFormat;

/**
 * A placeholder component that renders nothing, has no width and is one line of text high.
 */
public final class SpacerPanel extends Widget {

    public SpacerPanel() {
        this(StandardFormat.standard1);
    }

    public SpacerPanel(AppContext context) {
        super(context);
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
        return 0;
    }

    /**
     * Events are not forwarded to Widget.handleEvent, so the base class sees none of them.
     */
    @Override
    public final void handleEvent(Node2 msg) {
    }

    @Override
    public final String toString() {
        return "CLASS{23}";
    }
}
