package app.expression;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;
import style.StyleSheet;

/**
 * Adds four ints and flags after the name; the constructor's argument order differs from the order
 * in which they are serialized.
 */
public final class RectExpression extends NamedExpression {
  public RectExpression() {}

  public RectExpression(String argName, int val1, int val2, int val3, int val4, int val5) {
    super(argName);

    flags = val1;

    xMin = val2;
    xMax = val3;
    yMin = val4;
    yMax = val5;

    count = 0;
  }


  @Override
  public final int evaluateWidth(StyleSheet registry) {
    // The width is xMin + xMax and the height yMin + yMax, with the sums not clamped.
    return xMin + xMax;
  }


  @Override
  public final int evaluateHeight(StyleSheet registry) {
    return yMin + yMax;
  }


  @Override
  public final void readFields(DataReader reader) throws IOException {
    super.readFields(reader);

    // The stream order is xMin, xMax, yMin, yMax, flags, and it must match writeFields.
    xMin = reader.readInt();
    xMax = reader.readInt();
    yMin = reader.readInt();
    yMax = reader.readInt();
    flags = reader.readInt();
  }


  @Override
  public final void writeFields(DataWriter writer) throws IOException {
    super.writeFields(writer);

    writer.writeInt(xMin);
    writer.writeInt(xMax);
    writer.writeInt(yMin);
    writer.writeInt(yMax);
    writer.writeInt(flags);
  }


  @Override
  public final boolean equals(Object obj) {
    // The bounds and flags count too, so that only equal rectangles share one cache entry.
    return super.equals(obj) && xMin == ((RectExpression) obj).xMin && xMax == ((RectExpression) obj).xMax
        && yMin == ((RectExpression) obj).yMin && yMax == ((RectExpression) obj).yMax && flags == ((RectExpression) obj).flags;
  }


  @Override
  public final int hashCode() {
    // The name hash is offset by 2.
    return name.hashCode() + 2;
  }


  @Override
  public final String toString() {
    return "CLASS{10}";
  }


  public int xMax;
  public int xMin;
  public int yMax;
  public int yMin;
  public int flags;

  /**
   * Is not serialized and is 0 after either constructor.
   */
  public int count = 0;
}
