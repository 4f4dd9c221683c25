/*
 * Writes a versioned stream whose strings and compact integers match DataReader. Styles and
 * expressions are registered through indexOfFont and indexOfBackground and referred to by 1-based
 * id. toByteArray serialises the registered entries into a table block for the caller to place, so
 * it must run after every registration; entries added later are not in the returned bytes.
 * Primitive writes go through data, which wraps the same stream as out without buffering, so
 * mixing the two keeps byte order.
 */
package app.io;

import app.expression.Expression;
import app.text.style.AppContext;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class DataWriter extends BaseWriter {
  public final byte version;

  DataOutputStream data;

  private final Vector fontList = new Vector();
  private final Vector backgroundList = new Vector();

  public DataWriter(OutputStream out, byte version) {
    super(out);
    data = new DataOutputStream(out);
    this.version = version;
  }

  /**
   * Returns 0 for null, otherwise the 1-based position of the first equal entry, appending the
   * value when it is absent. Registering A, then B, then A again yields 1, 2, 1.
   */
  public final int indexOfBackground(Expression value) {
    int result;
    if (value == null) {
      result = 0;
    }
    else {
      int n = backgroundList.indexOf(value);
      if (n >= 0) {
        result = n+1;
      }
      else {
        backgroundList.addElement(value);
        result = backgroundList.size();
      }
    }
    return result;
  }

  /**
   * Uses the same numbering as indexOfBackground, for the font table.
   */
  public final int indexOfFont(AppContext font) {
    int result;
    if (font == null) {
      result = 0;
    }
    else {
      int n = fontList.indexOf(font);
      if (n >= 0) {
        result = n+1;
      }
      else {
        fontList.addElement(font);
        result = fontList.size();
      }
    }
    return result;
  }

  public final void writeFloat(float value) throws IOException { data.writeFloat(value); }

  // small values take one byte, 126 and 127 mark a following short or int
  public final void writeCompactInt(int n) throws IOException {
    // Values 0..249 become the bytes -128..121, clear of the markers 126 and 127. Values
    // 250..65535 use marker 126 and a short biased by -32768, so 1000 is written as 126 then
    // -31768. Negatives and larger values use marker 127 and a full int.
    if (n >= 0 && n < 250) {
      writeByte(n - 128);
    }
    else if (n >= 0 && n < 65536) {
      writeByte(126);
      writeShort(n + Short.MIN_VALUE);
    }
    else {
      writeByte(127);
      writeInt(n);
    }
  }

  public final void writeLong(long value) throws IOException { data.writeLong(value); }

  public final void writeString(String s) throws IOException {
    if (s != null) {
      writeCompactInt(s.length());
      if (version <= 27) {
        // Cyrillic letters are stored as windows-1251 bytes
        OutputStream o = out;
        int n = s.length();
        // ISO-8859-1 encodes Latin-1 chars as themselves and other chars as '?'. The switch then
        // overwrites the Cyrillic letters, so U+0411 becomes 0xC1, while other non-Latin-1 chars
        // stay '?'.
        byte[] bytes = s.getBytes("ISO-8859-1");
        for (int i = 0, c; i < n; i++) {
          switch (c = s.charAt(i)) {

            case 1025:
              bytes[i] = (byte) 0xA8;
              break;
            case 1028:
              bytes[i] = (byte) 0xAA;
              break;
            case 1030:
              bytes[i] = (byte) 0xB2;
              break;
            case 1031:
              bytes[i] = (byte) 0xAF;
              break;

            case 1105:
              bytes[i] = (byte) 0xB8;
              break;
            case 1108:
              bytes[i] = (byte) 0xBA;
              break;
            case 1110:
              bytes[i] = (byte) 0xB3;
              break;
            case 1111:
              bytes[i] = (byte) 0xBF;
              break;

            case 1168:
              bytes[i] = (byte) 0xA5;
              break;
            case 1169:
              bytes[i] = (byte) 0xB4;
              break;

            default:
              if (0x410 <= c && c <= 0x44F) {
                bytes[i] = (byte) (c-0x410+0xC0);
              }
              break;
          }
        }
        o.write(bytes);
      }
      else {
        // From version 28 each char is written as two bytes, the form DataReader.readChar expects.
        data.writeChars(s);
      }
    }
    else {
      writeCompactInt(0);
    }
  }

  public final void writeBoolean(boolean value) throws IOException { data.writeBoolean(value); }

  public final void writeBytes(byte[] a) throws IOException { out.write(a); }

  /**
   * Returns null below version 17. Otherwise a nested writer w over buffer o writes the font count
   * and fonts, then the background count and backgrounds. Any entries those writes register are
   * collected in w's own lists.
   */
  public final byte[] toByteArray() throws IOException {
    byte[] result = null;
    if (version >= 17) {
      ByteArrayOutputStream o = null;
      try {
        o = new ByteArrayOutputStream();
        DataWriter w = new DataWriter(o, version);
        w.writeCompactInt(fontList.size());
        for (Enumeration e = fontList.elements(); e.hasMoreElements();) {
          ((AppContext) e.nextElement()).write(w);
        }
        w.writeCompactInt(backgroundList.size());
        for (Enumeration e = backgroundList.elements(); e.hasMoreElements();) {
          ((Expression) e.nextElement()).writeType(w);
        }
        if (version >= 26) {
          // the tables are prefixed by their total length
          if (w.fontList.size()+w.backgroundList.size() > 0) {
            byte[] a1 = w.toByteArray();
            byte[] a2 = o.toByteArray();
            int length = a1.length+a2.length;
            byte[] a0 = new byte[4];
            a0[0] = (byte) (0xFF & (length >>> 24));
            a0[1] = (byte) (0xFF & (length >>> 16));
            a0[2] = (byte) (0xFF & (length >>> 8));
            a0[3] = (byte) (0xFF & (length >>> 0));
            result = new byte[a0.length+a1.length+a2.length];
            System.arraycopy(a0, 0, result, 0, a0.length);
            System.arraycopy(a1, 0, result, a0.length, a1.length);
            System.arraycopy(a2, 0, result, a0.length+a1.length, a2.length);
          }
          else {
            // Four zero bytes tell DataReader.readTables that the tables follow inline.
            byte[] a0 = new byte[4];
            byte[] a2 = o.toByteArray();
            result = new byte[a0.length+a2.length];
            System.arraycopy(a0, 0, result, 0, a0.length);
            System.arraycopy(a2, 0, result, a0.length, a2.length);
          }
        }
        else {
          result = o.toByteArray();
        }
      }
      finally {
        if (o != null) {
          try { o.close(); } catch (IOException x) { x.printStackTrace(); }
        }
      }
    }
    return result;
  }

  public final void writeByte(int v) throws IOException { data.write(v); }
  public final void writeShort(int v) throws IOException { data.writeShort(v); }
  public final void writeChar(int v) throws IOException { data.writeChar(v); }
  public final void writeInt(int v) throws IOException { data.writeInt(v); }

  @Override
  public final String toString () {
    return "CLASS{30}";
  }
}
