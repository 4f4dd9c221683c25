/*
 * Computes the larger of two child expressions' widths and heights exactly as MaxExpression does,
 * but as a separate class it is written under type byte 13 instead of 12, and its equals, which
 * demands the same class, never matches a MaxExpression with the same children. Children are read
 * recursively through readExpression, and equals and hashCode dereference both, so both must be
 * non-null.
 */
package app.expression;

import app.io.DataReader;
import app.io.DataWriter;
import style.StyleSheet;

public final class MaxPairExpression extends Expression {
  public MaxPairExpression() {}

  public MaxPairExpression(Expression argLeft, Expression argRight) {
    if (argLeft == null) {
      throw new NullPointerException();
    } else if (argRight == null) {
      throw new NullPointerException();
    } else {
      left = argLeft;
      right = argRight;
    }
  }


  @Override
  public final int evaluateWidth(StyleSheet registry) {
    return Math.max(left.evaluateWidth(registry), right.evaluateWidth(registry));
  }


  @Override
  public final int evaluateHeight(StyleSheet registry) {
    return Math.max(left.evaluateHeight(registry), right.evaluateHeight(registry));
  }


  @Override
  public final void readFields(DataReader reader) {
    this.left = Expression.readExpression(reader);
    this.right = Expression.readExpression(reader);
  }


  @Override
  public final void writeFields(DataWriter writer) {
    left.writeType(writer);
    right.writeType(writer);
  }


  @Override
  public final boolean equals(Object other) {
    boolean result = false;

    if (other != null && getClass() == other.getClass()) {
      MaxPairExpression expression = (MaxPairExpression) other;

      if (left.equals(expression.left) && right.equals(expression.right)) {
        result = true;
      }
    }

    return result;
  }


  @Override
  public final int hashCode() {
    // XOR of the child hashes, so identical children hash to 0.
    return left.hashCode() ^ right.hashCode();
  }


  public Expression left;
  public Expression right;
}
