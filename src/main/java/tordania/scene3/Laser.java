package tordania.scene3;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.geometry.Axis;
import tordania.light.Light;
import tordania.model.ModelLoader;
import tordania.render.BaseRenderable;
import tordania.scene.Camera;
import tordania.shader.FloatingAlphaShader;
import tordania.transform.EulerTransform;
import tordania.transform.Transform;

/**
 * Laser beam with a glow that flashes and fades.
 *
 */
public final class Laser extends BaseRenderable {
	/** Current flash intensity, passed to the shader. */
	private float progress = 0f;
	
	/** Whether beam is animating a flash. */
	private boolean animating = false;
	
	/** Animation speed per clock unit. */
	private float speed = 0.002f;
	
	/** Scale of the beam along its Z axis. */
	private float distance = 10.0f;
	
	/** Time of the last animation step. */
	private long lastTime;
	
	/** Transformation of main beam. */
	private EulerTransform beam;
	
	/** Transformation of the glow. */
	private EulerTransform glow;
	
	/** Main beam material. */
	private int  beamTexture;
	
	/** Glow material. */
	private int  glowTexture;
	
	/** Allocate the laser. */
	public Laser() {
		// The loader is created before its static method is used.
		new ModelLoader();
		BaseRenderable result = ModelLoader.loadDrawable("lazer");
		mesh = result.getState();
		state = result.getMaterial();
		
		beam = new EulerTransform();
		beam.setScale(0.2f, 0.2f, distance);
		
		glow = new EulerTransform();
		glow.setScale(0.5f, 0.5f, distance);
		
		beamTexture = state.getTexture();
		glowTexture = GameContext.getTextureManager().registerMaterialName("laz2");
		
		state.setShaderName("floatingalpha");
	}
	
	public final void advance(float distanceFromCamera) {
		// Beam length grows by 1 for every 30 units of distance.
		beam.setScale(Axis.Z, distanceFromCamera / 30f);
		glow.setScale(Axis.Z, distanceFromCamera / 30f);
	}
	
	@Override
	public final void render(AndroidGL20 gl, Camera cam, Light snapshot) {
		if (listener != null) {
			listener.apply(beam);
			listener.apply(glow);
		}
		// A fully faded laser draws nothing and stops advancing its clock, so lastTime must be
		// reset by flash() before the next flash.
		if (progress <= 0.0f) {
			return;
		}
		
		// The program is switched only when it differs from the active one, avoiding redundant
		// state changes.
		if (GameContext.getShaderManager().getCurrentShader() != state.shader)
			GameContext.getShaderManager().useShader(state.shader);
		((FloatingAlphaShader) GameContext.getShaderManager().getShaderById(state.shader)).setProgress(progress);
		state.setTexture(beamTexture);
		
		mesh.drawModel(gl, state, beam, cam, snapshot);
		// The same mesh and state draw both parts; only the texture and transform change.
		state.setTexture(glowTexture);
		mesh.drawModel(gl, state, glow, cam, snapshot);
		
		long newTime = Clock.now();
		if (animating) {
			// Example: 100 time units at speed 0.002 raise progress by 0.2; fading runs twice that
			// fast. The glow keeps the length advance gave it.
			progress += ((float)(newTime-lastTime) * speed);
			glow.setScale(glow.getScale(Axis.X) + ((newTime-lastTime) * speed * 0.55f), 
					glow.getScale(Axis.Y) + ((newTime-lastTime) * speed * 0.75f), glow.getScale(Axis.Z));
			// Progress is capped at 1 and the flash then fades.
			if (progress > 1.0f) {
				progress = 1.0f;
				animating = false;
			}
		} else {
			glow.setScale(glow.getScale(Axis.X) + ((newTime-lastTime) * speed), 
					glow.getScale(Axis.Y) + ((newTime-lastTime) * speed), glow.getScale(Axis.Z));
			progress -= ((float)(newTime-lastTime) * speed * 2.0f);
		}
		lastTime = newTime;
	}
	
	@Override
	public final Transform getRootNode() {
		return beam;
	}

	/**
	 * Starts a flash of the beam unless one is already running.
	 */
	public final void flash() {
		// A running flash is not restarted, so holding the button does not reset it.
		if (!animating) {
			glow.setScale(0.55f, 0.55f, 1.0f);
			animating = true;
			lastTime = Clock.now();
			// Flashes start at 0.35 so the beam is visible at once.
			progress = 0.35f;
		}
	}
}
