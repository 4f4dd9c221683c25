/*
 * Draws a 70 by 70 crosshair texture, with blending on and depth testing off, at the middle of the
 * viewport, and never claims a touch. show() adds the pulse effect and shrinks the sprite to 0.75
 * scale. hide() clears the effect and restores full scale. getPosition exposes the sprite's root
 * transform.
 */
package tordania.touch;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GameContext;
import tordania.geometry.Axis;
import tordania.effects.Effect;
import tordania.effects.LinearMover;
import tordania.graphics.mesh.Plane;
import tordania.scene.Camera;
import tordania.transform.EulerTransform;
import tordania.transform.Transform;

public final class Crosshair implements Widget {

    /** Texture identifier. */
    private int textureId = -1;

    /** Effect applied while the crosshair is shown. */
    private LinearMover pulse = new LinearMover(Axis.Z, 0.1f);

    /** Sprite that will draw the widget. */
    private Plane sprite;
    
    private float width = 70f;
    private float height = 70f;
    
    public Crosshair() {     
        textureId = GameContext.getTextureManager().registerMaterialName("crosshair");
        
        sprite = new Plane(width, height, 1f, 1f, false, false);
        sprite.getState().depthTest = false;
        sprite.getState().blend = true;
        sprite.getMaterial().setTexture(textureId);
    }

    @Override
    public final void update() {
        // Place the crosshair in the middle of the screen.
        int[] viewport = Camera.getViewport();

        // The viewport width and height are halved, so an 800 by 480 viewport puts the crosshair
        // at (400, 240). The Z and rotation arguments stay zero.
        sprite.addNode(new EulerTransform(viewport[2] / 2f,
                viewport[3] / 2f, 0f, 0f, 0f, 0f));
    }

    @Override
    public final void render(AndroidGL20 gl, Camera c) {
        sprite.render(gl, c, null);
    }

    @Override
    public final boolean touchDown(float x, float y) {
        // Always reports the touch as not handled, since the crosshair has no hit area.
        return false;
    }
    
    public final void show() {
        sprite.addEffect(pulse);
        sprite.getRootNode().setScale(0.75f);
    }
    
    public final void hide() {
        // The cast picks the Effect overload of addEffect for the null argument.
        sprite.addEffect((Effect) null);
        sprite.getRootNode().setScale(1f);
    }

    @Override
    public final boolean touchDragged(float x, float y) {
        return false;
    }

    @Override
    public final void dispose() {
        sprite.reset();
    }

    @Override
    public final void touchUp() {
        
    }
    
    public final Transform getPosition() {
        return sprite.getRootNode();
    }
}
