/*
 * Holds one signed byte, used either as a script number of the byte kind or as six packed flags,
 * and reads or writes it as a single byte.
 */
package app.message.value;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

/** A byte value (script literal id 2); also used as a byte of flags (bits 0-5). */
public final class InputEvent extends SimpleValue {
    public byte flags;

    public InputEvent() {
    }

    /**
     * The cast keeps only the low 8 bits, so 0x1FF becomes -1.
     */
    public InputEvent(int flags) {
        this.flags = (byte) flags;
    }

    /**
     * Packs b0 to b5 into bits 0 to 5; for example, b0 and b2 true give 1 | 4 = 5.
     */
    public InputEvent(boolean b0, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5) {
        flags = (byte) ((b0 ? 1 : 0) | (b1 ? 2 : 0) | (b2 ? 4 : 0) | (b3 ? 8 : 0) | (b4 ? 0x10 : 0) | (b5 ? 0x20 : 0));
    }

    public boolean isVisible() {
        return (flags & 1) != 0;
    }

    public boolean isClipOverflow() {
        return (flags & 2) != 0;
    }

    public boolean isPrimary() {
        return (flags & 4) != 0;
    }

    public boolean isSecondary() {
        return (flags & 8) != 0;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        flags = reader.readByte();
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.writeByte(flags);
    }
}
