/*
 * Holds two integers that are serialized in order, first then second, and compared field by field,
 * while its width and height are always 3 whatever they hold.
 */
package app.expression;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;
import style.StyleSheet;

public final class PairExpression extends Expression {
  @Override
  public final int evaluateWidth(StyleSheet registry) {
    return 3;
  }


  @Override
  public final int evaluateHeight(StyleSheet registry) {
    return 3;
  }


  @Override
  public final void readFields(DataReader reader) throws IOException {
    this.first = reader.readInt();
    this.second = reader.readInt();
  }


  @Override
  public final void writeFields(DataWriter writer) throws IOException {
    writer.writeInt(first);
    writer.writeInt(second);
  }


  @Override
  public final boolean equals(Object obj) {
    boolean result = false;

    if (obj != null && getClass() == obj.getClass()) {
      PairExpression expression = (PairExpression) obj;

      if (first == expression.first && second == expression.second) {
        result = true;
      }
    }

    return result;
  }


  @Override
  public final int hashCode() {
    // XOR of the two fields: 1 and 2 give 3, the same as 2 and 1, and equal fields give 0; equals
    // still tells such pairs apart.
    return first ^ second;
  }


  @Override
  public final String toString() {
    return "CLASS{22}";
  }


  public int first;
  public int second;
}
