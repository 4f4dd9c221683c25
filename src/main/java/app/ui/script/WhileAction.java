/*
 * Runs a loop built from four optional actions that share one event: init runs once, followed by
 * condition, body and increment. A condition passes only while event.wrapper is a BoolValue
 * holding true. After each body run, a NullAction in event.wrapper ends the loop at once and skips
 * the increment. Without a body nothing runs, not even init.
 */
package app.ui.script;

import app.action.Action;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.message.value.BoolValue;
import app.serial.ExprCodec;

import java.io.IOException;

public final class WhileAction implements Action {
  public Action init;
  public Action condition;
  public Action increment;
  public Action body;

  @Override
  public final void execute(Node2 event) {
    if (body != null) {
      if (init != null) {
        init.execute(event);
      }

      if (increment != null) {
        if (condition != null) {
          condition.execute(event);
          Action resultNode = (Action) event.wrapper;

          while (resultNode instanceof BoolValue && ((BoolValue) resultNode).value) {
            body.execute(event);
            if (event.wrapper instanceof NullAction) return;
            increment.execute(event);
            condition.execute(event);
            resultNode = (Action) event.wrapper;
          }
        } else {
          // With an increment but no condition, this loop ends only when the body leaves a
          // NullAction or an exception escapes.
          while (true) {
            body.execute(event);
            if (event.wrapper instanceof NullAction) return;
            increment.execute(event);
          }
        }
      } else {
        // Without an increment, the condition is checked before each body run. If there is no
        // condition either, the body runs at least once and repeats until it leaves a NullAction.
        Action resultNode;

        if (condition != null) {
          do {
            condition.execute(event);
            resultNode = (Action) event.wrapper;
            if (!(resultNode instanceof BoolValue) || !((BoolValue) resultNode).value) return;
            body.execute(event);
          } while (!(event.wrapper instanceof NullAction));

          return;
        }

        do {
          body.execute(event);
        } while (!(event.wrapper instanceof NullAction));
      }

    }
  }

  @Override
  public final void read(DataReader stream) throws IOException {
    init = ExprCodec.readNode(stream);
    condition = ExprCodec.readNode(stream);
    increment = ExprCodec.readNode(stream);
    body = ExprCodec.readNode(stream);
  }

  @Override
  public final void write(DataWriter stream) throws IOException {
    ExprCodec.writeNode(stream, init);
    ExprCodec.writeNode(stream, condition);
    ExprCodec.writeNode(stream, increment);
    ExprCodec.writeNode(stream, body);
  }

}
