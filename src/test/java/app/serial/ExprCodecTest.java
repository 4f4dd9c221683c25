/*
 * Builds scripts from actions, writes them with ExprCodec.writeTypedNode behind a dispatcher
 * header, and decodes them with readTypedNode. It then runs them against a MemoryCache whose
 * variables are numbered from 901. Commands of kind 'l' set a variable or, with no value, stand
 * for its value. Ops take left and right operands. Results are read back by sending a Node2 to the
 * cache. The tests cover a while loop with an if, numeric promotion, joining text with a number,
 * and the exception on mismatched operand types.
 */
package app.serial;

import static org.junit.Assert.assertEquals;

import app.action.Action;
import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.message.value.BoolValue;
import app.message.value.DoubleValue;
import app.message.value.InputEvent;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.message.value.LongValue;
import app.ops.StackOp;
import app.ops.SubtractOp;
import app.ops.TypeMismatchException;
import app.ops.UnsignedShiftOp;
import app.script.ops.AddOp;
import app.script.ops.LessOp;
import app.script.ops.LeftShiftOp;
import app.script.ops.SignedShiftOp;
import app.script.ops.DivideOp;
import app.script.ops.EqualOp;
import app.store.MemoryCache;
import app.ui.script.Command;
import app.ui.script.IfAction;
import app.ui.script.WhileAction;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class ExprCodecTest {
  /**
   * VARS is the cache's kind, which every command and read names; the rest are variable names
   * inside it.
   */
  static final int VARS = 900, X = 901, Y = 902, Z = 903, W = 904, Q = 905;

  static Command set(int name, Action value) {
    return new Command('l', VARS, name, value);
  }

  /**
   * Used as an operand, a command with a null value yields the variable's current value.
   */
  static Command get(int name) {
    return new Command('l', VARS, name, null);
  }

  static <T extends StackOp> T op(T op, Action left, Action right) {
    op.left = left;
    op.right = right;
    return op;
  }

  /** A Dispatcher running the given actions on ACTIVATE, as the server sends it; decoded by ExprCodec. */
  static Action script(Action... actions) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataWriter w = new DataWriter(out, (byte) 55);
    // The header byte, then one event entry for ACTIVATE followed by a zero byte, ahead of the
    // action count and the actions.
    w.writeByte(3 << 3 | 7);
    w.writeInt(1);
    w.writeInt(EventType.ACTIVATE);
    w.writeByte(0);
    w.writeInt(actions.length);
    for (Action a : actions) ExprCodec.writeTypedNode(w, a);
    return ExprCodec.readTypedNode(new DataReader(new ByteArrayInputStream(out.toByteArray()), (byte) 55));
  }

  @Test
  public void commandWithWhileAndIfRuns() throws IOException {
    WhileAction loop = new WhileAction();
    loop.condition = op(new LessOp(), get(X), new IntValue(5));
    loop.body = set(X, op(new AddOp(), get(X), new IntValue(1)));
    IfAction test = new IfAction();
    test.condition = op(new EqualOp(), get(X), new IntValue(5));
    test.thenAction = set(Y, op(new LeftShiftOp(), new IntValue(1), new IntValue(4)));
    test.elseAction = set(Y, new IntValue(-1));

    MemoryCache vars = new MemoryCache(VARS);
    // X starts at 0 and is incremented while below 5, so it ends at 5; the if then takes its then
    // branch and sets Y to 1 << 4 = 16.
    script(set(X, new IntValue(0)), loop, test).execute(new Node2(vars, 0, EventType.ACTIVATE, null));

    assertEquals(5, value(vars, X));
    assertEquals(16, value(vars, Y));
  }

  @Test
  public void arithmeticAndShiftsPromoteLikeJava() throws IOException {
    MemoryCache vars = new MemoryCache(VARS);
    // For Z, the int -16 >>> 28 is 0xFFFFFFF0 >>> 28 = 15, and 15 minus the long 1 is the long 14.
    // For W, -16 >> 2 = -4, with the InputEvent as the shift count. For Q, 7 / 2.0 is the double
    // 3.5.
    script(set(Z, op(new SubtractOp(), op(new UnsignedShiftOp(), new IntValue(-16), new IntValue(28)), new LongValue(1))),
        set(W, op(new SignedShiftOp(), new IntValue(-16), new InputEvent(2))),
        set(Q, op(new DivideOp(), new IntValue(7), new DoubleValue(2))))
        .execute(new Node2(vars, 0, EventType.ACTIVATE, null));

    assertEquals(14L, ((LongValue) read(vars, Z)).value);
    assertEquals(-4, value(vars, W));
    assertEquals(3.5, ((DoubleValue) read(vars, Q)).value, 0.0);
  }

  @Test
  public void aTextAndANumberJoin() throws IOException {
    MemoryCache vars = new MemoryCache(VARS);
    script(set(X, op(new AddOp(), new JsonData("ab"), new IntValue(1)))).execute(new Node2(vars, 0, EventType.ACTIVATE, null));

    assertEquals("ab1", ((JsonData) read(vars, X)).text);
  }

  @Test(expected = TypeMismatchException.class)
  public void typeMismatchThrows() {
    // A boolean minus an int has no numeric result, so execute throws TypeMismatchException.
    op(new SubtractOp(), new BoolValue(true), new IntValue(1)).execute(new Node2());
  }

  static Object read(MemoryCache vars, int name) {
    // A Node2 with no payload asks the cache for the variable, and the cache answers in wrapper.
    Node2 n = new Node2(VARS, name, null);
    vars.handleEvent(n);
    return n.wrapper;
  }

  static int value(MemoryCache vars, int name) {
    return ((IntValue) read(vars, name)).value;
  }
}
