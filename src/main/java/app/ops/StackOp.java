package app.ops;

import app.action.Action;
import app.action.ChainedAction;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.message.value.BoolValue;
import app.message.value.DoubleValue;
import app.message.value.InputEvent;
import app.message.value.IntValue;
import app.message.value.IntValue2;
import app.message.value.JsonData;
import app.message.value.LongValue;
import app.serial.ExprCodec;
import java.io.IOException;

/**
 * A script operator with a left and a right operand (unary ones use only left). The numeric kinds rank byte
 * (InputEvent) < short (IntValue2) < int (IntValue) < long (LongValue) < double (DoubleValue); a result takes the
 * higher kind of its operands.
 */
public abstract class StackOp implements ChainedAction {
  public Action left;
  /**
   * Unary operators ignore it, but read and write always handle two nodes.
   */
  public Action right;

  /**
   * The order matters, because rank comparisons and Math.max in common rely on BYTE < SHORT < INT
   * < LONG < DOUBLE.
   */
  protected static final int BYTE = 0, SHORT = 1, INT = 2, LONG = 3, DOUBLE = 4;

  @Override
  public void read(DataReader stream) throws IOException {
    left = ExprCodec.readNode(stream);
    right = ExprCodec.readNode(stream);
  }

  @Override
  public void write(DataWriter stream) throws IOException {
    ExprCodec.writeNode(stream, left);
    ExprCodec.writeNode(stream, right);
  }

  /** Runs an operand and returns the value it leaves in the event. */
  protected static Object eval(Action operand, Node2 n) {
    // The result travels through the shared wrapper slot, so read it right away, before the next
    // operand overwrites it.
    operand.execute(n);
    return n.wrapper;
  }

  /** The numeric kind of a value, or -1 when it is not a number. */
  protected static int rank(Object v) {
    if (v instanceof InputEvent) return BYTE;
    if (v instanceof IntValue2) return SHORT;
    if (v instanceof IntValue) return INT;
    if (v instanceof LongValue) return LONG;
    if (v instanceof DoubleValue) return DOUBLE;
    return -1;
  }

  protected static long longOf(Object v) {
    switch (rank(v)) {
      // The flags byte is signed, so 0xFF gives -1.
      case BYTE: return ((InputEvent) v).flags;
      case SHORT: return ((IntValue2) v).value;
      case INT: return ((IntValue) v).value;
      case LONG: return ((LongValue) v).value;
      // Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
      default: return (long) ((DoubleValue) v).value;
    }
  }

  protected static double doubleOf(Object v) {
    // Whole kinds widen through long, and a long beyond 2^53 may lose precision as a double.
    return v instanceof DoubleValue ? ((DoubleValue) v).value : longOf(v);
  }

  /** A value of the given kind holding n (narrowed as a Java cast does). */
  protected static Object number(int kind, long n) {
    switch (kind) {
      // Narrowing wraps rather than clamps: 300 as BYTE gives 44.
      case BYTE: return new InputEvent((int) n);
      case SHORT: return new IntValue2((int) n);
      case INT: return new IntValue((int) n);
      case LONG: return new LongValue(n);
      default: return new DoubleValue(n);
    }
  }

  /** The common kind of two numbers; throws when either is not a number. */
  protected static int common(Object a, Object b) {
    // Checks both before max, since a -1 rank would otherwise lose to any real kind.
    if (rank(a) < 0 || rank(b) < 0) throw new TypeMismatchException(a, b);
    return Math.max(rank(a), rank(b));
  }

  /** Whether two values are equal: numbers by value across kinds, booleans and strings by content, others by equals. */
  protected static boolean same(Object a, Object b) {
    // Numbers compare by value across kinds, so byte 1 equals double 1.0.
    if (rank(a) >= 0 && rank(b) >= 0) return compare(a, b) == 0;
    if (a instanceof BoolValue && b instanceof BoolValue) return ((BoolValue) a).value == ((BoolValue) b).value;
    // String.valueOf lets a null text be compared without throwing.
    if (a instanceof JsonData && b instanceof JsonData) return String.valueOf(((JsonData) a).text).equals(String.valueOf(((JsonData) b).text));
    // Mixed values, such as a number and a string, fall through to equals.
    return a == null ? b == null : a.equals(b);
  }

  /** Compares two numbers (-1, 0, 1); throws when either is not a number. */
  protected static int compare(Object a, Object b) {
    // Whole kinds compare as longs to keep full precision. Double.compare puts -0.0 below 0.0 and
    // treats NaN as equal to itself and above all.
    return common(a, b) == DOUBLE ? Double.compare(doubleOf(a), doubleOf(b)) : Long.compare(longOf(a), longOf(b));
  }
}
