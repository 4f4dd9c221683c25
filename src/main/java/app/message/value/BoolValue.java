/*
 * Holds one boolean as a script value that, like every SimpleValue, becomes the result when
 * executed; read and write move only this body as a single boolean.
 */
package app.message.value;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

/** A boolean value (NumberSerializer type 12, script literal id 6). */
public final class BoolValue extends SimpleValue {
    public boolean value;

    public BoolValue() {
    }

    public BoolValue(boolean value) {
        this.value = value;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        value = reader.readBoolean();
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.writeBoolean(value);
    }
}
