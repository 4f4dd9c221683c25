package app.transport;

import app.io.CountingInput;
import app.io.PackedWriter;

/** The byte stream under a Connection (a socket): its two ends, while connected. */
public abstract class Transport {
    /**
     * Both ends are for use only while isConnected is true.
     */
    public CountingInput input;
    public PackedWriter output;

    public abstract boolean isConnected();

    public abstract void disconnect();
}
