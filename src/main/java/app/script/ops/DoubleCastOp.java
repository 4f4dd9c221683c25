/*
 * Converts any numeric kind to a double and throws TypeMismatchException for non-numbers; a long
 * beyond 2^53 may lose its low digits.
 */
package app.script.ops;

import app.message.Node2;
import app.message.value.DoubleValue;
import app.ops.StackOp;

/** Conversion of the left number to double. */
public final class DoubleCastOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n);
    common(a, a);
    n.wrapper = new DoubleValue(doubleOf(a));
  }

  @Override
  public final String toString() {
    return "(double)" + left;
  }
}
