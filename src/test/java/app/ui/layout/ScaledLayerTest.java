/*
 * Checks that ScaledLayer.read replaces the specs and child slots it read before rather than
 * adding to them, using a round trip through write.
 */
package app.ui.layout;

import static org.junit.Assert.*;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class ScaledLayerTest {

	private static DataReader reader(ByteArrayOutputStream bytes) {
		// Reader and writers all use stream version 16, so the written fields are read back in the
		// same layout.
		return new DataReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 16);
	}

	@Test
	public void readingAgainReplacesItsSlots() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataWriter out = new DataWriter(bytes, (byte) 16);
		// These writes describe a single slot whose content id is 5, as the asserts below expect.
		out.writeString("!map.png");
		out.writeInt(0);
		out.writeCompactInt(1);
		out.writeInt(5);
		out.writeFloat(0.5f);
		out.writeFloat(0.25f);
		out.writeFloat(0.1f);
		out.writeFloat(0.2f);
		out.writeCompactInt(0);
		ScaledLayer layer = new ScaledLayer();
		layer.read(reader(bytes));

		ByteArrayOutputStream again = new ByteArrayOutputStream();
		layer.write(new DataWriter(again, (byte) 16));
		// Reading into the same layer a second time must leave one spec and one child, not two.
		layer.read(reader(again));
		assertEquals(1, layer.specs.size());
		assertEquals(1, layer.children.size());
		assertEquals(5, ((ContentSlot) layer.children.get(0)).contentId);
	}
}
