/*
 * Holds one double as a script value and serializes it through its raw long bits, so negative zero
 * and the infinities round-trip exactly.
 */
package app.message.value;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

/** A double value (script literal id 5), written as its 8 IEEE bytes. */
public final class DoubleValue extends SimpleValue {
    public double value;

    public DoubleValue() {
    }

    public DoubleValue(double value) {
        this.value = value;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        // Reads the same eight-byte long form that write produces and rebuilds the double from
        // those bits.
        value = Double.longBitsToDouble(reader.readLong());
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.writeLong(Double.doubleToLongBits(value));
    }
}
