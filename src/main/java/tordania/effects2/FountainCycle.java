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
import tordania.texture2.Material;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

/**
 * Cycles count model frames at one transform, with the frame rate set by speed and interval.
 */
public final class FountainCycle implements Scene {
	private Transform position = new PointRotationY(0, 0, 0, 0);
	private BaseRenderable[] fountains;
	private int count = 8;
	private int index = 0;
	private float interval = 0.1f;
	private float elapsed = 0.0f;
	private long lastTime = 0;
	private long startTime = 0;
	private float speed = 0.0012f;
	private boolean enabled = true;
	// effect renderer
	private Effect listener;
	private int state = 0;// current state

	/**
	 * Shares the source's frame array rather than copying it, so texture switches on either object
	 * affect both.
	 */
	public FountainCycle(FountainCycle fc) {
		fountains = fc.fountains;
		count = fountains.length;
		interval = fc.interval;
		state = fc.state;
	}

	/** Loads a number of models into a collection */
	public FountainCycle(String model, int count, Material palette) {
		this.count = count;
		// load the models
		ModelLoader loader = new ModelLoader();
		fountains = new BaseRenderable[count];
		// Models are named with the base plus a 1-based suffix, from model1 to model followed by
		// count.
		fountains[0] = ModelLoader.loadDrawable(model + 1, false);
		fountains[0].getMaterial().loadTexture(palette);
		fountains[0].getState().clearReferences();
		fountains[0].getState().blend = false;
		// load and tune rest of models
		for (int i = 1; i < count; i++) {
			// take model
			fountains[i] = ModelLoader.loadDrawable(model + (i + 1), false);
			// unique background, share palette with first
			fountains[i].getMaterial().setTexture(
					fountains[0].getMaterial().getTexture());
			// save image memory
			fountains[i].getState().clearReferences();
			fountains[i].getState().blend = false;
		}
	}

	/** Switches the fountain to another state, scaling it and applying the
	 * given texture to all frames
	 * @return Texture id in use before the switch, or -1 if the state did
	 * not change */
	public final int switchState(int to, int texture) {
		// States 0 to 3 set the scale; any other value keeps the current scale but still applies
		// the texture and the state.
		if (to != state) {
			switch (to) {
				case 0: // normal
					position.setScale(1f, 1f, 1f);
					break;
				case 1: // fat
					position.setScale(0.95f, 1.1f, 0.95f);
					break;
				case 2: // rushed
					position.setScale(1f, 0.85f, 1f);
					break;
				case 3: // hanged
					position.setScale(1.05f, 1f, 1.05f);
					break;
			}
			// The old texture is read from frame 0, which works because all frames share one
			// texture.
			int inactiveTexture = fountains[0].getMaterial().getTexture();
			// identify texture
			for (int i = 0; i < fountains.length; i++) {
				fountains[i].getMaterial().setTexture(texture);
			}
			// save state
			state = to;
			return inactiveTexture;
		}
		return -1;
	}

	@Override
	public final HitTest getView() {
		return null;
	}

	@Override
	public final void render(AndroidGL20 gl, Camera cam, Light light) {
		if (enabled) {
			long time = Clock.now();
			// The first frame sets lastTime to now so the elapsed time starts at zero.
			if (lastTime == 0) {
				lastTime = time;
			}
			startTime = time - lastTime;
			// With speed 0.0012 and interval 0.1, a frame advances after about 84 ms.
			elapsed += startTime * speed;
			if (listener != null) {
				listener.apply(position);
			}
			if (elapsed >= interval) {
				elapsed = 0;
				// next index
				if (++index >= count)
					index = 0;
			}
			fountains[index].getState().drawModel(gl,
					fountains[index].getMaterial(), position, cam, light);
			// restore time counter
			lastTime = time;
		}
	}

	@Override
	public final void setHitTest(HitTest bounds) {
		// not supported
	}

	@Override
	public final void addEffect(Effect effect) {
		listener = effect;
	}

	@Override
	public final void addNode(Transform node) {
		position = node;
	}

	public final void setEnabled(boolean enable) {
		enabled = enable;
	}

	@Override
	public final Transform getRootNode() {
		return position;
	}

	@Override
	public final void reset() {
		// on reinit regenerate textures
		for (int i = 0; i < count; i++) {
			fountains[i].getState().upload(fountains[i].getMaterial());
		}
	}

	public final int getCurrentState() {
		return state;
	}

	public final int getIndex() {
		return index;
	}

	public final int getCount() {
		// Counts the length of the shared array, which can differ from count on copies only if
		// arrays vary.
		return fountains.length;
	}

	@Override
	public final Mesh getState() {
		return fountains[index].getState();
	}

	@Override
	public final RenderState getMaterial() {
		return fountains[index].getMaterial();
	}

	public final void setSlowInterval() {
		// Doubles the interval to 0.2, which slows the cycle to about 167 ms per frame.
		interval = 0.2f;
	}
}
