/*
 * Converts any number to a long, truncating doubles toward zero so that 2.9 gives 2; non-numbers
 * throw TypeMismatchException.
 */
package app.script.ops;

import app.message.Node2;

import app.ops.StackOp;

/** Conversion of the left number to long. */
public final class LongCastOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n);
    common(a, a);
    n.wrapper = number(LONG, longOf(a));
  }

  @Override
  public final String toString() {
    return "(long)" + left;
  }
}
