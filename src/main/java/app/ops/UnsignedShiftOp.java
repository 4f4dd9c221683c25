/*
 * Evaluates two operand expressions on a shared Node2 and replaces n.wrapper with the left value
 * shifted right, without sign extension, by the right value. LongValue and DoubleValue distances
 * are cast to int first, so DoubleValue 2.9 shifts by 2. The result class follows the same ranking
 * as SubtractOp. A DoubleValue left operand has no branch and, like a null or unknown class,
 * raises TypeMismatchException.
 */
package app.ops;

import app.message.Node2;
import app.message.value.DoubleValue;
import app.message.value.InputEvent;
import app.message.value.IntValue;
import app.message.value.IntValue2;
import app.message.value.LongValue;

/**
Unsigned right shift of the left operand by the right operand.
*/
public final class UnsignedShiftOp extends StackOp {
  /**
   * Left is evaluated before right, and its result is saved before right.execute overwrites
   * n.wrapper. Swapping these calls would shift the wrong operand.
   */
  @Override
  public final void execute(Node2 n) {
    left.execute(n);
    Object o = n.wrapper;
    right.execute(n);
    Object arg = n.wrapper;
    if (o instanceof IntValue) {
      // Java masks the distance to its low five bits for an int left value and to six bits for a
      // long one. Shifting by the left's full width therefore leaves it unchanged rather than
      // zero.
      if (arg instanceof IntValue) {
        n.wrapper = new IntValue(((IntValue) o).value >>> ((IntValue) arg).value);
      }
      else if (arg instanceof InputEvent) {
        n.wrapper = new IntValue(((IntValue) o).value >>> ((InputEvent) arg).flags);
      }
      else if (arg instanceof IntValue2) {
        n.wrapper = new IntValue(((IntValue) o).value >>> ((IntValue2) arg).value);
      }
      else if (arg instanceof LongValue) {
        // The shift is computed before wrapping, so the LongValue holds the left field shifted at
        // that field's own width.
        n.wrapper = new LongValue(((IntValue) o).value >>> (int) ((LongValue) arg).value);
      }
      else if (arg instanceof DoubleValue) {
        // The DoubleValue here holds a whole number: IntValue 16 shifted by DoubleValue 2.9
        // becomes DoubleValue 4.0.
        n.wrapper = new DoubleValue(((IntValue) o).value >>> (int) ((DoubleValue) arg).value);
      }
      else {
        throw new TypeMismatchException(o, arg);
      }
    }
    else if (o instanceof InputEvent) {
      if (arg instanceof InputEvent) {
        // Two InputEvents keep InputEvent; otherwise the right operand's class wins, as in
        // subtraction.
        n.wrapper = new InputEvent(((InputEvent) o).flags >>> ((InputEvent) arg).flags);
      }
      else if (arg instanceof IntValue) {
        n.wrapper = new IntValue(((InputEvent) o).flags >>> ((IntValue) arg).value);
      }
      else if (arg instanceof IntValue2) {
        n.wrapper = new IntValue2(((InputEvent) o).flags >>> ((IntValue2) arg).value);
      }
      else if (arg instanceof LongValue) {
        n.wrapper = new LongValue(((InputEvent) o).flags >>> (int) ((LongValue) arg).value);
      }
      else if (arg instanceof DoubleValue) {
        n.wrapper = new DoubleValue(((InputEvent) o).flags >>> (int) ((DoubleValue) arg).value);
      }
      else {
        throw new TypeMismatchException(o, arg);
      }
    }
    else if (o instanceof LongValue) {
      if (arg instanceof LongValue) {
        // The distance is cast to int before the shift masks it further.
        n.wrapper = new LongValue(((LongValue) o).value >>> (int) ((LongValue) arg).value);
      }
      else if (arg instanceof InputEvent) {
        n.wrapper = new LongValue(((LongValue) o).value >>> ((InputEvent) arg).flags);
      }
      else if (arg instanceof IntValue2) {
        n.wrapper = new LongValue(((LongValue) o).value >>> ((IntValue2) arg).value);
      }
      else if (arg instanceof IntValue) {
        n.wrapper = new LongValue(((LongValue) o).value >>> ((IntValue) arg).value);
      }
      else if (arg instanceof DoubleValue) {
        n.wrapper = new DoubleValue(((LongValue) o).value >>> (int) ((DoubleValue) arg).value);
      }
      else {
        throw new TypeMismatchException(o, arg);
      }
    }
    else if (o instanceof IntValue2) {
      if (arg instanceof IntValue2) {
        // IntValue2 keeps its class against IntValue2 and InputEvent, but an IntValue distance
        // yields IntValue.
        n.wrapper = new IntValue2(((IntValue2) o).value >>> ((IntValue2) arg).value);
      }
      else if (arg instanceof InputEvent) {
        n.wrapper = new IntValue2(((IntValue2) o).value >>> ((InputEvent) arg).flags);
      }
      else if (arg instanceof IntValue) {
        n.wrapper = new IntValue(((IntValue2) o).value >>> ((IntValue) arg).value);
      }
      else if (arg instanceof LongValue) {
        n.wrapper = new LongValue(((IntValue2) o).value >>> (int) ((LongValue) arg).value);
      }
      else if (arg instanceof DoubleValue) {
        n.wrapper = new DoubleValue(((IntValue2) o).value >>> (int) ((DoubleValue) arg).value);
      }
      else {
        throw new TypeMismatchException(o, arg);
      }
    }
    else {
      // Covers DoubleValue and null left values as well as unknown classes.
      throw new TypeMismatchException(o, arg);
    }
  }

  @Override
  public final String toString() {
    // Prints the operands around >>> with no parentheses added.
    return left+">>>"+right;
  }
}
