/*
 * Checks that Frame turns its markup string into child widgets, places them on a LAYOUT broadcast,
 * and routes pointer presses, hit tests and key input to the right child. The first test builds a
 * frame from text that has a line break and a command link. It then drives the frame with a layout
 * pass, two presses, a hit-test message and an ACTIVATE on the word that was found. The second
 * test adds an EditField after two linked lines and moves the selection with one input event.
 * UiHost builds each message and keeps what the widgets send in host.sent.
 */
package app.ui.layout;

import static org.junit.Assert.*;

import app.chat.EditField;
import app.event.EventType;
import app.main.GameController;
import app.message.Cell;
import app.message.Node2;
import app.message.value.InputEvent;
import app.message.value.IntValue;
import app.serial2.Widget;
import app.ui.UiHost;
import app.ui.panel.SpacerPanel;
import app.ui.panel.TextPanel;
import app.ui.script.Command;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameMarkupTest {

	@Test
	public void windowFromMarkupLaysOutAndTheLinkRunsItsCommand() {
		UiHost host = new UiHost();
		Frame frame = new Frame("Go to\n{ab}{t.shop.open(5);}the shop{;} now");

		// Index 2 is the line break's spacer, index 3 a FrameView, and index 4 the first linked
		// word; getText joins only the word texts, so spaces and the newline drop out.
		assertEquals(7, frame.children.size());
		assertTrue(frame.children.get(2) instanceof SpacerPanel);
		assertTrue(frame.children.get(3) instanceof FrameView);
		assertEquals("Gototheshopnow", frame.getText());

		// The posY comparisons below rely on this layout pass: the link follows the newline, so it
		// lands on a lower row than "Go".
		frame.handleEvent(host.message(EventType.BROADCAST, EventType.LAYOUT, null));
		Widget go = frame.children.get(0), link = frame.children.get(4);
		assertTrue(link.posY > go.posY);
		assertTrue(frame.height >= link.getBottom());

		// a press reaches only the words under the pointer: on "Go" it runs nothing, on the link its command
		GameController.pointerX = frame.marginLeft + go.posX;
		// The pointer's x adds marginLeft to the child's posX because child positions are measured
		// inside the margin; y uses posY as it is.
		GameController.pointerY = go.posY;
		frame.handleEvent(host.message(EventType.POINTER, EventType.PRESS, null));
		assertEquals(0, host.sent.size());
		GameController.pointerX = frame.marginLeft + link.posX;
		GameController.pointerY = link.posY;
		frame.handleEvent(host.message(EventType.POINTER, EventType.PRESS, null));
		assertEquals(1, host.sent.size());
		host.sent.clear();

		// a tap: the hit test finds the link word, which then runs its command
		Node2 hit = host.message(EventType.BROADCAST, EventType.REMOVE, new Cell(link.posX + 1, link.posY + 1, 1, 1));
		// The REMOVE broadcast carries a 1x1 cell one pixel inside the link's top-left corner, and
		// the frame answers by storing the widget under it in hit.wrapper.
		frame.handleEvent(hit);
		assertTrue(hit.wrapper instanceof TextPanel);
		((Widget) hit.wrapper).handleEvent(host.message(EventType.BROADCAST, EventType.ACTIVATE, null));

		assertEquals(1, host.sent.size());
		Command command = (Command) host.sent.get(0);
		// The command t.shop.open(5) splits into kind "shop", code "open" and the int payload 5.
		assertEquals(EventType.codeOf("shop"), command.kind);
		assertEquals(EventType.codeOf("open"), command.code);
		assertEquals(5, ((IntValue) command.payload).value);

		// "{;}" closed the link: the last word runs nothing
		frame.children.get(6).handleEvent(host.message(EventType.BROADCAST, EventType.ACTIVATE, null));
		assertEquals(1, host.sent.size());
	}

	@Test
	public void layoutSizesAFieldAndADownKeyMovesTheSelection() {
		UiHost host = new UiHost();
		Frame frame = new Frame("{t.a.b();}One{;}\n{t.a.c();}Two{;}");
		EditField field = new EditField(3);
		frame.addChild(field);
		// The field gets its width and height only from this layout pass.
		frame.handleEvent(host.message(EventType.BROADCAST, EventType.LAYOUT, null));
		assertTrue(field.width > 0 && field.height > 0);

		// reselect sets the selection that the input event then moves from; one step is expected
		// to land on index 2.
		frame.children.reselect();
		frame.handleEvent(host.message(EventType.BROADCAST, EventType.INPUT, new InputEvent(8)));
		assertEquals(2, frame.children.getSelectedIndex());
	}
}
