package tordania.touch;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.geometry.Axis;
import tordania.geometry.Vector3;
import tordania.graphics.mesh.Plane;
import tordania.scene.Camera;
import tordania.texture2.Material;
import tordania.transform.PointRotationY;

/**
 * Marker pushed toward the screen edge in the direction from the camera target to a world target,
 * shown only when the two are far apart.
 */
public final class TargetFollower implements Widget {

    /** Width in pixels. */
    private float baseX;

    /** Height in pixels. */
    private float baseY;

    /** Width of the projected display. */
    private float screenWidth;

    /** Height of the projected display. */
    private float screenHeight;
    
    /** World position being tracked. */
    private Vector3 target;
    
    private float zoom = 1f;
    
    private float toleranceX = 3f;
    private float toleranceY = 5f;

    // Behavior modifiers.
    /** Was the widget touched this frame? */
    private boolean touched = false;

    /** Did the widget get tapped this frame? */
    private boolean tapped = false;
    
    /** Camera whose target is compared against. */
    private Camera world;

    /** Sprite that will draw the widget. */
    private Plane sprite;

    /** Region of the screen that the button is active. */
    private HitBox bounds;

    /** Tap detection for this widget. */
    private TapGesture tap;

    public TargetFollower(float baseX, float baseY, Material texMat, Camera wComp) {
        this.baseX = baseX;
        this.baseY = baseY;
        
        world = wComp;

        sprite = new Plane(this.baseX, this.baseY, 1f, 1f, false, false);
        sprite.getState().depthTest = false;
        sprite.getState().blend = true;
        sprite.getMaterial().loadTexture(texMat);
        
        // Starting position only; every render overwrites X and Y.
        sprite.addNode(new PointRotationY(400f, 616f, 0, 0));

        bounds = new HitBox();
        bounds.setSize(baseX, baseY);

        // The tap movement limit equals the sprite width.
        tap = new TapGesture(baseX);
    }

    @Override
    public final void update() {
        // Store the screen size: viewport[2] is the width, viewport[3] the height.
        int[] viewport = Camera.getViewport();
        screenWidth = viewport[2];
        screenHeight = viewport[3];
    }

    public final void setZoom(float z) {
        this.zoom = z;
    }

    @Override
    public final void render(AndroidGL20 gl, Camera c) {
        // Compared in the XZ plane; world Z maps to screen Y. setTarget must be called before the
        // first render, or target is null.
        float adjTargetX = Math.abs(world.target.x - target.x);
        float adjTargetY = Math.abs(world.target.z - target.z);
        
        Vector3 distPos = new Vector3(
        target.x - world.target.x,
            0,
        target.z - world.target.z);
        
        // When the target equals the camera target this normalizes a zero vector; the marker is
        // hidden in that case anyway.
        distPos.normalize();
        
        // Hide the marker while the target is close to the camera target.
        if (adjTargetX < (toleranceX * zoom) && adjTargetY < (toleranceY * zoom)) {
            sprite.getMaterial().setVisible(false);
        } else {
            sprite.getMaterial().setVisible(true);
        }
        
        // A unit x direction of 1 on an 800-wide screen with baseX 100 gives 400 + 330 = 730.
        // Positive world Z moves the marker down the screen, which is why Y is subtracted.
        final float newX = (screenWidth * 0.5f) + distPos.x * ((screenWidth * 0.5f) - baseX * 0.7f);
        final float newY = (screenHeight * 0.5f) - (distPos.z * ((screenHeight * 0.8f) - baseY)) * 0.5f;

        sprite.getRootNode().setPosition(Axis.X, newX);
        sprite.getRootNode().setPosition(Axis.Y, newY);

        // Center the bounds on the sprite (same as drawing)
        bounds.setCenter(newX, newY);
        
        sprite.render(gl, c, null);
    }
    
    public final void setTarget(Vector3 t) {
        this.target = t;
    }

    @Override
    public final boolean touchDown(float x, float y) {
        // A hidden marker never takes touches. Visibility comes from the previous render.
        if (!sprite.getMaterial().isVisible()) {
            return false;
        }
        
        touched = bounds.contains(x, y);
        if (touched) {
            tap.start(x, y);
        }
        return touched;
    }

    public final boolean consumeTap() {
        final boolean temp = tapped;
        tapped = false;
        return temp;
    }

    @Override
    public final boolean touchDragged(float x, float y) {
        if (touched) {
            tap.move(x, y);
        }
        return false;
    }

    @Override
    public final void dispose() {
        sprite.reset();
    }

    public final void setTolerance(float x, float y) {
        this.toleranceX = x;
        this.toleranceY = y;
    }

    @Override
    public final void touchUp() {
        // Overwritten on every release, even one that started elsewhere; the stale tap state may
        // then report a tap. Use consumeTap to read it once.
        tapped = tap.isTap();
        touched = false;
    }
}
