package app.message;

import java.io.IOException;

/** A resource that loads itself from a named file. */
public interface Messenger {
    /**
     * Throws IOException when the file cannot be read, and ResourceManager then marks the name
     * missing.
     */
    void loadResource(String path) throws IOException;
}
