/*
 * Reads from a raw InputStream and keeps a running count of the bytes it consumes, throwing
 * EOFException where the stream would return -1. readCompactInt decodes the same layout as
 * BaseReader.readCompactInt. It rebuilds the short and int forms byte by byte, so the count
 * advances by 1, 3 or 5.
 */
package app.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class CountingInput {
  protected InputStream in;

  private long count = 0;

  public CountingInput(InputStream in) {
    this.in = in;
  }

  public final int available() throws IOException { return in.available(); }

  public final int readChunk(byte[] a, int offset, int length) throws IOException {
    int len = in.read(a, offset, length);
    if (len >= 0) {
      count += len;
    }
    else {
      throw new EOFException();
    }
    return len;
  }

  public final byte readByte() throws IOException {
    byte[] a = new byte[1];
    if (in.read(a) > 0) {
      count++;
    }
    else {
      throw new EOFException();
    }
    return a[0];
  }

  public final int readCompactInt() throws IOException {
    int n, b, c;
    if ((c = in.read()) < 0) {
      throw new EOFException();
    }
    // in.read returns 0..255, so casting back to byte restores the signed value that the marker
    // cases and the +128 bias expect.
    switch (b = ((byte) c)) {
      case 126:
        {
          int b1 = in.read();
          int b2 = in.read();
          // The OR of the bytes is negative only when some read returned -1.
          if ((b1 | b2) >= 0) {
            count += 3;
            short s = (short) ((b1 << 8) + b2);
            n = s + (-Short.MIN_VALUE);
          }
          else {
            throw new EOFException();
          }
        }
        break;
      case 127:
        {
          int ch1 = in.read();
          int ch2 = in.read();
          int ch3 = in.read();
          int ch4 = in.read();
          if ((ch1 | ch2 | ch3 | ch4) >= 0) {
            count += 5;
            n = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4);
         }
         else {
           throw new EOFException();
         }
        }
        break;
      default:
        count++;
        n = b + 128;
        break;
    }
    return n;
  }
}
