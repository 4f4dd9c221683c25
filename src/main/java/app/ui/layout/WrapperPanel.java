/*
 * Frame subclass built from a context that adds only a fixed toString tag and an int index field
 * starting at zero.
 */
package app.ui.layout;

import app.text.style.AppContext;

public final class WrapperPanel extends Frame {

    public WrapperPanel(AppContext context) {
        super(context);
    }

    @Override
    public final String toString() {
        return "CLASS{59}";
    }
    int index = 0;



}
