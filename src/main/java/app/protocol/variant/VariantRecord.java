/*
 * Holds a short index, a kind byte, a start and an end int and one kind 0 VariantValue, read and
 * written in that order.
 */
package app.protocol.variant;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;

import java.io.IOException;

public final class VariantRecord implements Dispatchable {
    public short index;
    public byte kind;
    public int start;
    public int end;
    public VariantValue value;

    public VariantRecord() {
        super();
    }

    @Override
    public final void read(DataReader dataReader)
            throws IOException {
        index = dataReader.readShort();
        kind = dataReader.readByte();
        start = dataReader.readInt();
        end = dataReader.readInt();
        // The value is always built as kind 0, so its bytes follow the VariantHeader layout
        // whatever the kind field holds.
        value = new VariantValue((byte) 0, dataReader);
    }

    @Override
    public final void write(DataWriter kDataWriter)
            throws IOException {
        kDataWriter.writeShort(index);
        kDataWriter.writeByte(kind);
        kDataWriter.writeInt(start);
        kDataWriter.writeInt(end);
        // The value must be set before writing, because the no-arg constructor leaves it null.
        value.write(kDataWriter);
    }

    @Override
    public final String toString() {
        return "CLASS{53}";
    }

    public VariantRecord(DataReader dataReader)
            throws IOException {
        this();
        read(dataReader);
    }
}
