/*
 * Stores left modulo right in n.wrapper, using double % when common picks DOUBLE and long % for
 * the other kinds.
 */
package app.script.ops;

import app.message.Node2;
import app.message.value.DoubleValue;
import app.ops.StackOp;

/** Remainder of left divided by right. */
public final class RemainderOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n), b = eval(right, n);
    int kind = common(a, b);
    // A zero divisor throws ArithmeticException for integer kinds but gives NaN for doubles; the
    // sign follows the dividend, e.g. -7 % 2 is -1.
    n.wrapper = kind == DOUBLE ? new DoubleValue(doubleOf(a) % doubleOf(b)) : number(kind, longOf(a) % longOf(b));
  }

  @Override
  public final String toString() {
    return left + "%" + right;
  }
}
