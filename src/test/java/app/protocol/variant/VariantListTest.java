/*
 * Round-trips variant data at stream version 55. A VariantList holding a header-bearing item, a
 * null gap and a plain item reads back item by item and stops right after the list. Two
 * RectExpressions written under one name each keep their own bounds.
 */
package app.protocol.variant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.expression.RectExpression;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.NumberSerializer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class VariantListTest {
  static DataReader reader(ByteArrayOutputStream out) {
    return new DataReader(new ByteArrayInputStream(out.toByteArray()), (byte) 55);
  }

  @Test
  public void sparseListWithHeadersReadsBack() throws IOException {
    VariantValue first = new VariantValue((byte) 0);
    first.tag = 40;
    first.header.mode = 2;
    first.header.level = 1;
    VariantList list = new VariantList((byte) 0);
    // The null middle slot must come back as null at index 1, with the plain item still at index
    // 2.
    list.items = new VariantValue[] {first, null, new VariantValue((byte) 0)};
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataWriter w = new DataWriter(out, (byte) 55);
    list.write(w);
    // A trailing int serves as a sentinel: reading 77 after back.read proves the list read
    // consumed exactly what write produced.
    w.writeInt(77);

    VariantList back = new VariantList((byte) 0);
    DataReader r = reader(out);
    back.read(r);
    assertEquals(40, back.items[0].tag);
    assertEquals(2, back.items[0].header.mode);
    assertNull(back.items[1]);
    assertEquals(0, back.items[2].tag);
    assertEquals(77, r.readInt());
  }

  @Test
  public void backgroundsWithOneNameKeepTheirOwnBounds() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataWriter w = new DataWriter(out, (byte) 55);
    NumberSerializer.writeValue(w, new RectExpression("frame", 0, 1, 2, 3, 4));
    NumberSerializer.writeValue(w, new RectExpression("frame", 0, 5, 6, 7, 8));
    DataReader r = reader(out);
    // The first rectangle is read and dropped; the second must give xMin 5, not the 1 of the
    // earlier rectangle with the same name.
    NumberSerializer.readValue(r);
    assertEquals(5, ((RectExpression) NumberSerializer.readValue(r)).xMin);
  }
}
