/*
 * Yields true when StackOp.same holds, so int 3 equals double 3.0 and strings compare by content.
 */
package app.script.ops;

import app.message.Node2;
import app.message.value.BoolValue;
import app.ops.StackOp;

/** Equality test, giving a BoolValue. */
public final class EqualOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n), b = eval(right, n);
    n.wrapper = new BoolValue(same(a, b));
  }

  @Override
  public final String toString() {
    return left + "==" + right;
  }
}
