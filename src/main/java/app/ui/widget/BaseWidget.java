package app.ui.widget;

import app.io.DataReader;
import app.io.DataWriter;
import app.ui.menu.MenuBase;

import java.io.IOException;

public class BaseWidget extends MenuBase {
  public boolean visible = true;
  public boolean enabled = true;

  @Override
  public void readState(DataReader stream) throws IOException {
    super.readState(stream);

    visible = stream.readBoolean();

    // The enabled flag exists only in streams of version 49 or later; older data keeps the default
    // true.
    if (stream.version >= 49)
      enabled = stream.readBoolean();

  }

  @Override
  public void writeState(DataWriter stream) throws IOException {
    super.writeState(stream);

    stream.writeBoolean(visible);

    if (stream.version >= 49)
      stream.writeBoolean(enabled);

  }

}
