/*
 * Runs an ordered list of actions against one event and stores that list in two stream formats.
 * execute may first report its mode to the game controller's busy counter, then calls every stored
 * action in insertion order with the same event. read clears the list and refills it from the
 * stream: Command records for stream versions below 19, typed ExprCodec nodes otherwise. write
 * makes the same version choice, so reader and writer must agree on the version.
 */
package app.ui.script;

import app.action.Action;
import app.io.DataReader;
import app.io.DataWriter;
import app.io.FormatException;
import app.main.GameController;
import app.message.Node2;
import app.serial.ExprCodec;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class ActionList implements Action {
  final Hashtable table = new Hashtable();
  /**
   * Stored as a single byte; any positive value is passed to adjustBusy before the actions run,
   * while zero or negative values skip that call. Dispatcher.reset sets it to 0.
   */
  public byte mode = 1;
  Vector actions = new Vector();

  @Override
  public final void execute(Node2 event) {
    if (mode > 0) {
      GameController.instance.adjustBusy(mode);
    }

    for (int i = 0; i < actions.size(); i++) {
      ((Action) actions.elementAt(i)).execute(event);
    }
  }

  public final void add(Action action) {
    actions.addElement(action);
  }

  @Override
  public final void read(DataReader stream) throws IOException {
    // Clearing first keeps a repeated read from appending to actions left by an earlier one.
    actions.removeAllElements();
    mode = stream.readByte();
    int count = stream.readInt();

    if (stream.version < 19) {
      for (int i = 0; i < count; i++) {
        Command cmd = new Command();
        cmd.read(stream);
        add(cmd);
      }
    } else {
      for (int i = 0; i < count; i++)
        add(ExprCodec.readTypedNode(stream));
    }

  }

  /** Writes what read reads: mode, count, then the actions. */
  @Override
  public final void write(DataWriter stream) throws IOException {
    stream.writeByte(mode);
    stream.writeInt(actions.size());
    if (stream.version < 19) {
      for (int i = 0; i < actions.size(); i++) {
        Action action = (Action) actions.elementAt(i);

        // Streams below version 19 can hold only Command records, so any other action type aborts
        // with a FormatException, after mode, count and earlier commands have already been
        // written.
        if (!(action instanceof Command)) {
          throw new FormatException("Не могу сохранить скрипт в протоколе ниже 19 версии!");
        }

        ((Command) action).write(stream);
      }
    } else {
      for (int i = 0; i < actions.size(); i++) {
        ExprCodec.writeTypedNode(stream, (Action) actions.elementAt(i));
      }
    }
  }

  @Override
  public final String toString() {
    String result = "{\n";

    for (int i = 0; i < actions.size(); i++) {
      result = result + "        " + actions.elementAt(i).toString() + '\n';
    }

    return result + "    }\n";
  }

}
