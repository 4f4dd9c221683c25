/*
 * Holds one long as a script value, which is the long kind in StackOp's ranking, and reads or
 * writes it in the reader's long form.
 */
package app.message.value;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

/** A long value (script literal id 4). */
public final class LongValue extends SimpleValue {
    public long value;

    public LongValue() {
    }

    public LongValue(long value) {
        this.value = value;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        value = reader.readLong();
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.writeLong(value);
    }
}
