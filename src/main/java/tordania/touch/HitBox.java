package tordania.touch;

import tordania.geometry.PointF;

/**
 * Axis-aligned rectangle stored as a center and a full size; it stays zero-sized at the origin
 * until setSize and setCenter are called.
 */
public final class HitBox {

    private PointF size = new PointF();
    private PointF center = new PointF();

    public final void setSize(float x, float y) {
        size.x = x;
        size.y = y;
    }

    public final void setCenter(float x, float y) {
        center.x = x;
        center.y = y;
    }

    /**
     * Checks to see if a point is in the defined bounds.
     * 
     * @param x
     *            x-coordinate
     * @param y
     *            y-coordinate
     * @return if in bounds true, else false
     */
    public final boolean contains(float x, float y) {
        // Strict comparisons, so a point exactly on an edge is outside; a zero or negative size
        // never contains anything.
        return x < center.x + (size.x / 2) && x > center.x - (size.x / 2)
                && y < center.y + (size.y / 2) && y > center.y - (size.y / 2);
    }
}
