/*
 * Checks ScrollPane's scroller: a SCROLL broadcast with a point or a key sets the target, PAINT
 * reaches it, and broadcasts jump to either end. It also checks that a touch drag on a shown
 * window moves its page. The first test builds a frame of 60 spacer rows on a 100-pixel screen.
 * The second shows a page of four images through UiHost and reads the window's private contentView
 * by reflection.
 */
package app.ui.layout;

import static org.junit.Assert.*;

import Platform.Browser.C_Canvas;
import app.event.EventType;
import app.message.Point;
import app.message.value.InputEvent;
import app.text.style.StandardFormat;
import app.ui.UiHost;
import app.ui.menu.WindowPanel;
import app.ui.panel.SpacerPanel;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollPaneTest {

	@Test
	public void scrollsByDragAndKeysAndJumpsToItsEnds() {
		UiHost host = new UiHost();
		// The pane's height follows the screen height, so 60 rows overflow a 100-pixel pane.
		host.controller.screenHeight = 100;
		Frame rows = new Frame();
		for (int i = 0; i < 60; i++) {
			rows.addChild(new SpacerPanel(StandardFormat.standard1));
		}
		ScrollPane pane = new ScrollPane(rows);
		pane.handleEvent(host.message(EventType.BROADCAST, EventType.LAYOUT, null));
		assertEquals(100, pane.height);
		assertTrue(rows.getHeight() > pane.height);

		// A SCROLL with a point sets only the target; the current offset catches up when PAINT
		// runs.
		pane.handleEvent(host.message(EventType.BROADCAST, EventType.SCROLL, new Point(0, -50)));
		assertEquals(-50, pane.scroller.getTargetY());
		pane.handleEvent(host.message(EventType.BROADCAST, EventType.PAINT, host.controller.screenInfo));
		assertEquals(-50, pane.scroller.getCurrentY());

		// a key step moves by one row, the line height plus 2
		pane.handleEvent(host.message(EventType.BROADCAST, EventType.SCROLL, new InputEvent(8)));
		// The key step moves the target further below -50 by one row, and the assert only bounds
		// that row height from below.
		int row = -50 - pane.scroller.getTargetY();
		assertTrue(row > 2);

		pane.handleEvent(host.message(EventType.BROADCAST, EventType.SCROLL_TO_END, null));
		// The lowest offset is the pane height less the content height, so the last row ends at
		// the pane's bottom.
		assertEquals(100 - rows.getHeight(), pane.scroller.getCurrentY());
		pane.handleEvent(host.message(EventType.BROADCAST, EventType.SCROLL_TO_START, null));
		assertEquals(0, pane.scroller.getCurrentY());
	}

	@Test
	public void aDragScrollsAWindowsPageTallerThanTheScreen() throws Exception {
		C_Canvas canvas = UiHost.canvas();
		PageDocument page = new PageDocument();
		page.appendMarkup("{!fenix.jpg}\n{!fenix.jpg}\n{!fenix.jpg}\n{!fenix.jpg}");
		WindowPanel window = UiHost.show(canvas, page);
		assertTrue(page.getHeight() > 800);
		Field contentView = WindowPanel.class.getDeclaredField("contentView");
		contentView.setAccessible(true);
		ScrollPane pane = (ScrollPane) contentView.get(window);
		int top = pane.scroller.getTargetY();

		// The finger goes from y=600 to y=400 at x=240, an upward drag of 200 pixels, so the
		// target drops by 200.
		UiHost.touch(canvas, 240, 600, 240, 400, 240, 400);

		// the window's scroll pane moved its page up by the drag
		assertEquals(top - 200, pane.scroller.getTargetY());
	}
}
