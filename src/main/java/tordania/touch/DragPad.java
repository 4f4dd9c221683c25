/*
 * Turns finger drags inside a 500 by 500 screen region, placed at a corner or the center, into
 * accumulated X and Y deltas. Callers read and reset these with takeDeltaX and takeDeltaY. The pad
 * draws nothing. update must place the bounds before touchDown can hit-test against them.
 */
package tordania.touch;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.geometry.Vector3;
import tordania.scene.Camera;
import tordania.scene.PerspectiveCamera;

public final class DragPad implements Widget {

    private float deltaX = 0f;
    private float deltaY = 0f;

    private float lastX;
    private float lastY;

    /** Was the pad touched this frame? */
    private boolean pressed = false;

    /** Width in pixels. */
    private float width = 500f;

    /** Height in pixels. */
    private float height = 500f;

    /** Alignment of this widget on the screen. */
    private Alignment anchor;

    /** Collision detection for this pad. */
    private HitBox bounds;
    
    /** Vector from the camera target to the eye. */
    private Vector3 direction;

    public DragPad(PerspectiveCamera c, Alignment anchor) {
        this.anchor = anchor;

        bounds = new HitBox();
        bounds.setSize(width, height);
    
        direction = new Vector3();
        direction.set(Vector3.subtract(c.eye, c.target));
    }

    @Override
    public final void update() {
        // Perform the correct offset depending upon position.
        float centerX = 0;
        float centerY = 0;
        
        int[] viewport = Camera.getViewport();

        // No margin is added, so the pad sits flush against its corner. For example, LowerRight on
        // a 1280-wide viewport centers at (1030, 250).
        switch (anchor) {
        case Center:
            centerX = viewport[2] / 2f;
            centerY = viewport[3] / 2f;
            break;
        case UpperLeft:
            centerX = width / 2f;
            centerY = viewport[3] - height / 2f;
            break;
        case UpperRight:
            centerX = viewport[2] - width / 2f;
            centerY = viewport[3] - height / 2f;
            break;
        case LowerLeft:
            centerX = width / 2f;
            centerY = height / 2f;
            break;
        case LowerRight:
            centerX = viewport[2] - width / 2f;
            centerY = height / 2f;
            break;
        default:
            break;
        }

        // Center the bounds on the computed position.
        bounds.setCenter(centerX, centerY);
    }

    @Override
    public final void render(AndroidGL20 gl, Camera c) {
    }

    @Override
    public final boolean touchDown(float x, float y) {
        pressed = bounds.contains(x, y);
        // The last position is recorded only for a press inside the pad, so drag deltas are
        // measured from that press point.
        if (pressed) {
            lastX = x;
            lastY = y;
        }
        return pressed;
    }

    public final float takeDeltaX() {
        // Reads and clears the value in one call, so each bit of movement is reported once.
        // takeDeltaY works the same way for Y.
        final float temp = deltaX;
        deltaX = 0f;
        return temp;
    }

    @Override
    public final boolean touchDragged(float x, float y) {
        // Each delta is the last position minus the current one, so a drag from x=300 to x=310
        // adds -10. Moves keep adding up until they are taken.
        deltaX += lastX - x;
        lastX = x;
        
        deltaY += lastY - y;
        lastY = y;
        
        return false;
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final void touchUp() {
        // Releasing the touch discards any deltas that have not been taken yet.
        deltaX = 0f;
        deltaY = 0f;
    }

    public final float takeDeltaY() {
        final float temp = deltaY;
        deltaY = 0f;
        return temp;
    }
}
