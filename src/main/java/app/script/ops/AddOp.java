package app.script.ops;

import app.message.Node2;
import app.message.value.DoubleValue;
import app.message.value.JsonData;
import app.ops.StackOp;

/** Addition (or, with a string operand, concatenation) of left and right. */
public final class AddOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n), b = eval(right, n);
    if (a instanceof JsonData || b instanceof JsonData) {
      // A JsonData on either side makes the result text, so 2 + "x" concatenates instead of
      // adding.
      n.wrapper = new JsonData(text(a) + text(b));
      return;
    }
    int kind = common(a, b);
    n.wrapper = kind == DOUBLE ? new DoubleValue(doubleOf(a) + doubleOf(b)) : number(kind, longOf(a) + longOf(b));
  }

  /** A number's digits, else the value's text. */
  private static String text(Object v) {
    // Example: a DOUBLE 2 gives "2.0", a whole 2 gives "2".
    return rank(v) < 0 ? String.valueOf(v) : rank(v) == DOUBLE ? String.valueOf(doubleOf(v)) : String.valueOf(longOf(v));
  }

  @Override
  public final String toString() {
    return left + "+" + right;
  }
}
