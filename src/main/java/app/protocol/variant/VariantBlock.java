/*
 * Groups an enabled flag, four VariantLists and a min and max range, read and written in the same
 * field order.
 */
package app.protocol.variant;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;

import java.io.IOException;

public final class VariantBlock implements Dispatchable {
    /**
     * The lists are fixed at item types 0, 1, 2 and 2, so each one reads its items as
     * VariantValues of that kind. The array reference is final.
     */
    public final VariantList[] blocks = {
            new VariantList((byte) 0), new VariantList((byte) 1), new VariantList((byte) 2), new VariantList((byte) 2)
    };
    public boolean enabled;
    public int minValue;
    public int maxValue;

    public VariantBlock() {
        super();
        enabled = true;
    }

    @Override
    public final void read(DataReader dataReader)
            throws IOException {
        enabled = dataReader.readBoolean();
        for (int i = 0; i < 4; i++)
            blocks[i].read(dataReader);

        // Min and max exist only from version 42; for older streams a new block keeps them at 0
        // and the writer leaves them out.
        if (dataReader.version >= 42) {
            minValue = dataReader.readInt();
            maxValue = dataReader.readInt();
        }
    }

    @Override
    public final void write(DataWriter writer)
            throws IOException {
        writer.writeBoolean(enabled);
        for (int i = 0; i < 4; i++)
            blocks[i].write(writer);

        if (writer.version >= 42) {
            writer.writeInt(minValue);
            writer.writeInt(maxValue);
        }
    }

    @Override
    public final String toString() {
        return "CLASS{35}";
    }
}
