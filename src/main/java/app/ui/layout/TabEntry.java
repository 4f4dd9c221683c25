/*
 * One tab of a TabbedPanel: an optional AnimatedSprite hint plus a content widget, both filled
 * from the stream as soon as the tab is constructed. The hint is written behind a boolean presence
 * flag and read back only when the flag is true, so a missing hint stays null. The content always
 * follows through NumberSerializer.
 */
package app.ui.layout;

import app.chat.AnimatedSprite;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;
import app.message.NumberSerializer;
import app.serial2.Widget;

import java.io.IOException;

final class TabEntry implements Dispatchable {

    public TabEntry(DataReader reader) throws IOException {
        this.read(reader);
    }

    AnimatedSprite hint;
    Widget content;

    @Override
    public final void read(DataReader reader) throws IOException {
        if (reader.readBoolean()) {
            this.hint = new AnimatedSprite();
            this.hint.read(reader);
        }

        // The content comes after the hint, matching the order in write.
        this.content = (Widget) NumberSerializer.readValue(reader);
    }

    @Override
    public final void write(DataWriter writer) throws IOException {
        if (this.hint != null) {
            writer.writeBoolean(true);
            this.hint.write(writer);
        } else {
            writer.writeBoolean(false);
        }

        NumberSerializer.writeValue(writer, this.content);
    }
}
