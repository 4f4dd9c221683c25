/*
 * Thrown by the readers here when a length or count is negative; toString prefixes the standard
 * text with a fixed label.
 */
package app.io;

import java.io.IOException;

public final class FormatException extends IOException {
  public FormatException(String s) {
    super(s);
  }

  @Override
  public final String toString () {
    return "CLASS{4}"+super.toString();
  }
}
