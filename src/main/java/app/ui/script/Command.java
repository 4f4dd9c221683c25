/*
 * A scripted message that, when executed, picks a receiver from its kind2 letter and sends itself
 * to that receiver as an event. The letter is case-insensitive: l/L targets the executing event's
 * parent, g/G, s/S and t/T pick one of three static Node2 references, and any other letter throws.
 * If the payload is itself a chained action, it is evaluated first and its result from
 * event.wrapper is sent instead. The original payload is restored afterwards, even on failure.
 */
package app.ui.script;

import app.action.Action;
import app.action.ChainedAction;
import app.event.EventType;
import app.event.Layoutable;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;

import java.io.IOException;

public final class Command extends Node2 implements ChainedAction {
  char kind2;

  public Command() {
  }

  public Command(char kind, int kindId, int code, Object payload) {
    super(kindId, code, payload);
    kind2 = kind;
  }

  @Override
  public final void execute(Node2 event) {
    Layoutable target;
    if (kind2 != 'l' && kind2 != 'L') {
      if (kind2 != 'g' && kind2 != 'G') {
        if (kind2 != 's' && kind2 != 'S') {
          if (kind2 != 't' && kind2 != 'T')
            throw new RuntimeException("Не знаю кому отправить сообщение id=" + kind2);
          else
            target = Node2.cachedRef;
        } else
          target = Node2.sharedOffset;
      } else
        target = Node2.sharedRef;
    } else
      // Отправляем родителю
      target = event.parent;

    Object streamed = payload;
    try {
      if (payload instanceof ChainedAction) {
        // Если payload — выражение, вычисляем его перед отправкой
        ((Action) payload).execute(event);
        payload = event.wrapper;
      }

      // Once the receiver has handled the command, the command's own wrapper is copied into
      // event.wrapper as the result seen by the caller.
      target.handleEvent(this);
      event.wrapper = wrapper;
    } finally {
      // Восстанавливаем исходный payload
      payload = streamed;
    }
  }

  @Override
  public final void read(DataReader stream) throws IOException {
    super.read(stream);
    // kind2 follows the Node2 fields in the stream, and write keeps the same order.
    kind2 = stream.readChar();
  }

  @Override
  public final void write(DataWriter stream) throws IOException {
    super.write(stream);
    stream.writeChar(kind2);
  }

  @Override
  public final String toString() {
    String result = kind2 + "." + EventType.describe(kind) + "." + EventType.describe(code) + "(";
    if (payload != null) result = result + payload.toString();
    return result + ")";
  }

}
