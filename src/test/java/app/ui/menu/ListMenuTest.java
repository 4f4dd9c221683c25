/*
 * Drives a ListMenu read from bytes that UiHost writes with two items, 11 and 22. SELECT_ITEM
 * broadcasts are used both to read the chosen value, when sent with a null value, and to choose a
 * row, when sent with one. A Robolectric-backed canvas lets a tap be routed to a row, and a
 * write-then-read round trip checks that the chosen row survives serialization.
 */
package app.ui.menu;

import static org.junit.Assert.*;

import Platform.Browser.C_Canvas;
import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.Node2;
import app.message.value.IntValue;
import app.serial2.Widget;
import app.ui.UiHost;
import app.ui.layout.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListMenuTest {

	/**
	 * The same byte argument, 16, is passed to every DataWriter and DataReader in these tests, so
	 * menus written here read back with the same setting.
	 */
	private static ListMenu readMenu(ByteArrayOutputStream bytes) throws Exception {
		ListMenu menu = new ListMenu();
		menu.read(new DataReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 16));
		return menu;
	}

	@Test
	public void returnsTheChosenItem() throws Exception {
		UiHost host = new UiHost();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		UiHost.writeListMenu(new DataWriter(bytes, (byte) 16), 11, 22);
		ListMenu menu = readMenu(bytes);
		assertEquals(2, menu.children.size());

		// A null value makes this a query; the menu answers with the first item, 11, before
		// anything is chosen.
		Node2 query = host.message(EventType.BROADCAST, EventType.SELECT_ITEM, null);
		menu.handleEvent(query);
		assertEquals(new IntValue(11), query.wrapper);

		Node2 choose = host.message(EventType.BROADCAST, EventType.SELECT_ITEM, new IntValue(22));
		menu.handleEvent(choose);
		// The message keeps 22 and the second child becomes the selected tile.
		assertEquals(new IntValue(22), choose.wrapper);
		assertSame(menu.children.get(1), menu.getSelectedTile());
	}

	@Test
	public void aTapOnARowChoosesIt() throws Exception {
		C_Canvas canvas = UiHost.canvas();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		UiHost.writeListMenu(new DataWriter(bytes, (byte) 16), 11, 22);
		ListMenu menu = readMenu(bytes);
		GameController.instance.screenStack.pushScreen(menu, true);
		// A frame is drawn after the push and before row positions are read to aim the tap.
		canvas.onDrawFrame(null);

		// a tap at the second row, as Android hands it to the canvas
		Widget row = menu.children.get(1);
		// Screen coordinates add the menu's and row's positions to half the row's size, then
		// offset by 2 and 3 pixels, so the tap lands inside the row but off its exact centre.
		int x = menu.posX + row.posX + row.getWidth() / 2 + 2, y = menu.posY + row.posY + row.getHeight() / 2 + 3;
		UiHost.touch(canvas, x, y, x, y);

		// Built directly on GameController.instance instead of through a UiHost, since this test
		// creates none.
		Node2 query = new Node2(GameController.instance, EventType.BROADCAST, EventType.SELECT_ITEM, null);
		menu.handleEvent(query);
		assertEquals(new IntValue(22), query.wrapper);
		assertSame(row, menu.getSelectedTile());
	}

	@Test
	public void aMenuReadBackMarksItsChosenRow() throws Exception {
		UiHost host = new UiHost();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		UiHost.writeListMenu(new DataWriter(bytes, (byte) 16), 11, 22);
		ListMenu menu = readMenu(bytes);
		menu.handleEvent(host.message(EventType.BROADCAST, EventType.SELECT_ITEM, new IntValue(22)));
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// Written after the second row is chosen, so the saved bytes carry that choice.
		menu.write(new DataWriter(saved, (byte) 16));

		ListMenu copy = readMenu(saved);
		// the overlay is drawn on the row at the content's selectedIndex
		Frame rows = ReflectionHelpers.getField(copy, "content");
		assertEquals(1, rows.selectedIndex);
	}
}
