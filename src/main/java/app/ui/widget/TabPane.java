/*
 * A tab bar that shows one content view per tab, tracks the selected tab and spreads the tabs
 * evenly across its width. Swipe events bypass the pane and send a shared navigation Command
 * straight to Node2.sharedRef. Focused events can change the selection by tap position or by input
 * flags, then go to the selected tab's dispatcher and content. Unfocused events go to every tab's
 * content. Layout and paint offsets depend on whether GameView.progress has reached full load.
 */
package app.ui.widget;

import Platform.ui.GameView;
import Platform.Browser.C_Canvas;

import app.expression.ParamExpression;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Cell;
import app.message.Node2;
import app.message.value.InputEvent;
import app.event.EventType;
import app.ui.script.ItemData;
import app.ui.layout.FrameView;
import app.ui.script.Command;
import app.ui.script.Dispatcher;

import java.io.IOException;
import java.util.Vector;

public final class TabPane extends BaseWidget {
  /**
   * The dispatcher wraps the same g-kind command used for swipes, so running it on ACTIVATE
   * targets the same receiver.
   */
  static Command navigationCommand = new Command('g', EventType.KIND_PROPERTY, EventType.NAVIGATE, null);
  static ItemData dispatcher = Dispatcher.wrapCommand(navigationCommand);

  int selectedIndex = 0;
  TabEntry[] tabs;
  private Cell pendingBounds = new Cell();

  /**
   * Runs the new tab's dispatcher with the event code set to ACTIVATE, then restores the code, so
   * the ACTIVATE list fires without changing what later handlers see. Selecting the current tab
   * does nothing.
   */
  private void selectTab(int index, Node2 event) {
    if (index != selectedIndex) {
      selectedIndex = index;
      int savedCode = event.code;
      event.code = EventType.ACTIVATE;
      if (tabs[selectedIndex].action != null) tabs[selectedIndex].action.execute(event);
      event.code = savedCode;
    }
  }

