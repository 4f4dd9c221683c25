/*
 * Compares two numbers in their higher kind and yields true when left is at least right;
 * non-numbers throw TypeMismatchException.
 */
package app.script.ops;

import app.message.Node2;
import app.message.value.BoolValue;
import app.ops.StackOp;

/** Greater-or-equal test of two numbers. */
public final class GreaterEqualOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n), b = eval(right, n);
    n.wrapper = new BoolValue(compare(a, b) >= 0);
  }

  @Override
  public final String toString() {
    return left + ">=" + right;
  }
}
