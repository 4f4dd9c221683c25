/*
 * Takes the larger of two child expressions in each dimension: with child widths 10 and 7 the
 * width is 10, and both children are evaluated on every call. The no-argument constructor leaves
 * both children null for readFields, which reads each one with its own type byte through
 * readExpression, while the other constructor rejects nulls.
 */
package app.expression;

import app.io.DataReader;
import app.io.DataWriter;
import style.StyleSheet;

public final class MaxExpression extends Expression {
  public MaxExpression() {}

  public MaxExpression(Expression argLeft, Expression argRight) {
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
  public final boolean equals(Object obj) {
    boolean result = false;

    if (obj != null && getClass() == obj.getClass()) {
      MaxExpression expression = (MaxExpression) obj;

      if (left.equals(expression.left) && right.equals(expression.right)) {
        result = true;
      }
    }

    return result;
  }


  @Override
  public final int hashCode() {
    // XOR of the child hashes, so two children with the same hash give 0.
    return left.hashCode() ^ right.hashCode();
  }


  public Expression left;
  public Expression right;
}
