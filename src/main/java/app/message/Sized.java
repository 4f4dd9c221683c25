package app.message;

/** A thing with a size: x is its width, y its height (a Point holds them). */
public interface Sized {
    /**
     * The width, held as the x of a Point.
     */
    int getX();

    int getY();
}
