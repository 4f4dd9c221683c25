/*
 * Reads and writes the byte layout for VariantValue kinds 0 and 1: a flags byte, a mask byte
 * carrying the tag and a record flag, an optional VariantRecord, then mode and level. The flags
 * and tag live on the owning VariantValue, so a header needs its owner set before read or write.
 */
package app.protocol.variant;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;
import app.message.value.InputEvent;
import app.ui.layout.Frame;

import java.io.IOException;

public final class VariantHeader implements Dispatchable {
    public byte mode;
    public byte level;
    public VariantRecord record;
    VariantValue owner;

    public VariantHeader(VariantValue kVariantValue) {
        mode = 0;
        level = 0;
        record = null;
        owner = null;
        owner = kVariantValue;
    }

    @Override
    public final void read(DataReader dataReader)
            throws IOException {
        owner.flags = dataReader.readByte();
        InputEvent cMask = new InputEvent(dataReader.readByte());
        if (cMask.isVisible()) {
            new Frame();
        }
        if (cMask.isClipOverflow()) {
            record = new VariantRecord(dataReader);
        }
        owner.tag = cMask.flags;
        // The tag is the mask's upper six bits: mask 14 (0x0E) gives tag 3, with the record bit
        // also set.
        owner.tag = (byte) ((owner.tag & 0xFF) >>> 2);
        // mode and level exist only from version 41.
        if (dataReader.version >= 41) {
            mode = dataReader.readByte();
            level = dataReader.readByte();
        }
    }

    @Override
    public final void write(DataWriter kDataWriter)
            throws IOException {
        kDataWriter.writeByte(owner.flags);
        // Tags above 63 lose their high bits in the byte cast. Tag 3 with a record writes (3 << 2)
        // | 2 = 14.
        byte shiftedTag = (byte) (owner.tag << 2);
        byte recordBit = 0;
        if (record != null)
            recordBit = 2;
        byte maskByte = (byte) (shiftedTag | recordBit);
        kDataWriter.writeByte(maskByte);
        if (record != null)
            record.write(kDataWriter);
        if (kDataWriter.version >= 41) {
            kDataWriter.writeByte(mode);
            kDataWriter.writeByte(level);
        }
    }
}
