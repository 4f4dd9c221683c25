package app.protocol.variant;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;
import app.message.PropertyMap;
import app.message.data.InputEvent;
import app.ui.layout.Frame;

import java.io.IOException;

/**
 * Payload for VariantValue kind 2. flags and tag are kept on the owner.
 */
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
        InputEvent cMask = new InputEvent(dataReader.readByte());
        // The body format depends on the version: a Frame before version 45, a PropertyMap from 45
        // on.
        if (cMask.hasBody())
            if (dataReader.version < 45) {
                info = new app.ui.layout.Frame();
                info.readFrom(dataReader);
            } else {
                ext = new PropertyMap();
                ext.read(dataReader);
            }
        if (dataReader.version >= 41)
            revision = dataReader.readByte();
        if (dataReader.version >= 43 && cMask.hasLabel())
            label = dataReader.readString();
    }

    @Override
    public final void write(DataWriter kDataWriter)
            throws IOException {
        kDataWriter.writeByte(owner.flags);
        // Bit 0 marks info, and the tag goes in bits 2 and up. ext and label are never written, so
        // they do not survive a round trip.
        int shiftedTag = owner.tag << 2;
        int infoBit = null != info ? 1 : 0;
        int maskByte = shiftedTag | infoBit;
        kDataWriter.writeByte((byte) maskByte);
        if (info != null)
            info.writeTo(kDataWriter);
        // Three bytes of 34 stand where the reader, from version 41, takes revision.
        if (kDataWriter.version >= 41) {
            kDataWriter.writeByte(34);
            kDataWriter.writeByte(34);
            kDataWriter.writeByte(34);
        }
    }
}
