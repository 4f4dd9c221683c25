/*
 * Renders an energy tower model with a crystal model floating above it, both lit by the tower's
 * own tinted DirectionalLight rather than the light passed to render. The constructor borrows mesh
 * and material from the loaded tower model and registers the two tower textures once in a static
 * array. It picks red or blue from the type byte. Each render advances a clock-driven pulse that
 * sets the light intensity and applies any listener to the tower transform. It then copies the
 * tower's scale and a scaled height onto the crystal's root node and draws the tower and then the
 * crystal. addNode swaps in the tower transform and places the crystal at once.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.geometry.Axis;
import tordania.render.BaseRenderable;
import tordania.effects.LinearMover;
import tordania.scene4.RenderState;
import tordania.light.DirectionalLight;
import tordania.light.Light;
import tordania.model.ModelLoader;
import tordania.scene.Camera;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

public final class EnergyTower extends BaseRenderable {
	/**
	 * Shared by every instance; index 0 holds the red texture and index 1 the blue one.
	 */
	private static int[] towerTextures = null;
	private DirectionalLight light;
	private int textureId;
	private BaseRenderable crystal;
	private float height = 1.78f;
	// animation
	private boolean rising = false;
	private long lastTime;
	private float step = 0.004f;
	private float min = -1.0f;
	private float max = 4.0f;
	/**
	 * The pulse value moves between min and max by step per clock unit. With these defaults it
	 * falls from 1 to -1 in 500 units and climbs to 4 in 1250, so the light stays dark for the 500
	 * units of each cycle spent below zero.
	 */
	private float value = 1.0f;
	private byte kind;

	public EnergyTower() {
		this((byte) 102);
	}

	public EnergyTower(byte type) {
		// get the model
		ModelLoader loader = new ModelLoader();
		BaseRenderable model = ModelLoader.loadDrawable("energytower", false);
		light = new DirectionalLight();
		// take mesh data from model
		mesh = model.getState();
		// take material data from model
		state = model.getMaterial();
		// shader for the tower
		state.shader = GameContext.getShaderManager().getShaderId("energytower");
		state.setScale(2.3f);
		getState().hasNormals = false;
		getState().normals = null;
		// load crystal model
		crystal = ModelLoader.loadDrawable("energycrystal", false);
		crystal.getMaterial().shader = state.shader;
		crystal.addNode(new PointRotationY(0, 0, 0, 0));
		crystal.getState().hasNormals = false;
		crystal.getState().normals = null;
		if (towerTextures == null) {
			towerTextures = new int[2];
			towerTextures[0] = GameContext.getTextureManager().registerMaterialName("energytowerred");
			towerTextures[1] = GameContext.getTextureManager().registerMaterialName("energytowerblue");
		}
		kind = type;
		// Type 102 gives the red texture and a red-tinted ambient; any other value gives blue.
		if (kind == 102) {
			textureId = towerTextures[0];
			state.setTexture(towerTextures[0]);
			light.ambient = new float[] { 0.4f, -0.1f, -0.1f, 0 };
		} else {
			textureId = towerTextures[1];
			state.setTexture(towerTextures[1]);
			light.ambient = new float[] { -0.1f, -0.1f, 0.4f, 0 };
		}
		crystal.getMaterial().setTexture(state.getTexture());
		crystal.addEffect(new LinearMover(Axis.Y, 0.1f));
	}

	@Override
	public final void render(AndroidGL20 gl, Camera cam, Light light2) {
		long time = Clock.now();
		if (rising) {
			value += step * (time - lastTime);
			if (value >= max) {
				value = max;
				rising = false;
			}
		} else {
			value -= step * (time - lastTime);
			if (value <= min) {
				value = min;
				rising = true;
			}
		}
		if (value < 0) {
			light.intensity = 0;
		} else {
			light.intensity = value;
		}
		lastTime = time;
		if (listener != null) {
			listener.apply(transform);
		}
		// synchronize crystal position (height)
		crystal.getRootNode().setScale(transform.getScale(Axis.X),
				transform.getScale(Axis.Y), transform.getScale(Axis.Z));
		// The crystal's Y is reset every frame to height times the tower's Y scale, e.g. 1.78 ×
		// 2.0 = 3.56 for a tower scaled by two.
		crystal.getRootNode().setPosition(Axis.Y,
				height * transform.getScale(Axis.Y));
		// rendering
		state.shader = crystal.getMaterial().shader;
		state.setTexture(textureId);
		mesh.drawModel(gl, state, transform, cam, light);
		crystal.render(gl, cam, light);
	}

	@Override
	public final void addNode(Transform node) {
		transform = node;
		float[] values = node.getRawValues();
		crystal.getRootNode().setPosition(values[0],
				values[1] + height * node.getScale(Axis.Y), values[2]);
		crystal.getRootNode().setScale(node.getScale(Axis.Y));
	}

	@Override
	public final Transform getRootNode() {
		return transform;
	}

	@Override
	public final void reset() {
		mesh.upload(state);
		crystal.reset();
	}

	@Override
	public final RenderState getMaterial() {
		return state;
	}
}
