/*
 * Checks that a SET_ANCHOR broadcast with anchor letters sets a MenuItem's flag byte, with bits 1
 * and 2 for the horizontal axis and bits 4 and 8 for the vertical one.
 */
package app.ui.menu;

import static org.junit.Assert.*;

import app.event.EventType;
import app.message.Node2;
import app.message.value.JsonData;
import app.serial2.Widget;
import org.junit.Test;

public class MenuItemTest {

	private static byte anchor(MenuItem item, String letters) {
		item.handleEvent(new Node2(EventType.BROADCAST, EventType.SET_ANCHOR, new JsonData(letters)));
		return item.flags;
	}

	@Test
	public void eachAnchorLetterGivesItsOwnFlags() {
		// The anonymous subclass returns no tiles because only the flags are read.
		MenuItem item = new MenuItem() {
			public Widget getDefaultTile() { return null; }
			public Widget getFocusedTile() { return null; }
		};
		assertEquals(1 | 4, anchor(item, "LT"));
		assertEquals(3 | 12, anchor(item, "cc"));
		assertEquals(2 | 8, anchor(item, "RB"));
	}
}
