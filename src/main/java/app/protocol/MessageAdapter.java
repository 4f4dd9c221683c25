package app.protocol;

import app.io.CountingInput;
import app.io.PackedWriter;
import java.io.IOException;

/** One channel of a Connection: it reads the frames sent to its id and may push frames of its own. */
public interface MessageAdapter {
    byte getAdapterId();

    /**
     * Supplies the owning connection and the id that this channel's frames carry.
     */
    void attach(Connection connection, byte adapterId);

    boolean readFrame(CountingInput input) throws IOException;

    boolean accepts(PackedWriter output) throws IOException;
}
