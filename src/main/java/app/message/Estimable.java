package app.message;

/** A cached thing that can tell about how many bytes it takes. */
public interface Estimable {
    /**
     * An approximate byte count that ResourceManager sums against its cache budget.
     */
    long estimateSize();
}
