package tordania.touch;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GameContext;
import tordania.geometry.Axis;
import tordania.graphics.mesh.Plane;
import tordania.scene.Camera;
import tordania.transform.PointRotationY;

/**
 * Screen-anchored textured button; x and y are the sprite size, not a position.
 */
public final class Button2 implements Widget {

    /** Was the widget touched? */
    private boolean pressed = false;

    /** Texture identifier. */
    private int textureId = -1;

    /** Width in pixels. */
    private float x;

    /** Height in pixels. */
    private float y;

    /** Horizontal pixel offset from below selected origin. */
    private float marginX;

    /** Vertical pixel offset from below selected origin. */
    private float marginY;

    /** Alignment of this widget on the screen. */
    private Alignment anchor;

    /** Sprite that will draw the widget. */
    private Plane sprite;

    /** Region of the screen that the button is active. */
    private HitBox bounds;

    public Button2(float x, float y, float margin, Alignment anchor) {
        this.x = x;
        this.y = y;
        // The horizontal margin is fixed at 10 pixels; the margin argument only sets the vertical
        // offset.
        this.marginX = 10f;
        this.marginY = margin;
        this.anchor = anchor;
        
        textureId = GameContext.getTextureManager().registerMaterialName("topor");
        
        sprite = new Plane(this.x, this.y, 1f, 1f, false, false);
        sprite.getState().depthTest = false;
        sprite.getState().blend = true;
        sprite.getMaterial().setTexture(textureId);

        bounds = new HitBox();
        // Only the size is set here; the center stays at the origin until update runs, so touches
        // before the first update are tested against the origin.
        bounds.setSize(x, y);
    }

    @Override
    public final void update() {
        // Perform the correct offset depending upon position.
        // viewport[2] is the screen width, viewport[3] the screen height.
        int[] viewport = Camera.getViewport();

        // Each anchor places the sprite center half a size in from the chosen screen corner, then
        // shifts it by the margins. For example, UpperRight on an 800x480 viewport with a 100x50
        // button and margins 10 gives (740, 445).
        switch (anchor) {
        case Center:
            // Center adds the margins rather than subtracting them, so the button sits up and to
            // the right of the screen middle.
            sprite.addNode(new PointRotationY(viewport[2]
                    / 2f + marginX, viewport[3]
                    / 2f + marginY, 0, 0));
            break;
        case UpperLeft:
            sprite.addNode(new PointRotationY(x / 2 + marginX,
                    viewport[3] - y / 2
                            - marginY, 0, 0));
            break;
        case UpperRight:
            sprite.addNode(new PointRotationY(viewport[2]
                    - x / 2 - marginX,
                    viewport[3] - y / 2
                            - marginY,
                    0, 0));
            break;
        case LowerLeft:
            sprite.addNode(new PointRotationY(x / 2
                    + marginX, y / 2 + marginY, 0, 0));
            break;
        case LowerRight:
            sprite.addNode(new PointRotationY(viewport[2]
                    - x / 2 - marginX, y / 2 + marginY, 0,
                    0));
            break;
        default:
            break;
        }

        // Center the bounds on the sprite (same as drawing)
        bounds.setCenter(sprite.getRootNode().getPosition(Axis.X), sprite
                .getRootNode().getPosition(Axis.Y));
    }
    
    public final void setTexture(int i) {
        sprite.getMaterial().setTexture(i);
    }

    @Override
    public final void render(AndroidGL20 gl, Camera c) {
        sprite.render(gl, c, null);
    }

    @Override
    public final boolean touchDown(float x, float y) {
        pressed = bounds.contains(x, y);
        return pressed;
    }

    public final boolean isPressed() {
        return pressed;
    }
    
    @Override
    public final boolean touchDragged(float x, float y) {
        // Any drag marks the button pressed, even when the touch started outside the bounds.
        pressed = true;
        return false;
    }

    @Override
    public final void dispose() {
        sprite.reset();
    }

    @Override
    public final void touchUp() {
        pressed = false;
    }
}
