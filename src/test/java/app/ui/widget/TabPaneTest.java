/*
 * Checks that TabPane selects the tab under the pointer on a tap, steps to the next tab on an
 * input bit, and sends a tab's command only when the selection changes. Each tab is a 50-pixel
 * FrameView at its own x, with a command whose code is its number.
 */
package app.ui.widget;

import static org.junit.Assert.*;

import app.event.EventType;
import app.main.GameController;
import app.message.value.InputEvent;
import app.message.value.IntValue;
import app.ui.UiHost;
import app.ui.layout.FrameView;
import app.ui.script.Command;
import app.ui.script.Dispatcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabPaneTest {

	/**
	 * Tabs sit at x = 0, 60 and 120, each 50 wide, so a pointer at 130 falls in the third tab (120
	 * to 170) and a pointer at 10 in the first.
	 */
	private static TabEntry tab(int x, int code) {
		TabEntry tab = new TabEntry();
		tab.content = new FrameView("tab" + code);
		tab.content.posX = x;
		tab.content.width = 50;
		tab.action = Dispatcher.createCommand('t', EventType.codeOf("tabs"), code, new IntValue(code));
		return tab;
	}

	@Test
	public void tapAndKeysSwitchTabsAndRunTheirActions() {
		UiHost host = new UiHost();
		TabPane pane = new TabPane();
		pane.tabs = new TabEntry[] { tab(0, 1), tab(60, 2), tab(120, 3) };

		GameController.pointerX = 130;
		pane.handleEvent(host.message(EventType.KIND_FOCUSED, EventType.PRESS, EventType.TAP));
		assertEquals(2, pane.selectedIndex);
		// The selected tab's command is sent at once: code 3 belongs to index 2.
		assertEquals(3, ((Command) host.sent.get(0)).code);

		// bit 2 is the next tab, wrapping round to the first
		pane.handleEvent(host.message(EventType.KIND_FOCUSED, EventType.INPUT, new InputEvent(2)));
		assertEquals(0, pane.selectedIndex);
		assertEquals(1, ((Command) host.sent.get(1)).code);

		// tapping the tab already shown runs nothing again
		GameController.pointerX = 10;
		pane.handleEvent(host.message(EventType.KIND_FOCUSED, EventType.PRESS, EventType.TAP));
		assertEquals(2, host.sent.size());
	}
}
