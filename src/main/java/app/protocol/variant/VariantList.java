/*
 * Holds an optional array of VariantValues that all share the item type given at construction. Up
 * to version 43 the stream carries every item in order. Later versions carry a count of present
 * items and a bit mask, so null slots cost no bytes and stay null after reading. A list made by
 * the no-arg constructor has item type -1, and its VariantValues read and write nothing.
 */
package app.protocol.variant;

import app.io.DataReader;
import app.io.DataWriter;
import app.io.FormatException;
import app.message.Dispatchable;

import java.io.IOException;

public final class VariantList implements Dispatchable {
    public boolean enabled;
    public VariantValue[] items;
    private byte itemType;

    public VariantList(byte typeByte) {
        enabled = true;
        items = null;
        itemType = -1;
        itemType = typeByte;
    }

    public VariantList() {
        this((byte) -1);
        enabled = true;
        items = null;
    }

    @Override
    public final void read(DataReader dataReader) throws IOException {
        {
            enabled = dataReader.readBoolean();
            short nItems = dataReader.readShort();
            // A count of zero or less reads nothing more and leaves items as they were.
            if (nItems > 0) {
                items = new VariantValue[nItems];
                if (dataReader.version <= 43) {
                    for (short i = 0; i < nItems; i++)
                        items[i] = new VariantValue(itemType, dataReader);

                    return;
                }
                short stored = dataReader.readShort();
                if (stored > 0) {
                    // Bit mask telling which items are present in the stream
                    byte maskLength = dataReader.readByte();
                    if (maskLength < 0)
                        throw new FormatException((new StringBuilder()).append("VariantList mask length=").append(maskLength).toString());
                    byte mask[] = new byte[maskLength];
                    for (byte j = 0; j < maskLength; j++)
                        mask[j] = dataReader.readByte();

                    // Item i is present when bit i % 8 of mask byte i / 8 is set, and the loop
                    // stops once the stored number of items has been read. For items [A, null, B]
                    // the mask is 5, so slots 0 and 2 are read and slot 1 stays null.
                    for (short i = 0; i < nItems && stored > 0; i++) {
                        boolean present = false;
                        if (i < mask.length * 8)
                            present = (mask[i / 8] & (byte) (int) Math.pow(2D, i % 8)) != 0;
                        if (present) {
                            items[i] = new VariantValue(itemType, dataReader);
                            stored--;
                        }
                    }

                }
            }
        }
    }

    @Override
    public final void write(DataWriter kDataWriter)
            throws IOException {
        kDataWriter.writeBoolean(enabled);
        // Up to version 43 every item is written (all must be non-null); later versions write the
        // count of present items and a bit mask, as read() takes them.
        if (items == null)
            kDataWriter.writeShort((short) 0);
        else {
            kDataWriter.writeShort((short) items.length);
            if (kDataWriter.version > 43) {
                short stored = 0;
                // One mask byte covers eight items, rounded up, so three items need (3 + 7) / 8 =
                // 1 byte.
                byte mask[] = new byte[(items.length + 7) / 8];
                for (short i = 0; i < items.length; i++)
                    if (items[i] != null) {
                        mask[i / 8] |= (byte) (1 << (i % 8));
                        stored++;
                    }
                kDataWriter.writeShort(stored);
                // With no present items the mask is left out, matching read(), which reads it only
                // when the stored count is positive.
                if (stored == 0)
                    return;
                kDataWriter.writeByte(mask.length);
                for (byte j = 0; j < mask.length; j++)
                    kDataWriter.writeByte(mask[j]);
            }
            for (short i = 0; i < items.length; i++)
                if (items[i] != null || kDataWriter.version <= 43)
                    items[i].write(kDataWriter);

        }
    }

    @Override
    public final String toString() {
        return "CLASS{66}";
    }
}
