/*
 * Base for point-sprite effects: render skips unaccepted cameras, applies the listener to the
 * transform, resets at most once per frame, advances a cycling frame-count age, binds texture and
 * particle buffer, and hands time, size and colors to the particle shader before drawing.
 * Subclasses fill buffer, mesh and colors and supply their shader.
 */
package tordania.effect;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.render.BaseRenderable;
import tordania.scene.Camera;
import tordania.light.Light;
import tordania.scene4.BufferObject;
import tordania.shader.ParticleShader;
import tordania.shader.ShaderProgram;

public class EffectBase extends BaseRenderable {
	protected final int maxAge = 80;
	protected float age;

	protected BufferObject buffer;
	private ParticleShader shader;

	protected float[] color;
	protected float[] colorEnd;
	protected float[] colorTemp;

	protected float size = 300;
	protected int lastFrame = -1;

	public EffectBase() {
	}

	public final void setSize(float size) {
		this.size = size;
	}

	@Override
	public void render(AndroidGL20 gl, Camera camera, Light light) {
		if (!acceptsCamera(camera)) {
			return;
		}

		if (listener != null) {
			listener.apply(transform);
		}

		reset();

		// Wraps only after the previous age already reached maxAge
		if (age++ >= maxAge) {
			age = 0;
		}

		GameContext.getTextureManager().bindMaterial(state.getTexture());
		buffer.bind();

		shader.applyUniforms(gl, 0.2f * age, size, color, colorEnd);
		mesh.drawModel(gl, state, transform, camera, light);
	}

	public void setShader(ShaderProgram shader) {
		this.shader = (ParticleShader) shader;
	}

	@Override
	public final void reset() {
		// Keyed on the frame number, so repeated calls in one frame rebuild state and recreate the
		// buffer only once.
		if (lastFrame != GlState.getFrame()) {
			super.reset();

			if (buffer != null) {
				buffer.create();
			}

			lastFrame = GlState.getFrame();
		}
	}

	public final void restart() {
		// Integer division gives 20, a quarter into the 80-frame cycle.
		age = maxAge / 4;
	}

	public final float[] getColor() {
		return color;
	}
}
