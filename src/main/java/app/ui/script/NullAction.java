/*
 * Marks an event by storing itself in event.wrapper; WhileAction treats that marker as a signal to
 * stop looping. Its stream form is empty.
 */
package app.ui.script;

import app.action.Action;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;

public final class NullAction implements Action {
  @Override
  public final void execute(Node2 event) {
    event.wrapper = this;
  }

  @Override
  public final void read(DataReader stream) {
  }

  @Override
  public final void write(DataWriter stream) {
  }

}
