package app.ui.script;

import app.action.Action;
import app.event.EventType;
import app.event.Layoutable;
import app.io.DataReader;
import app.io.DataWriter;
import app.io.FormatException;
import app.message.Dispatchable;
import app.message.Node2;
import app.ui.script.ItemData;
import app.serial.ExprCodec;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps event codes to action lists; events with no registered code are ignored.
 */
public final class Dispatcher implements Dispatchable, Action, ItemData {
  Hashtable handlers = new Hashtable();

  public static Dispatcher createCommand(char kind2, int kind, int code, Object payload) {
    ActionList list = new ActionList();
    list.add((Action) new Command(kind2, kind, code, payload));
    Dispatcher result = new Dispatcher();
    result.register(EventType.ACTIVATE, list);
    return result;
  }

  public static Dispatcher wrapCommand(Command command) {
    ActionList list = new ActionList();
    list.add(command);
    Dispatcher result = new Dispatcher();
    result.register(EventType.ACTIVATE, list);
    return result;
  }

  private void register(int eventType, ActionList list) {
    handlers.put(new Integer(eventType), list);
  }

  /**
   * Sets every handler's mode to zero so later runs skip the busy adjustment.
   */
  public final void reset() {
    Enumeration iterator = handlers.elements();

    while (iterator.hasMoreElements()) {
      ((ActionList) iterator.nextElement()).mode = 0;
    }

  }

  @Override
  public final void execute(Node2 event) {
    Object handler = handlers.get(new Integer(event.code));
    if (handler != null) ((Layoutable) handler).handleEvent(event);
  }

  @Override
  public final void read(DataReader stream) throws IOException {
    // Reading replaces all handlers; a duplicate code keeps only the last list read.
    handlers = new Hashtable();
    int count = stream.readInt();
    for (int i = 0; i < count; i++) {
      Integer seconds = new Integer(stream.readInt());
      ActionList handler = new ActionList();
      handler.read(stream);
      handlers.put(seconds, handler);
    }
  }

  @Override
  public final void write(DataWriter stream) throws IOException {
    stream.writeInt(handlers.size());
    Enumeration iterator = handlers.keys();

    while (iterator.hasMoreElements()) {
      Integer period = (Integer) iterator.nextElement();
      stream.writeInt(period);
      ActionList list = (ActionList) handlers.get(period);
      // Writes the same layout that ActionList.readState reads: mode, count, then actions.
      stream.writeByte(list.mode);
      stream.writeInt(list.actions.size());
      if (stream.version < 19) {
        for (int i = 0; i < list.actions.size(); i++) {
          Action action = (Action) list.actions.elementAt(i);

          // Streams below version 19 can hold only commands, so anything else stops the write.
          if (!(action instanceof Command)) {
            throw new FormatException("Не могу сохранить скрипт в протоколе ниже 19 версии!");
          }

          ((Command) action).write(stream);
        }
      } else {
        for (int i = 0; i < list.actions.size(); i++) {
          ExprCodec.writeTypedNode(stream, (Action) list.actions.elementAt(i));
        }
      }

    }
  }

  @Override
  public final String toString() {
    Enumeration iterator = handlers.keys();
    String result = "{\n";

    while (iterator.hasMoreElements()) {
      Integer period = (Integer) iterator.nextElement();
      result = result + "    " + EventType.describe(period) + handlers.get(period).toString();
    }

    return result + "}";
  }
}
