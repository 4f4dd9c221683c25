/*
 * Reads and writes the byte layout for VariantValue kind 2: the owner's flags, a mask byte holding
 * the tag, then an optional body, a revision byte from version 41 and an optional label from
 * version 43. The body is a Frame before version 45 and a PropertyMap from then on, so only one of
 * info and ext is used for a given stream version.
 */
package app.protocol.variant;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;
import app.message.PropertyMap;
import app.message.value.InputEvent;
import app.ui.layout.Frame;

import java.io.IOException;

public final class VariantPayload implements Dispatchable {
    VariantValue owner;
    public Frame info;
    public PropertyMap ext;
    public byte revision;
    public String label;

    public VariantPayload(VariantValue kVariantValue) {
        owner = null;
        info = null;
        ext = null;
        revision = 0;
        label = null;
        owner = kVariantValue;
    }

    @Override
    public final void read(DataReader dataReader)
            throws IOException {
        owner.flags = dataReader.readByte();
        byte rawMask = dataReader.readByte();
        InputEvent cMask = new InputEvent(rawMask);
        // Masking with 0xFF keeps a mask byte whose top bit is set positive before the shift, so
        // mask 0x83 gives tag 32, not a negative value.
        owner.tag = (byte) ((rawMask & 0xFF) >> 2);
        if (cMask.isVisible())
            if (dataReader.version < 45) {
                info = new app.ui.layout.Frame();
                info.read(dataReader);
            } else {
                ext = new PropertyMap();
                ext.read(dataReader);
            }
        if (dataReader.version >= 41)
            revision = dataReader.readByte();
        if (dataReader.version >= 43 && cMask.isClipOverflow())
            label = dataReader.readString();
    }

    @Override
    public final void write(DataWriter kDataWriter)
            throws IOException {
        kDataWriter.writeByte(owner.flags);
        // Bit 0 marks the body (info before version 45, ext from 45), bit 1 the label, and the tag
        // goes in bits 2 and up, as read() takes them.
        int shiftedTag = owner.tag << 2;
        // Only the body field for the writer's version counts, so info is ignored from version 45
        // on and ext is ignored before it. At version 45, with ext and a label set and tag 5, the
        // mask is 20 | 1 | 2 = 23.
        int infoBit = null != (kDataWriter.version < 45 ? info : ext) ? 1 : 0;
        int labelBit = kDataWriter.version >= 43 && label != null ? 2 : 0;
        int maskByte = shiftedTag | infoBit | labelBit;
        kDataWriter.writeByte((byte) maskByte);
        if (infoBit != 0) {
            if (kDataWriter.version < 45)
                info.write(kDataWriter);
            else
                ext.write(kDataWriter);
        }
        if (kDataWriter.version >= 41)
            kDataWriter.writeByte(revision);
        if (labelBit != 0)
            kDataWriter.writeString(label);
    }
}
