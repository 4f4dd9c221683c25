/*
 * Flips every bit of a whole number and keeps its kind, so int 5 gives int -6.
 */
package app.script.ops;

import app.message.Node2;

import app.ops.StackOp;
import app.ops.TypeMismatchException;

/** Bitwise complement of the left whole number. */
public final class ComplementOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n);
    // Checks that a is a number and yields its own kind.
    int kind = common(a, a);
    if (kind == DOUBLE) throw new TypeMismatchException(a, null);
    n.wrapper = number(kind, ~longOf(a));
  }

  @Override
  public final String toString() {
    return "~" + left;
  }
}
