/*
 * Evaluates the left operand against the message and stores its boolean negation in n.wrapper.
 */
package app.script.ops;

import app.message.Node2;
import app.message.value.BoolValue;
import app.ops.StackOp;
import app.ops.TypeMismatchException;

/** Logical not of the left BoolValue. */
public final class NotOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n);
    // Only a BoolValue can be negated; any other value, null included, throws with no second
    // operand.
    if (!(a instanceof BoolValue)) throw new TypeMismatchException(a, null);
    n.wrapper = new BoolValue(!((BoolValue) a).value);
  }

  @Override
  public final String toString() {
    return "!" + left;
  }
}
