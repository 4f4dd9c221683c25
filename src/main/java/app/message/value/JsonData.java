/*
 * Holds one string as a script value and moves it through the reader's and writer's string form.
 */
package app.message.value;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

/** A string value (NumberSerializer type 8, script literal id 7). */
public final class JsonData extends SimpleValue {
    public String text;

    public JsonData() {
    }

    public JsonData(String text) {
        this.text = text;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        text = reader.readString();
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.writeString(text);
    }

    /**
     * Returns the bare text, which AddOp uses for string operands when it concatenates.
     */
    @Override
    public String toString() {
        return text;
    }
}
