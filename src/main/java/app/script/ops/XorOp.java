/*
 * Evaluates both operands and stores their exclusive or in n.wrapper: two BoolValues give a
 * BoolValue, any other pair is combined bit by bit as longs in the kind that common picks.
 */
package app.script.ops;

import app.message.Node2;
import app.message.value.BoolValue;
import app.ops.StackOp;
import app.ops.TypeMismatchException;

/** Bitwise (or boolean) exclusive or. */
public final class XorOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n), b = eval(right, n);
    if (a instanceof BoolValue && b instanceof BoolValue) {
      // True ^ true gives false, true ^ false gives true.
      n.wrapper = new BoolValue(((BoolValue) a).value ^ ((BoolValue) b).value);
      return;
    }
    int kind = common(a, b);
    // Doubles have no bits to combine, so DOUBLE throws with both operands.
    if (kind == DOUBLE) throw new TypeMismatchException(a, b);
    n.wrapper = number(kind, longOf(a) ^ longOf(b));
  }

  @Override
  public final String toString() {
    return left + "^" + right;
  }
}
