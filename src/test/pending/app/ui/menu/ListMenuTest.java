package app.ui.menu;

import static org.junit.Assert.*;

import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.message.NumberSerializer;
import app.message.value.IntValue;
import app.ui.UiHost;
import app.ui.layout.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListMenuTest {

	/** A list menu as the server sends it (stream version 16): two rows, with the values 11 and 22. */
	private static ListMenu menuFromServer() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataWriter out = new DataWriter(bytes, (byte) 16);
		out.writeByte(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeByte(1);
		Frame rows = new Frame();
		rows.addChild(new Frame("Sword"));
		rows.addChild(new Frame("Shield"));
		rows.write(out);
		out.writeInt(0);
		out.writeByte(3);
		out.writeInt(2);
		NumberSerializer.writeValue(out, new IntValue(11));
		NumberSerializer.writeValue(out, new IntValue(22));
		ListMenu menu = new ListMenu();
		menu.read(new DataReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 16));
		return menu;
	}

	@Test
	public void returnsTheChosenItem() throws Exception {
		UiHost host = new UiHost();
		ListMenu menu = menuFromServer();
		assertEquals(2, menu.children.size());

		Node2 query = host.message(EventType.BROADCAST, EventType.SELECT_ITEM, null);
		menu.handleEvent(query);
		assertEquals(new IntValue(11), query.wrapper);

		Node2 choose = host.message(EventType.BROADCAST, EventType.SELECT_ITEM, new IntValue(22));
		menu.handleEvent(choose);
		assertEquals(new IntValue(22), choose.wrapper);
		assertSame(menu.children.get(1), menu.getSelectedTile());
	}
}
