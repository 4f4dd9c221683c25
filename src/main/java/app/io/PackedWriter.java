/*
 * Writes binary data through a DataOutputStream and keeps a running count of the bytes it sends.
 * It also offers a variable-length integer encoding and a one-byte end marker.
 */
package app.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PackedWriter {
    protected DataOutputStream out;
    
    public PackedWriter(OutputStream out) {
        this.out = new DataOutputStream(out);       
    }
    
    public final void flush() throws IOException {
        out.flush();       
    }
    
    public final void writeByte(int i) throws IOException {
        out.write(i);
        bytesWritten += 1;
    }
    
    /**
     * Each write method adds its own length after the underlying write returns, so a write that
     * throws is not counted.
     */
    private long bytesWritten = 0;

    public final void writeBytes(byte[] bb) throws IOException {
        out.write(bb);
        bytesWritten += bb.length;
    }
    
    public final synchronized void writeBytes(byte[] bb, int off, int len) throws IOException {
        out.write(bb, off, len);
        bytesWritten += len;
    }
    
    public final void writeEnd() throws IOException {
        out.write(0xFF);
        bytesWritten += 1;        
    }
    
    // values 0..249 take one byte, values below 65536 take a marker and a short, the rest a marker and an int
    public final void writeCompactInt(int value) throws IOException {        
        if (value >= 0) {
            if (value < 250) {
                // This maps 0..249 to -128..121, which keeps it clear of the marker bytes 126 and
                // 127; for example 200 is written as 72.
                writeByte(value - 128);
                return;
            }

            if (value < 65536) {
                writeByte(126);
                // The value is offset by 32768 to fit a signed short, so 300 is written as 126
                // followed by -32468, three bytes in all.
                out.writeShort(value - 32768);
                bytesWritten += 2;
                return;
            }
        }
        // Negative values and values from 65536 up land here and take five bytes.
        writeByte(127);
        out.writeInt(value);
        bytesWritten += 4;
    }        
}
