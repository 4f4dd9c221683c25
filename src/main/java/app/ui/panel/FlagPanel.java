package app.ui.panel;

import app.io.DataReader;
import app.io.DataWriter;
import app.serial2.Widget;
import app.text.style.AppContext;
import app.text.style.StandardFormat;

import java.io.IOException;

/**
 * A panel with no height whose width is a stored byte value. The value is only read and
 * written for data version 17 and later.
 */
public final class FlagPanel extends Widget {

    /**
     * @serial
     */
    byte flags = 0xf;

    public FlagPanel() {
        this(StandardFormat.standard1);
    }

    public FlagPanel(AppContext context) {
        super(context);
    }

    @Override
    public final void setHeight(int padding) {
    }

    @Override
    public final int getHeight() {
        return 0;
    }

    @Override
    public final void setWidth(int value) {
    }

    @Override
    public final int getWidth() {
        // The stored byte is the width, so widths above 127 cannot be kept; the default 0xf gives
        // 15.
        return flags;
    }

    @Override
    public final void read(DataReader reader) throws IOException {
        // Older data has no byte here, so the field keeps its default; the version check must
        // match the one in writeData or the stream gets out of step.
        if (reader.version >= 17) {
            flags = reader.readByte();
        }
    }

    @Override
    public final void write(DataWriter writer) throws IOException {
        if (writer.version >= 17) {
            writer.writeByte(flags);
        }
    }

    @Override
    public final String toString() {
        return "CLASS{39}";
    }
}
