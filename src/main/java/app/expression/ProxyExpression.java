/*
 * Wraps an inner expression and passes width and height through to it unchanged. Besides the inner
 * expression, which is read through readExpression with its own type byte, it carries four
 * integers in compact form, always in the order E, D, B, C on both read and write.
 */
package app.expression;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;
import style.StyleSheet;

public final class ProxyExpression extends Expression {
  @Override
  public final int evaluateWidth(StyleSheet registry) {
    return inner.evaluateWidth(registry);
  }


  @Override
  public final int evaluateHeight(StyleSheet registry) {
    return inner.evaluateHeight(registry);
  }


  @Override
  public final void readFields(DataReader reader) throws IOException {
    this.inner = Expression.readExpression(reader);

    this.valueE = reader.readCompactInt();
    this.valueD = reader.readCompactInt();
    this.valueB = reader.readCompactInt();
    this.valueC = reader.readCompactInt();
  }


  @Override
  public final void writeFields(DataWriter writer) throws IOException {
    inner.writeType(writer);

    writer.writeCompactInt(valueE);
    writer.writeCompactInt(valueD);
    writer.writeCompactInt(valueB);
    writer.writeCompactInt(valueC);
  }


  @Override
  public final boolean equals(Object obj) {
    boolean result = false;

    if (obj != null && getClass() == obj.getClass()) {
      ProxyExpression expression = (ProxyExpression) obj;

      // The four integers count for equality but not for the hash, so proxies differing only in
      // them share a hash and are told apart here.
      if (inner.equals(expression.inner) && valueB == expression.valueB && valueC == expression.valueC
          && valueD == expression.valueD && valueE == expression.valueE) {
        result = true;
      }
    }

    return result;
  }


  @Override
  public final int hashCode() {
    return inner.hashCode();
  }


  public Expression inner;

  public int valueB = 0;
  public int valueC = 0;

  public int valueD = 4;
  public int valueE = 4;
}
