/*
 * Short-circuit and: a false left yields false without running right, so any effect right would
 * have on the event never happens; otherwise the result is right's boolean.
 */
package app.script.ops;

import app.message.Node2;
import app.message.value.BoolValue;
import app.ops.StackOp;
import app.ops.TypeMismatchException;

/** Logical and of two BoolValues; right runs only when left is true. */
public final class ConditionalAndOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n);
    // A non-boolean left throws before right is considered.
    if (!(a instanceof BoolValue)) throw new TypeMismatchException(a, null);
    if (!((BoolValue) a).value) {
      n.wrapper = new BoolValue(false);
      return;
    }
    Object b = eval(right, n);
    if (!(b instanceof BoolValue)) throw new TypeMismatchException(a, b);
    n.wrapper = new BoolValue(((BoolValue) b).value);
  }

  @Override
  public final String toString() {
    return left + "&&" + right;
  }
}
