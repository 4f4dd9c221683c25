/*
 * Animates a fountain by flipping between four preloaded mesh frames that all use the first
 * frame's texture, drawing one frame per render call at the position given by addNode. addNode
 * also builds the sphere used for frustum culling; until it is called there are no bounds and
 * every render draws. Effects and external hit tests are ignored. getState and getMaterial expose
 * whichever frame is current.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Clock;
import tordania.render.BaseRenderable;
import tordania.effects.Effect;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.light.Light;
import tordania.model.ModelLoader;
import tordania.scene.Camera;
import tordania.shape.HitTest;
import tordania.shape.Sphere;
import tordania.transform.Transform;

/** A cycling fountain, adjusted to match a specific mesh and texture
 * pair */
public final class Fountain implements Scene {
	private Transform position = null;
	private BaseRenderable[] fountains;
	// work
	private int index = 0;
	private int count = 4;
	private long interval = 100;
	private long lastTime;
	// limit
	protected HitTest bounds = null;

	public Fountain() {
		// load the fountain frames
		ModelLoader loader = new ModelLoader();
		fountains = new BaseRenderable[4];
		fountains[0] = ModelLoader.loadDrawable("fountain1");
		fountains[1] = ModelLoader.loadDrawableNoFlip("fountain2");
		fountains[2] = ModelLoader.loadDrawableNoFlip("fountain3");
		fountains[3] = ModelLoader.loadDrawableNoFlip("fountain4");
		fountains[1].getMaterial().setTexture(
				fountains[0].getMaterial().getTexture());
		fountains[2].getMaterial().setTexture(
				fountains[0].getMaterial().getTexture());
		fountains[3].getMaterial().setTexture(
				fountains[0].getMaterial().getTexture());
		// record initial time
		lastTime = Clock.now();
		// install image resources
		for (int i = 0; i < fountains.length; i++)
			fountains[i].getState().clearReferences();
	}

	@Override
	public final HitTest getView() {
		return bounds;
	}

	@Override
	public final void render(AndroidGL20 gl, Camera cam, Light light) {
		// proceed only if mesh is visible
		if (bounds != null ? bounds.intersectsFrustum(cam.getFrustum())
				: true) {
			long time = Clock.now();
			// Steps backwards through the frames once more than interval clock units have passed,
			// so starting from 0 the order is 3, 2, 1, 0 and then repeats.
			if (time - lastTime > interval) {
				// next index
				if (--index < 0)
					index = count - 1;
				// restore time counter
				lastTime = time;
			}
			fountains[index].getState().drawModel(gl,
					fountains[index].getMaterial(), position, cam, light);
		}
	}

	@Override
	public final void setHitTest(HitTest bounds) {
		// not supported
	}

	@Override
	public final void addEffect(Effect effect) {
		// ignored
	}

	/**
	 * The culling sphere, radius 1.20, is centred on the node's raw values at call time, and the
	 * node reference itself becomes the draw position.
	 */
	@Override
	public final void addNode(Transform node) {
		// calculate boundaries from position and mesh
		bounds = new Sphere(node.getRawValues(), 1.20f);
		// update position
		position = node;
	}

	@Override
	public final Transform getRootNode() {
		return position;
	}

	/**
	 * Re-uploads each frame's mesh with its own material so that all four frames can be drawn
	 * again after reinitialisation.
	 */
	@Override
	public final void reset() {
		// on reinit regenerate textures
		for (int i = 0; i < count; i++) {
			fountains[i].getState().upload(fountains[i].getMaterial());
		}
	}

	/**
	 * Repeats the per-frame clearReferences pass that the constructor runs, for callers that need
	 * it again.
	 */
	public final void clearReferences() {
		// install image resources
		for (int i = 0; i < fountains.length; i++) {
			fountains[i].getState().clearReferences();
		}
	}

	@Override
	public final Mesh getState() {
		return fountains[index].getState();
	}

	@Override
	public final RenderState getMaterial() {
		return fountains[index].getMaterial();
	}
}
