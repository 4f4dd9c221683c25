/*
 * Negates a number and keeps its kind; byte -128 negates to 128 as a long and narrows back to
 * -128.
 */
package app.script.ops;

import app.message.Node2;
import app.message.value.DoubleValue;
import app.ops.StackOp;

/** Negation of the left number. */
public final class NegateOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n);
    int kind = common(a, a);
    n.wrapper = kind == DOUBLE ? new DoubleValue(-doubleOf(a)) : number(kind, -longOf(a));
  }

  @Override
  public final String toString() {
    return "-" + left;
  }
}
