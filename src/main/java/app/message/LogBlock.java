/*
 * Serializes one LogEntry as five strings followed by a level byte. read builds a new entry each
 * time, and write and toString use whatever entry is currently held.
 */
package app.message;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

public final class LogBlock implements Dispatchable {

    LogEntry entry;


    @Override
    public final void read(DataReader dataInput) throws IOException {

        // A new entry is created on every read, so earlier entries are replaced rather than
        // merged.
        LogEntry logentry = entry = new LogEntry(this);
        logentry.objectName = dataInput.readString();
        logentry.objectValue = dataInput.readString();
        logentry.exceptionValue = dataInput.readString();
        logentry.exception = dataInput.readString();
        logentry.comment = dataInput.readString();
        logentry.level = dataInput.readByte();
    }


    @Override
    public final void write(DataWriter dataOutput) throws IOException {

        // write needs entry set, for example by a prior read; with entry null this dereference
        // throws NullPointerException.
        LogEntry logentry = entry;
        dataOutput.writeString(logentry.objectName);
        dataOutput.writeString(logentry.objectValue);
        dataOutput.writeString(logentry.exceptionValue);
        dataOutput.writeString(logentry.exception);
        dataOutput.writeString(logentry.comment);
        // Field order matches read exactly.
        dataOutput.writeByte(logentry.level);
    }


    @Override
    public final String toString() {

        return ((entry.toString()));
    }
}
