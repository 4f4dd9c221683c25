/*
 * Checks UndoManager over a SpriteList, and a WindowPanel's back and forward navigation. setUp
 * makes a GameController without running its constructor, points both Node2 sinks at posted,
 * replaces first with second in slot 0 of the list, and records that change as one group command.
 * Undo and redo swap the widget in that slot, and an undo with nothing left posts NOTHING_TO_UNDO.
 * A new command pushed after an undo drops the old redo. page builds PageDocuments with their
 * pending flag set, so the window records them.
 */
package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.event.EventType;
import app.main.GameController;
import app.message.Node2;
import app.serial2.Widget;
import app.sprite.SpriteList;
import app.ui.layout.PageDocument;
import app.ui.menu.WindowPanel;
import app.ui.panel.TextPanel;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UndoManagerTest {
  final List<Node2> posted = new ArrayList<Node2>();
  final SpriteList list = new SpriteList();
  final Widget first = new TextPanel("first");
  final Widget second = new TextPanel("second");
  final UndoManager undo = new UndoManager();

  @Before
  public void setUp() throws Exception {
    // The controller only counts busy work here: made without its constructor, so no connection or threads start.
    Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
    unsafe.setAccessible(true);
    // allocateInstance gives an instance whose fields keep their defaults, because no constructor
    // runs.
    GameController.instance = (GameController) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(GameController.class);
    Node2.sharedRef = posted::add;
    Node2.sharedOffset = posted::add;
    list.add(first);
    list.replace(second, 0);
    // The cursor at slot 0, together with the old and the new widget, lets undo put first back.
    undo.pushGroupCommand(list.getCursor(0), first, second);
  }

  @Test
  public void undoesAndRedoes() {
    undo.undo();
    assertSame(first, list.get(0));
    undo.redo();
    assertSame(second, list.get(0));
    undo.undo();
    undo.undo();
    // The second undo has nothing left to undo. Its NOTHING_TO_UNDO is the second-to-last message
    // posted, so one more message follows it.
    assertEquals(EventType.NOTHING_TO_UNDO, posted.get(posted.size() - 2).code);
  }

  @Test
  public void newEditDropsTheRedo() {
    undo.undo();
    Widget third = new TextPanel("third");
    list.replace(third, 0);
    // Pushing after an undo replaces the redo of second with this edit.
    undo.pushGroupCommand(list.getCursor(0), first, third);
    // Redo now brings back third, not second.
    undo.redo();
    assertSame(third, list.get(0));
    undo.undo();
    assertSame(first, list.get(0));
  }

  /** A page as the server sends one that is recorded in the window's history (its stream's pending flag set). */
  static PageDocument page(int kind) throws Exception {
    PageDocument page = new PageDocument();
    page.typeId = kind;
    Field pending = PageDocument.class.getDeclaredField("pending");
    pending.setAccessible(true);
    // pending is private, so it is set by reflection.
    pending.set(page, true);
    return page;
  }

  @Test
  public void backAndForwardSwapAWindowsPages() throws Exception {
    WindowPanel window = new WindowPanel(page(21));
    // the shown page's kind reloads its view with the next page, which the window's navigator records
    window.handleEvent(new Node2(21, EventType.CODE_RELOAD, page(22)));
    // getState gives the kind of the page shown, which is 22 after the reload.
    assertEquals(22, window.getState());

    // Back returns to page 21, and forward then goes to 22 again.
    window.handleEvent(new Node2(EventType.DEFAULT, EventType.NAV_BACK, null));
    assertEquals(21, window.getState());
    window.handleEvent(new Node2(EventType.DEFAULT, EventType.NAV_FORWARD, null));
    assertEquals(22, window.getState());
  }
}
