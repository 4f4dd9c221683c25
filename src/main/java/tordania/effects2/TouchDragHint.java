/*
 * Shows an on-screen drag hint made of a font plate and an arrow plate, drawn with an orthographic
 * camera in screen pixels. showAt places both at a touch point and starts a grow effect on the
 * arrow from 0.1 to full size. Once that effect stops being active, the arrow switches to its
 * green texture. moveTo follows the finger, and render draws while active. Touch y is flipped
 * against the screen height captured in showAt, so showAt must come before moveTo.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.effects.Effect;
import tordania.effects.ValueInterpolator;
import tordania.graphics.mesh.Plane;
import tordania.light.Light;
import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.scene.Camera;
import tordania.scene.OrthoCamera;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.shape.HitTest;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

public final class TouchDragHint implements Scene
{
	/**
	 * Font, arrow and green-arrow texture ids, registered by the first instance and shared by all.
	 */
	private static int[] textureIds = null;
	private boolean active = false;
	private int lastState = -1;
	private int screenHeight = 0;
	private Plane fontSprite;
	private Plane arrowSprite;
	private OrthoCamera viewport;

	public TouchDragHint()
	{
		if (textureIds == null)
		{
			textureIds = new int[3];
			textureIds[0] = GameContext.getTextureManager().registerMaterialName("touchdragfont");
			textureIds[1] = GameContext.getTextureManager().registerMaterialName("touchdragarrows");
			textureIds[2] = GameContext.getTextureManager().registerMaterialName("touchdragarrowsgreen");
		}
		// The side is 45% of the smaller viewport dimension, capped at 250: 800x480 gives 216 and
		// 1920x1080 gives 250.
		float size = Math.min(Camera.getViewport()[2]*.45f, Camera.getViewport()[3]*.45f);
		size = Math.min(size, 250);
		fontSprite = new Plane(size, size, 1f, 1f, false, false);
		fontSprite.getState().depthTest = false;
		fontSprite.getState().cullFace = true;
		fontSprite.addNode(new PointRotationY(0, 0, 0, 0));
		fontSprite.getMaterial().setTexture(textureIds[0]);
		fontSprite.getMaterial().setName("TouchArrowsFont");

		arrowSprite = new Plane(size, size, 1f, 1f, false, false);
		arrowSprite.getState().depthTest = false;
		arrowSprite.getState().cullFace = true;
		arrowSprite.addNode(new PointRotationY(500, 500, 0, 0));
		arrowSprite.getMaterial().setTexture(textureIds[1]);
		arrowSprite.getMaterial().setName("TouchArrows");

		viewport = new OrthoCamera();
	}

	// Getters
	@Override
	public final HitTest getView() { return null; }
	@Override
	public final Transform getRootNode() { return null; }
	@Override
	public final Mesh getState() { return null; }
	@Override
	public final RenderState getMaterial() { return null; }

	// Activate
	public final void showAt(float fromx, float fromy)
	{
		screenHeight = OrthoCamera.getViewport()[3];
		active = true;

		// Screen y is flipped against the viewport height, so a touch at y 100 on a 480-high
		// screen lands at 380.
		fontSprite.getRootNode().setPosition(fromx, screenHeight-fromy, 0);
		arrowSprite.getRootNode().setScale(.1f, .1f, 1);
		arrowSprite.getRootNode().setPosition(fromx, screenHeight-fromy, 0);
		arrowSprite.getMaterial().setTexture(textureIds[1]);
		arrowSprite.addEffect(new ValueInterpolator(.1f, 1f, 0.00257f));
	}
	
	public final boolean isActive() {
	    return active;
	}
	
	public final void deactivate() {
	    active = false;
	}
	
	@Override
	public final void render(AndroidGL20 gl, Camera camera, Light sun)
	{
		if (!active)
		{
			// While hidden, the GL context id is still recorded, so a context change is detected
			// only while active.
			lastState = GlState.getContextId();
			return;
		}

		// A different context id deactivates the hint, though it still draws this one frame.
		if (lastState != GlState.getContextId())
		{
			active = false;
			lastState = GlState.getContextId();
		}

		// When the arrow's effect has stopped being active, the effect is dropped and the arrow
		// turns green. isDragging reports the same listener's active state.
		if (arrowSprite.getListener() != null && !arrowSprite.getListener().isActive())
		{
			arrowSprite.addEffect((Effect)null);
			arrowSprite.getMaterial().setTexture(textureIds[2]);
		}

		// Render in global screen space
		OrthoCamera.pushProjection();
		OrthoCamera.updateProjection();
		viewport.updateViewMatrix();

		fontSprite.render(gl, viewport, sun);
		arrowSprite.render(gl, viewport, sun);

		OrthoCamera.popProjection();
	}

	public final void moveTo(float toX, float toY)
	{
		fontSprite.getRootNode().setPosition(toX, screenHeight-toY, 0);
		arrowSprite.getRootNode().setPosition(toX, screenHeight-toY, 0);
	}

	public final boolean isDragging()
	{
		return arrowSprite.getListener() != null && arrowSprite.getListener().isActive();
	}

	@Override
	public final void addEffect(Effect effect)
	{
		arrowSprite.addEffect(effect);
	}

	// Unused
	@Override
	public final void setHitTest(HitTest hitTest) { }
	@Override
	public final void addNode(Transform node) { fontSprite.addNode(node); arrowSprite.addNode(node); }
	@Override
	public final void reset() { fontSprite.reset(); arrowSprite.reset(); }
}
