package app.message;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

/** A value that reads and writes its own body (the type byte is NumberSerializer's). */
public interface Dispatchable {
    /**
     * Reads only the body, so the type byte must already have been consumed.
     */
    void read(DataReader reader) throws IOException;

    /**
     * Writes the same fields, in the same order, that read consumes.
     */
    void write(DataWriter writer) throws IOException;
}
