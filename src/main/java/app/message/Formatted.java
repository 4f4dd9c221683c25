package app.message;

/** A thing stored in one of several formats (a format byte). */
public interface Formatted {
    /**
     * Tells which of the stored forms this value holds.
     */
    byte getFormat();
}
