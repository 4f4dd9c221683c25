/*
 * Reads values from a shared DataInputStream for subclass readers: fixed-length byte arrays, the
 * compact integers written by DataWriter.writeCompactInt, and one-byte windows-1251 characters
 * used by older formats.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseReader {
  protected DataInputStream data;

  protected BaseReader(InputStream in) {
    data = new DataInputStream(in);
  }

  public int readInto(byte[] buf, int size) throws IOException {
    return data.read(buf, 0, size);
  }

  public final byte[] readByteArray(int n) throws IOException {
    if (n < 0) {
      throw new FormatException("length="+n);
    }
    // Copies in chunks of at most 8192 bytes, so a large declared n allocates no more than the
    // data that actually arrives. readFully throws EOFException on a short stream, and n of 0
    // returns an empty array.
    byte[] chunk = new byte[Math.min(n, 8192)];
    ByteArrayOutputStream result = new ByteArrayOutputStream(chunk.length);
    int remaining = n;
    while (remaining > 0) {
      int k = Math.min(remaining, chunk.length);
      data.readFully(chunk, 0, k);
      result.write(chunk, 0, k);
      remaining -= k;
    }
    return result.toByteArray();
  }

  // one biased byte, or 126 / 127 followed by a short or an int
  public final int readCompactInt() throws IOException {
    // The first byte is signed, so the default branch maps -128..125 to 0..253. For example, -123
    // becomes 5, and marker 126 followed by the short -31768 yields 1000.
    int i = data.readByte();
    switch (i) {
      case 126:
        i = data.readShort() + (-Short.MIN_VALUE);
        break;

      case 127:
        i = data.readInt();
        break;

      default:
        i += 128;
        break;
    }
    return i;
  }

  // decodes a windows-1251 byte, mapping its Cyrillic letters
  protected final char readCompactChar() throws IOException {
    int code = data.readUnsignedByte() & 0xFF;
    char result;
    switch (code) {
      case 0xA8:
        result = 0x0401;
        break;
      case 0xAA:
        result = 0x0404;
        break;
      case 0xB2:
        result = 0x0406;
        break;
      case 0xAF:
        result = 0x0407;
        break;

      case 0xB8:
        result = 0x0451;
        break;
      case 0xBA:
        result = 0x0454;
        break;
      case 0xB3:
        result = 0x0456;
        break;
      case 0xBF:
        result = 0x0457;
        break;

      case 0xA5:
        result = 0x0490;
        break;
      case 0xB4:
        result = 0x0491;
        break;

      default:
        // Bytes 0xC0..0xFF move onto U+0410..U+044F, so 0xC1 becomes U+0411; every other byte
        // keeps its own code point.
        if (0xC0 <= code && code < 0x100) {
          code -= 0xC0-0x410;
          result = (char) code;
        }
        else {
          result = (char) code;
        }
    }
    return result;
  }
}
