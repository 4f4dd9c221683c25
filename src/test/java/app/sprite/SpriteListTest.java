/*
 * Checks SpriteList's selection. The first item that answers the focus query is selected, and
 * removing it moves the selection to the next item that answers.
 */
package app.sprite;

import static org.junit.Assert.*;

import app.message.Node2;
import app.serial2.Widget;
import app.text.style.StandardFormat;
import org.junit.Test;

public class SpriteListTest {

	/** A widget that answers the focus query when selectable. */
	private static Widget item(final boolean selectable) {
		return new Widget(StandardFormat.standard1) {
			@Override
			public void handleEvent(Node2 event) {
				if (selectable) {
					event.wrapper = this;
				}
			}
		};
	}

	@Test
	public void removingTheSelectedItemSelectsTheNextSelectableOne() {
		SpriteList list = new SpriteList();
		Widget z = item(true);
		list.add(item(false));
		list.add(item(true));
		list.add(item(false));
		list.add(z);
		assertEquals(1, list.getSelectedIndex());

		// Removing index 1 shifts the rest down, so the unselectable item lands at 1 and z, the
		// next selectable item, at 2.
		list.removeAt(1);
		assertSame(z, list.get(list.getSelectedIndex()));
	}
}
