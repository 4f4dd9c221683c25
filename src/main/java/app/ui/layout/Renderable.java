package app.ui.layout;

import app.serial2.Widget;

/** Told when a slot container's three slots change, to style them. */
public interface Renderable {
   /**
    * Gets all three slots, left to right, each time any one changes.
    */
   void applyStyle(Widget left, Widget center, Widget right);
}
