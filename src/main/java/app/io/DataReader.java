/*
 * Reads a versioned stream of primitives and strings, plus two lookup tables of styles and
 * expressions that later records refer to by 1-based id. readTables must run before getFont or
 * getBackground. Until then both arrays are null, so every lookup ends in the catch block and
 * returns null. From version 26 the tables may sit in a length-prefixed block, which a nested
 * DataReader parses from copied bytes, mirroring DataWriter.toByteArray.
 */
package app.io;

import app.expression.Expression;
import app.text.style.AppContext;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class DataReader extends BaseReader {
  public final byte version;
  private int depth = 0;
  private Expression[] backgrounds;
  private AppContext[] fonts;

  public DataReader(InputStream in, byte version) {
    super(in);
    this.version = version;
  }

  @Override
  public final int readInto(byte[] buf, int size) throws IOException {
    return data.read(buf, 0, size);
  }

  /**
   * Id 0 means none and returns null, and id 3 returns fonts[2]. An out-of-range id is logged and
   * also yields null.
   */
  public final AppContext getFont(int point) {
    AppContext result = null;
    if (point != 0) {
      try {
        result = fonts[point-1];
      }
      catch (Exception e) {
        System.err.println("ReadFont id="+point);
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Versions below 17 carry no tables and leave both arrays null.
   */
  public final void readTables() throws IOException {
    if (version >= 17) {
      int i, len;
      if (version >= 26) {
        // length of the packed table block, 0 when tables follow inline
        len = readInt();
      }
      else {
        len = 0;
      }
      // A positive length means the block starts with the nested writer's own tables. The inner
      // reader's readTables consumes those first, then this method reads the font and background
      // counts from the same inner stream and stores the parsed entries on this reader.
      if (len > 0) {
        InputStream in = null;
        try {
          in = new ByteArrayInputStream(readByteArray(len));
          DataReader r = new DataReader(in, version);
          r.readTables();
          // checkLength rejects a negative count, which only the 127 marker form can produce.
          len = checkLength(r.readCompactInt());
          Vector fontList = new Vector();
          for (i = 0; i < len; i++) {
            fontList.addElement(AppContext.readStyle(r));
          }
          fonts = new AppContext[fontList.size()];
          fontList.copyInto(fonts);
          len = checkLength(r.readCompactInt());
          Vector backgroundList = new Vector();
          for (i = 0; i < len; i++) {
            backgroundList.addElement(Expression.readExpression(r));
          }
          backgrounds = new Expression[backgroundList.size()];
          backgroundList.copyInto(backgrounds);
        }
        finally {
          if (in != null) {
            try { in.close(); } catch (IOException x) { x.printStackTrace(); }
          }
        }
      }
      else {
        len = checkLength(readCompactInt());
        Vector fontList = new Vector();
        for (i = 0; i < len; i++) {
          fontList.addElement(AppContext.readStyle(this));
        }
        fonts = new AppContext[fontList.size()];
        fontList.copyInto(fonts);
        len = checkLength(readCompactInt());
        Vector backgroundList = new Vector();
        for (i = 0; i < len; i++) {
          backgroundList.addElement(Expression.readExpression(this));
        }
        backgrounds = new Expression[backgroundList.size()];
        backgroundList.copyInto(backgrounds);
      }
    }
  }

  public final Expression getBackground(int point) {
    Expression result = null;
    if (point != 0) {
      try {
        result = backgrounds[point-1];
      }
      catch (Exception e) {
        System.err.println("ReadBackground id="+point);
        e.printStackTrace();
      }
    }
    return result;
  }

  public final String readString() throws IOException {
    String result;
    int len = checkLength(readCompactInt()), i;
    // A zero length decodes to null, so a null and an empty string written by DataWriter both come
    // back as null.
    if (len == 0) {
      result = null;
    }
    else {
      StringBuffer chars = new StringBuffer();
      // Up to version 27 each char is one windows-1251 byte; later versions read two-byte
      // big-endian chars. A length of 4 therefore consumes 4 or 8 bytes.
      if (version <= 27) {
        for (i = 0; i < len; i++) {
          chars.append(readCompactChar());
        }
      }
      else {
        for (i = 0; i < len; i++) {
          chars.append(data.readChar());
        }
      }
      result = chars.toString();
    }
    return result;
  }

  private static int checkLength(int len) throws FormatException {
    if (len < 0) {
      throw new FormatException("length="+len);
    }
    return len;
  }

  public final boolean readBoolean() throws IOException { return data.readBoolean(); }
  public final byte readByte() throws IOException { return data.readByte(); }
  public final char readChar() throws IOException { return data.readChar(); }
  public final float readFloat() throws IOException { return data.readFloat(); }
  public final int readInt() throws IOException { return data.readInt(); }
  public final long readLong() throws IOException { return data.readLong(); }
  public final short readShort() throws IOException { return data.readShort(); }

  @Override
  public final String toString () {
    return "CLASS{83}";
  }
}
