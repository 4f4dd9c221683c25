/*
 * Holds the output stream that writers share, plus a public protocolVersion starting at -1; flush
 * forwards to that stream.
 */
package app.io;

import java.io.IOException;
import java.io.OutputStream;

public abstract class BaseWriter {
  protected OutputStream out;
  public int protocolVersion = -1;

  protected BaseWriter(OutputStream out) {
    this.out = out;
  }

  public final void flush() throws IOException { out.flush(); }
}
