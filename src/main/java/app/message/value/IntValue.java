/*
 * Holds one int, read and written as exactly the four bytes handled by readInt and writeInt.
 */
package app.message.value;

import app.io.DataReader;
import app.io.DataWriter;

import java.io.IOException;

/**
 * Int value; NumberSerializer writes it as type 1 and reads types 1 and 29 as it.
 */
public final class IntValue extends SimpleValue {
    public int value;

    public IntValue() {
        value = 0;
    }

    public IntValue(int i) {
        value = i;
    }

    @Override
    public final void read(DataReader dataReader)
            throws IOException {
        value = dataReader.readInt();
    }

    @Override
    public final void write(DataWriter kDataWriter)
            throws IOException {
        kDataWriter.writeInt(value);
    }

    @Override
    public final boolean equals(Object compareObject) {
        // Equality needs the exact same class and the same value, and hashCode returns that value,
        // so equal objects hash alike.
        if (compareObject == null || getClass() != compareObject.getClass())
            return false;
        return ((IntValue) compareObject).value == value;
    }

    @Override
    public final int hashCode() {
        return value;
    }

    @Override
    public final String toString() {
        // Prints the value after the prefix tm, for example tm42.
        return (new StringBuilder()).append("tm").append(value).toString();
    }
}