  @Override
  public final void handleEvent(Node2 event) {
    if (event.code == EventType.SWIPE_LEFT || event.code == EventType.SWIPE_RIGHT) {
      Node2.sharedRef.handleEvent(navigationCommand);
      return;
    }

    event.translate(posX, posY);

    try {
      event.parent = this;

      if (event.code == EventType.MEASURE) {
        // This sets a provisional size; the layout pass below, after the children are measured,
        // recomputes height.
        width = computeWidth(event);
        height = 15;
      } else if (event.code == EventType.PAINT) {
        pendingBounds.x = width;
        pendingBounds.y = height / 2;
        // Below full load progress the tab bar is anchored at the top, otherwise at the
        // bottom.
        if ((int) (GameView.progress * 100.0F) < 100) {
          pendingBounds.cellY = 0;
          event.target.screenInfo.drawAtPoint(ParamExpression.tag31, pendingBounds);
        } else {
          pendingBounds.cellY = height / 2;
          event.target.screenInfo.drawAtPoint(ParamExpression.tag33, pendingBounds);
        }
      }

      if (event.kind == EventType.KIND_FOCUSED) {
        if (event.code == EventType.PRESS && event.payload != null && event.payload.equals(EventType.TAP)) {
          // A tap selects every tab whose horizontal span contains the pointer, each firing
          // ACTIVATE. If spans overlap, the last match stays selected.
          for (int i = 0; i < tabs.length; i++) {
            if (tabs[i].content.posX <= event.getPointerX() && event.getPointerX() <= tabs[i].content.getRight())
              selectTab(i, event);
          }
        }

        if (event.code == EventType.INPUT && event.payload instanceof InputEvent) {
          byte flags = ((InputEvent) event.payload).flags;
          // Bit 1 moves left and bit 2 moves right, wrapping at both ends. With three tabs, index
          // 0 moves left to 2 and index 2 moves right to 0. If both bits are set, bit 1 wins.
          if ((flags & 1) > 0) {
            int index = selectedIndex - 1;
            selectTab(index < 0 ? tabs.length - 1 : index, event);
          } else if ((flags & 2) > 0) {
            int index = selectedIndex + 1;
            selectTab(index >= tabs.length ? 0 : index, event);
          }
        }

        // ACTIVATE is not forwarded to the dispatcher here; only selectTab delivers it.
        if (event.code != EventType.ACTIVATE && tabs[selectedIndex].action != null) tabs[selectedIndex].action.execute(event);

        tabs[selectedIndex].content.handleEvent(event);
      } else if (event.code == EventType.PAINT) {
        for (int i = 0; i < tabs.length; i++) {
          if (selectedIndex == i) {
            // The selected tab is shifted by one fortieth of the smaller view dimension, down
            // while loading and up after loading. The finally blocks undo the shift even if
            // painting throws.
            int delta = Math.min(C_Canvas.viewSize.x, C_Canvas.viewSize.y) / 40;

            if ((int) (GameView.progress * 100.0F) < 100) {
              event.translate(0, delta);
              try {
                tabs[i].content.handleEvent(event);
              } finally {
                event.translate(0, -delta);
              }
            } else {
              event.translate(0, -delta);
              try {
                tabs[i].content.handleEvent(event);
              } finally {
                event.translate(0, delta);
              }
            }
          } else
            tabs[i].content.handleEvent(event);
        }
      } else
        for (int i = 0; i < tabs.length; i++)
          tabs[i].content.handleEvent(event);

      // Размещаем вкладки равномерно по всей доступной ширине
      if (event.code == EventType.MEASURE) {
        height = 0;
        int contentWidth = 0;
        // Once the children are measured, the height becomes the tallest tab plus 2.
        for (int i = 0; i < tabs.length; i++) {
          contentWidth += tabs[i].content.width;
          if (tabs[i].content.height > height) height = tabs[i].content.height;
        }

        height += 2;
        // Free width leaves 4 pixels of margin on each side and is shared out over the remaining
        // gaps one at a time. Example: width 100 with three tabs 20 wide gives freeSpace 32. The
        // first gap is 32/2 = 16 and the second 16/1 = 16, so the tabs sit at x = 4, 40 and 76 and
        // end at 96.
        int freeSpace = width - contentWidth - 8;
        if (freeSpace < 0) freeSpace = 0;
        int cursorX = 4;

        // While loading, tabs are top-aligned at y = 1; otherwise they are bottom-aligned one
        // pixel above the bar's lower edge.
        if ((int) (GameView.progress * 100.0F) < 100) {
          for (int i = 0; i < tabs.length; i++) {
            tabs[i].content.posX = cursorX;
            if (tabs.length - 1 - i != 0) {
              int gap = freeSpace / (tabs.length - 1 - i);
              freeSpace -= gap;
              cursorX += gap + tabs[i].content.width;
            }
            tabs[i].content.posY = 1;
          }
        } else {
          for (int i = 0; i < tabs.length; i++) {
            tabs[i].content.posX = cursorX;
            if (tabs.length - 1 - i != 0) {
              int gap = freeSpace / (tabs.length - 1 - i);
              freeSpace -= gap;
              cursorX += gap + tabs[i].content.width;
            }
            tabs[i].content.posY = height - tabs[i].content.height - 1;
          }
        }
      }
    } finally {
      event.translate(-posX, -posY);
    }

  }

  @Override
  public final void read(DataReader stream) throws IOException {
    super.read(stream);
    int count = stream.readInt();
    // Negative counts are rejected. tabs is replaced only after every entry has been read, so a
    // failed read leaves the previous tabs in place.
    if (count < 0)
      throw new IOException("Invalid tab count: " + count);

    Vector entries = new Vector();
    for (int i = 0; i < count; i++) {
      TabEntry entry = new TabEntry();
      // Each entry is stored as a content view followed by a Dispatcher, and write emits the same
      // pairs.
      entry.content = new FrameView(stream);
      entry.action = new Dispatcher();
      ((Dispatcher) entry.action).read(stream);
      entries.addElement(entry);
    }

    TabEntry[] loaded = new TabEntry[entries.size()];
    entries.copyInto(loaded);
    tabs = loaded;

  }

  @Override
  public final void write(DataWriter stream) throws IOException {
    super.write(stream);
    stream.writeInt(tabs.length);

    for (int i = 0; i < tabs.length; i++) {
      tabs[i].content.write(stream);
      ((Dispatcher) tabs[i].action).write(stream);
    }

  }

  @Override
  public final String toString() {
    return "CLASS{85}";
  }

}
