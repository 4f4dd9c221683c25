/*
 * Pairs one tab's content view with the action that TabPane runs for it.
 */
package app.ui.widget;

import app.ui.script.ItemData;
import app.ui.layout.FrameView;

final class TabEntry {
  FrameView content;
  ItemData action;
}
