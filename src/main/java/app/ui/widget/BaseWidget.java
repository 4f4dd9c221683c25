/*
 * Adds visible and enabled flags to a menu base and stores them after the base fields. enabled is
 * in the stream only from version 49; older streams leave it at its current value, true by
 * default.
 */
package app.ui.widget;

import app.io.DataReader;
import app.io.DataWriter;
import app.ui.menu.MenuBase;

import java.io.IOException;

public class BaseWidget extends MenuBase {
  public boolean visible = true;
  public boolean enabled = true;

  @Override
  public void read(DataReader stream) throws IOException {
    super.read(stream);

    visible = stream.readBoolean();

    if (stream.version >= 49)
      enabled = stream.readBoolean();

  }

  @Override
  public void write(DataWriter stream) throws IOException {
    super.write(stream);

    stream.writeBoolean(visible);

    if (stream.version >= 49)
      stream.writeBoolean(enabled);

  }

}
