/*
 * Wraps one of two byte layouts chosen by kind: kinds 0 and 1 use a VariantHeader and kind 2 a
 * VariantPayload. Both parts write the flags and tag back onto this object while reading. For any
 * other kind neither part exists, and read and write touch no bytes, which is how the -1 item type
 * of an untyped VariantList behaves.
 */
package app.protocol.variant;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;

import java.io.IOException;

public final class VariantValue implements Dispatchable {
    public byte kind;
    public VariantHeader header;
    public VariantPayload payload;
    public byte tag;
    public byte flags;

    /**
     * Read and write dispatch on kind and expect the part created here, so kind and the part it
     * needs must stay in step.
     */
    public VariantValue(byte typeByte) {
        kind = -1;
        header = null;
        payload = null;
        kind = typeByte;
        switch (typeByte) {
            case 0: // '\0'
                header = new VariantHeader(this);
                break;

            case 1: // '\001'
                header = new VariantHeader(this);
                break;

            case 2: // '\002'
                payload = new VariantPayload(this);
                break;
        }
    }

    public VariantValue(byte flagsValue, byte extra) {
        this((byte) 0);
        if (payload != null)
            payload.info = null;
        flags = flagsValue;
    }

    @Override
    public final void read(DataReader dataReader)
            throws IOException {
        switch (kind) {
            case 0: // '\0'
                header.read(dataReader);
                break;

            case 1: // '\001'
                header.read(dataReader);
                break;

            case 2: // '\002'
                payload.read(dataReader);
                break;
        }
    }

    @Override
    public final void write(DataWriter kDataWriter)
            throws IOException {
        switch (kind) {
            case 0: // '\0'
                header.write(kDataWriter);
                break;

            case 1: // '\001'
                header.write(kDataWriter);
                break;

            case 2: // '\002'
                payload.write(kDataWriter);
                break;
        }
    }

    @Override
    public final String toString() {
        return "CLASS{62}";
    }

    /**
     * Builds the value for the given kind and fills it from the stream at once. VariantList and
     * VariantRecord read their values this way.
     */
    public VariantValue(byte typeByte, DataReader dataReader)
            throws IOException {
        this(typeByte);
        read(dataReader);
    }
}
