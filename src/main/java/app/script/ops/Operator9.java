package app.script.ops;

import app.message.Node2;
import app.message.value.BoolValue;
import app.message.value.JsonData;
import app.ops.StackOp;

/** Equality test, giving a BoolValue. */
public final class Operator9 extends StackOp {
  @Override
  public final void execute(Node2 n) {
    Object a = eval(left, n), b = eval(right, n);
    boolean same;
    if (rank(a) >= 0 && rank(b) >= 0) same = compare(a, b) == 0;
    else if (a instanceof BoolValue && b instanceof BoolValue) same = ((BoolValue) a).value == ((BoolValue) b).value;
    else if (a instanceof JsonData && b instanceof JsonData) same = String.valueOf(((JsonData) a).text).equals(String.valueOf(((JsonData) b).text));
    else same = a == null ? b == null : a.equals(b);
    n.wrapper = new BoolValue(same);
  }

  @Override
  public final String toString() {
    return left + "==" + right;
  }
}
