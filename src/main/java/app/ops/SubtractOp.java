/*
 * Evaluates two operand expressions on a shared Node2, reading each result from n.wrapper, and
 * replaces n.wrapper with their difference. The result class follows a fixed ranking: DoubleValue
 * over LongValue over the other three wrappers. Among those three, IntValue ranks over IntValue2
 * over InputEvent, and InputEvent contributes its flags field. Any other operand class, including
 * a null wrapper, ends in TypeMismatchException.
 */
package app.ops;

import app.message.Node2;
import app.message.value.DoubleValue;
import app.message.value.InputEvent;
import app.message.value.IntValue;
import app.message.value.IntValue2;
import app.message.value.LongValue;

/**
Subtraction of the right operand from the left operand.
*/
public final class SubtractOp extends StackOp {
  @Override
  public final void execute(Node2 n) {
    // Left is evaluated before right, and its value is kept in o because right.execute replaces
    // n.wrapper.
    left.execute(n);
    Object o = n.wrapper;
    right.execute(n);
    Object arg = n.wrapper;
    // An IntValue left keeps IntValue against IntValue, InputEvent and IntValue2. For example,
    // IntValue 7 minus InputEvent with flags 2 gives IntValue 5.
    if (o instanceof IntValue) {
      if (arg instanceof IntValue) {
        n.wrapper = new IntValue(((IntValue) o).value - ((IntValue) arg).value);
      }
      else if (arg instanceof InputEvent) {
        n.wrapper = new IntValue(((IntValue) o).value - ((InputEvent) arg).flags);
      }
      else if (arg instanceof IntValue2) {
        n.wrapper = new IntValue(((IntValue) o).value - ((IntValue2) arg).value);
      }
      else if (arg instanceof LongValue) {
        n.wrapper = new LongValue(((IntValue) o).value - ((LongValue) arg).value);
      }
      else if (arg instanceof DoubleValue) {
        // IntValue 7 minus DoubleValue 2.5 gives DoubleValue 4.5.
        n.wrapper = new DoubleValue(((IntValue) o).value - ((DoubleValue) arg).value);
      }
      else {
        throw new TypeMismatchException(o, arg);
      }
    }
    else if (o instanceof InputEvent) {
      // Two InputEvents give an InputEvent, so flags 5 minus flags 3 yields flags 2. Against
      // IntValue or IntValue2, the right operand's class wins.
      if (arg instanceof InputEvent) {
        n.wrapper = new InputEvent(((InputEvent) o).flags - ((InputEvent) arg).flags);
      }
      else if (arg instanceof IntValue) {
        n.wrapper = new IntValue(((InputEvent) o).flags - ((IntValue) arg).value);
      }
      else if (arg instanceof IntValue2) {
        n.wrapper = new IntValue2(((InputEvent) o).flags - ((IntValue2) arg).value);
      }
      else if (arg instanceof LongValue) {
        n.wrapper = new LongValue(((InputEvent) o).flags - ((LongValue) arg).value);
      }
      else if (arg instanceof DoubleValue) {
        n.wrapper = new DoubleValue(((InputEvent) o).flags - ((DoubleValue) arg).value);
      }
      else {
        throw new TypeMismatchException(o, arg);
      }
    }
    else if (o instanceof LongValue) {
      // A LongValue left yields LongValue against every right class except DoubleValue.
      if (arg instanceof LongValue) {
        n.wrapper = new LongValue(((LongValue) o).value - ((LongValue) arg).value);
      }
      else if (arg instanceof InputEvent) {
        n.wrapper = new LongValue(((LongValue) o).value - ((InputEvent) arg).flags);
      }
      else if (arg instanceof IntValue2) {
        n.wrapper = new LongValue(((LongValue) o).value - ((IntValue2) arg).value);
      }
      else if (arg instanceof IntValue) {
        n.wrapper = new LongValue(((LongValue) o).value - ((IntValue) arg).value);
      }
      else if (arg instanceof DoubleValue) {
        n.wrapper = new DoubleValue(((LongValue) o).value - ((DoubleValue) arg).value);
      }
      else {
        throw new TypeMismatchException(o, arg);
      }
    }
    else if (o instanceof IntValue2) {
      // IntValue2 keeps its class against InputEvent but yields IntValue against IntValue,
      // matching the mirrored IntValue-left branch.
      if (arg instanceof IntValue2) {
        n.wrapper = new IntValue2(((IntValue2) o).value - ((IntValue2) arg).value);
      }
      else if (arg instanceof InputEvent) {
        n.wrapper = new IntValue2(((IntValue2) o).value - ((InputEvent) arg).flags);
      }
      else if (arg instanceof IntValue) {
        n.wrapper = new IntValue(((IntValue2) o).value - ((IntValue) arg).value);
      }
      else if (arg instanceof LongValue) {
        n.wrapper = new LongValue(((IntValue2) o).value - ((LongValue) arg).value);
      }
      else if (arg instanceof DoubleValue) {
        n.wrapper = new DoubleValue(((IntValue2) o).value - ((DoubleValue) arg).value);
      }
      else {
        throw new TypeMismatchException(o, arg);
      }
    }
    else if (o instanceof DoubleValue) {
      // A DoubleValue left yields DoubleValue in every branch.
      if (arg instanceof DoubleValue) {
        n.wrapper = new DoubleValue(((DoubleValue) o).value - ((DoubleValue) arg).value);
      }
      else if (arg instanceof InputEvent) {
        n.wrapper = new DoubleValue(((DoubleValue) o).value - ((InputEvent) arg).flags);
      }
      else if (arg instanceof IntValue2) {
        n.wrapper = new DoubleValue(((DoubleValue) o).value - ((IntValue2) arg).value);
      }
      else if (arg instanceof IntValue) {
        n.wrapper = new DoubleValue(((DoubleValue) o).value - ((IntValue) arg).value);
      }
      else if (arg instanceof LongValue) {
        n.wrapper = new DoubleValue(((DoubleValue) o).value - ((LongValue) arg).value);
      }
      else {
        throw new TypeMismatchException(o, arg);
      }
    }
    else {
      // Reached when the left wrapper is none of the five classes, for example null.
      throw new TypeMismatchException(o, arg);
    }
  }

  @Override
  public final String toString() {
    // Operands print through their own toString with no parentheses added, so a right operand
    // printing as b-c gives a-b-c.
    return left+"-"+right;
  }
}
