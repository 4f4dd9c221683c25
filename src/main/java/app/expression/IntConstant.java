/*
 * Integer constant whose width and height are always 0; its value only takes part in
 * serialization, equality and the hash, which is the value itself, so two constants read with
 * value 5 share one cache entry.
 */
package app.expression;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;
import style.StyleSheet;

public final class IntConstant extends Expression {
  public int value;


  @Override
  public final int evaluateWidth(StyleSheet registry) {
    return 0;
  }


  @Override
  public final int evaluateHeight(StyleSheet registry) {
    return 0;
  }


  @Override
  public final void readFields(DataReader reader) throws IOException {
    this.value = reader.readInt();
  }


  @Override
  public final void writeFields(DataWriter writer) throws IOException {
    writer.writeInt(value);
  }


  @Override
  public final boolean equals(Object obj) {
    boolean result = false;

    if (obj != null && getClass() == obj.getClass()) {
      IntConstant constant = (IntConstant) obj;

      if (value == constant.value) {
        result = true;
      }
    }

    return result;
  }


  @Override
  public final int hashCode() {
    return value;
  }


  @Override
  public final String toString() {
    return "CLASS{25}";
  }
}
