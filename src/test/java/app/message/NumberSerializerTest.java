/*
 * Checks NumberSerializer's encoding through DataWriter and DataReader at a given stream version.
 * At version 55, each value type written reads back with the same value. At version 18, the first
 * byte written is the value's type byte. A bare type byte of 29 reads as an IntValue. At version
 * 27, a Cyrillic string is followed by an int that still lines up.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.value.BoolValue;
import app.message.value.DoubleValue;
import app.message.value.InputEvent;
import app.message.value.IntValue;
import app.message.value.IntValue2;
import app.message.value.JsonData;
import app.message.value.LongValue;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class NumberSerializerTest {
  /**
   * Returns the raw bytes rather than a value, so tests can look at the leading type byte.
   */
  static byte[] write(int version, Dispatchable value) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    NumberSerializer.writeValue(new DataWriter(out, (byte) version), value);
    return out.toByteArray();
  }

  /**
   * Writer and reader take the same version byte, so the read follows the layout the write used.
   */
  static Dispatchable roundTrip(int version, Dispatchable value) throws IOException {
    return NumberSerializer.readValue(new DataReader(new ByteArrayInputStream(write(version, value)), (byte) version));
  }

  @Test
  public void eachValueTypeRoundTrips() throws IOException {
    assertEquals(7, ((IntValue) roundTrip(55, new IntValue(7))).value);
    assertEquals(-3, ((IntValue2) roundTrip(55, new IntValue2(-3))).value);
    assertEquals(1L << 40, ((LongValue) roundTrip(55, new LongValue(1L << 40))).value);
    assertEquals(0.1, ((DoubleValue) roundTrip(55, new DoubleValue(0.1))).value, 0.0);
    assertTrue(((BoolValue) roundTrip(55, new BoolValue(true))).value);
    assertEquals("текст", ((JsonData) roundTrip(55, new JsonData("текст"))).text);
    assertEquals(0x21, ((InputEvent) roundTrip(55, new InputEvent(0x21))).flags);
    ObjectList list = new ObjectList();
    list.addInt(9);
    list.addString("nine");
    ObjectList back = (ObjectList) roundTrip(55, list);
    assertEquals(9, back.getIntValueAt(0));
    assertEquals("nine", back.getStringAt(1));
    Point p = (Point) roundTrip(55, new Point(3, -4));
    assertEquals(-4, p.y);
  }

  @Test
  public void beforeScriptsValuesTakeTheirTypeBytes() throws IOException {
    // At version 18 the leading byte is 1 for IntValue, 8 for JsonData, 12 for BoolValue and -1
    // for a null value.
    assertEquals(1, write(18, new IntValue(1))[0]);
    assertEquals(8, write(18, new JsonData("x"))[0]);
    assertEquals(12, write(18, new BoolValue(false))[0]);
    assertEquals(-1, write(18, null)[0]);
    assertEquals("x", ((JsonData) roundTrip(18, new JsonData("x"))).text);
  }

  @Test
  public void typeTwentyNineIsTheSameIntValue() throws IOException {
    // After type byte 29, the four bytes 0, 0, 1, 0 give 256 only when read high byte first:
    // 0x00000100 is 256.
    byte[] bytes = {29, 0, 0, 1, 0};
    Dispatchable v = NumberSerializer.readValue(new DataReader(new ByteArrayInputStream(bytes), (byte) 55));
    assertEquals(256, ((IntValue) v).value);
  }

  @Test
  public void oldStringsTakeOneBytePerChar() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataWriter w = new DataWriter(out, (byte) 27);
    // The readInt that follows returns 12345 only if readString consumed exactly the bytes
    // writeString produced.
    w.writeString("Привет");
    w.writeInt(12345);
    DataReader r = new DataReader(new ByteArrayInputStream(out.toByteArray()), (byte) 27);
    assertEquals("Привет", r.readString());
    assertEquals(12345, r.readInt());
  }
}
