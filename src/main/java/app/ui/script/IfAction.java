/*
 * Evaluates a condition action, then runs either the then-branch or the else-branch on the same
 * event. The condition's result is read from event.wrapper. Only a BoolValue holding true selects
 * thenAction; any other value, including null, selects elseAction. With no condition, neither
 * branch runs. The three parts are stored as consecutive untyped nodes in the order condition,
 * then, else.
 */
package app.ui.script;

import app.action.Action;
import app.action.ChainedAction;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.message.value.BoolValue;
import app.serial.ExprCodec;

import java.io.IOException;

public final class IfAction implements ChainedAction {
  public Action condition;
  public Action thenAction;
  public Action elseAction;

  @Override
  public final void execute(Node2 event) {
    if (condition != null) {
      condition.execute(event);
      if (event.wrapper instanceof BoolValue && ((BoolValue) event.wrapper).value) {
        if (thenAction != null) {
          thenAction.execute(event);
        }
      } else if (elseAction != null) {
        elseAction.execute(event);
      }
    }
  }

  @Override
  public final void read(DataReader stream) throws IOException {
    condition = ExprCodec.readNode(stream);
    thenAction = ExprCodec.readNode(stream);
    elseAction = ExprCodec.readNode(stream);
  }

  @Override
  public final void write(DataWriter stream) throws IOException {
    ExprCodec.writeNode(stream, condition);
    ExprCodec.writeNode(stream, thenAction);
    ExprCodec.writeNode(stream, elseAction);
  }

}
