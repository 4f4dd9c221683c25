package app.serial;

/** A stopwatch in milliseconds. */
public final class SampleBuffer {
    private long start = System.currentTimeMillis();

    /** Starts counting again from now. */
    public void reset() {
        start = System.currentTimeMillis();
    }

    /** Milliseconds since the last reset. */
    public long elapsed() {
        return System.currentTimeMillis() - start;
    }

    /** Milliseconds since the last reset or delta, and starts counting again. */
    public int delta() {
        long now = System.currentTimeMillis();
        // The int cast wraps once the gap passes 2^31 ms, about 24.8 days.
        int d = (int) (now - start);
        start = now;
        return d;
    }
}
