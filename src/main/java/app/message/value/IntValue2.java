/*
 * Holds one short as a script value and reads or writes it in the reader's short form.
 */
package app.message.value;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

/** A short value (script literal id 3). */
public final class IntValue2 extends SimpleValue {
    public short value;

    public IntValue2() {
    }

    /**
     * The cast keeps the low 16 bits, so 70000 becomes 4464.
     */
    public IntValue2(int value) {
        this.value = (short) value;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        value = reader.readShort();
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.writeShort(value);
    }
}
