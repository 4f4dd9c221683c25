package tordania.touch;

import tordania.scene.Camera;

/**
 * Counts a touch as a tap when its total movement stays under maxMove and it lasts less than 500
 * ms.
 */
public final class TapGesture {

    // Storage variables.
    private long startTime = 0;
    private float moved = 0;
    private float lastX = 0;
    private float lastY = 0;

    // Configuration data.
    /** Maximum movement during touch event. */
    private float maxMove;
    /** Maximum duration of touch event. */
    private long maxDuration;

    /** Create motion detector with default parameters. */
    public TapGesture() {
        // viewport[3] is the screen height.
        this(Camera.getViewport()[3] * 0.10f);
    }

    /**
     * Create motion detector.
     *
     * @param maxMove movement threshold
     */
    public TapGesture(float maxMove) {
        this.maxMove = maxMove;
        this.maxDuration = 500;
    }

    /**
     * Start detecting motion.
     *
     * @param x x location
     * @param y y location
     */
    public final void start(float x, float y) {
        moved = 0;
        lastX = x;
        lastY = y;
        startTime = System.currentTimeMillis();
    }

    /** @return if tap event occurred */
    public final boolean isTap() {
        // The time is checked when isTap is called, so call it at release; a later call can return
        // false.
        return moved < maxMove
                && System.currentTimeMillis() - startTime < maxDuration;
    }

    /**
     * When touch position changed, call this method.
     *
     * @param x x location
     * @param y y location
     */
    public final void move(float x, float y) {
        // Movement is the Manhattan distance added up over all moves, so jitter back and forth
        // also counts toward the limit.
        moved += Math.abs(lastX - x) + Math.abs(lastY - y);
        lastX = x;
        lastY = y;
    }
}
