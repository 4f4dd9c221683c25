/*
 * Maps event codes to ActionLists and runs the list registered for an incoming event's code. Each
 * factory builds a dispatcher whose only entry is an ACTIVATE handler holding one Command; TabPane
 * builds its navigation hook this way. read replaces the whole map with count pairs of an integer
 * key and an ActionList. write emits the same layout by walking the map's keys, so entry order on
 * the stream follows Hashtable iteration, not insertion. reset zeroes every list's mode, so later
 * executions skip the busy-counter call.
 */
package app.ui.script;

import app.action.Action;
import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;
import app.message.Node2;
import app.ui.script.ItemData;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Dispatcher implements Dispatchable, Action, ItemData {
  Hashtable handlers = new Hashtable();

  public static Dispatcher createCommand(char kind2, int kind, int code, Object payload) {
    ActionList list = new ActionList();
    list.add(new Command(kind2, kind, code, payload));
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

  /**
   * Registering a second list under the same event type replaces the first, since Hashtable keys
   * are unique.
   */
  private void register(int eventType, ActionList list) {
    handlers.put(new Integer(eventType), list);
  }

  public final void reset() {
    Enumeration iterator = handlers.elements();

    while (iterator.hasMoreElements()) {
      ((ActionList) iterator.nextElement()).mode = 0;
    }

  }

  @Override
  public final void execute(Node2 event) {
    // An event whose code has no registered list is ignored without error.
    Object handler = handlers.get(new Integer(event.code));
    if (handler != null) ((Action) handler).execute(event);
  }

  @Override
  public final void read(DataReader stream) throws IOException {
    // A fresh table is created so that no entries from an earlier read survive.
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
      ((ActionList) handlers.get(period)).write(stream);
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
