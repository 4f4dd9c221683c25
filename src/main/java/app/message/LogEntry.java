/*
 * Holds one log record and renders it as a multi-line text block headed by its severity level.
 */
package app.message;

import java.util.Date;

final class LogEntry {

    String objectName;
    String objectValue;
    String exceptionValue;

    String exception;
    String comment;

    byte level;

    /**
     * Back reference to the LogBlock that created and serializes this entry.
     */
    final LogBlock owner;

    public LogEntry(LogBlock b) {

        owner = b;
    }


    @Override
    public final String toString() {

        String s;
        // Levels 1, 2 and 3 get their own headers; any other value, including 0, falls to the
        // default.
        switch (level) {
        case 1:
            s = "ERR--|\n";
            break;
        case 2:
            s = "MSG--|\n";
            break;
        case 3:
            s = "WRN--|\n";
            break;
        default:
            s = "???--|\n";
            break;
        }
        // The timestamp is taken when toString runs, not when the entry was read.
        s += ("     | Date      >>> " + new Date() + '\n');
        s += ("     | Object    >>> " + objectName + "   >>>   " + objectValue + '\n');
        s += ("     | Exception >>> " + exception + "   >>>   " + exceptionValue + '\n');
        return s + ("     | Comment   >>> " + comment + '\n');
    }
}
