package app.script.ops;

import app.message.Node2;

import app.ops.StackOp;
import app.ops.TypeMismatchException;

/** Signed right shift of the left operand by the right operand (script id 24). */
public final class SignedShiftOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n), b = eval(right, n);
    int kind = common(a, b);
    // Only the left operand is checked for a double.
    if (rank(a) == DOUBLE) throw new TypeMismatchException(a, b);
    // The sign is kept (-8 >> 1 is -4); an int shift uses the low 5 bits of the count.
    long v = rank(a) == LONG ? longOf(a) >> longOf(b) : (int) longOf(a) >> (int) longOf(b);
    n.wrapper = number(kind, v);
  }

  @Override
  public final String toString() {
    return left + ">>" + right;
  }
}
