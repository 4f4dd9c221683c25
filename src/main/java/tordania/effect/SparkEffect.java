/*
 * Builds 100 point sprites scattered on a small horizontal disc, each with a random motion vector
 * held in its own buffer object, and draws them with a spark shader. Age advances with wall-clock
 * time; trigger makes the next visible, accepted render the last one before the effect hides
 * itself.
 */
package tordania.effect;

import android.util.FloatMath;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GameContext;
import tordania.core.Clock;
import tordania.light.Light;
import tordania.scene4.BufferObject;
import tordania.scene.Camera;
import tordania.shader.ShaderProgram;
import tordania.shader.SparkShader;

/**
 * Particle system for spark effect.
 * 
 */
public final class SparkEffect extends EffectBase {
	private SparkShader sparkShader;

	private float softness = 10;

	private boolean triggered = false;
	private long lastTime = Clock.now();

	public SparkEffect() {
		color = new float[] { 1, 1, 1 };
		colorEnd = new float[] { 0.95f, 0.95f, 0.95f };
		colorTemp = new float[3];

		state.drawAsPoints();
		state.setIndexCount(100);

		float[] vertices = new float[100 * 3];
		float[] normals = new float[100 * 3];
		float[] uvs = new float[100 * 2];
		char[] indices = new char[100];

		for (int p = 0; p < 100; p++) {
			int offset3 = p * 3;
			int offset2 = p * 2;

			// Radius is uniform in [0, 1) and scaled by 0.2, so points crowd toward the centre of
			// a disc of radius 0.2 in the x-z plane.
			float angle = (float) (Math.random() * Math.PI * 2);
			float radius = (float) Math.random();
			float acceleration = (float) Math.random();

			// Sprite
			vertices[offset3 + 0] = 0.2f * FloatMath.sin(angle) * radius;
			vertices[offset3 + 1] = 0;
			vertices[offset3 + 2] = 0.2f * FloatMath.cos(angle) * radius;

			// Motion vector
			normals[offset3 + 0] = FloatMath.sin(angle) * acceleration * 0.01f
					* radius;
			// Movement along y is 0.2a while the outward push is at most 0.01a, so motion is
			// mostly along y.
			normals[offset3 + 1] = 0.2f * acceleration;
			normals[offset3 + 2] = FloatMath.cos(angle) * acceleration * 0.01f
					* radius;

			// UV
			uvs[offset2 + 0] = 0;
			uvs[offset2 + 1] = 0;

			// Indices
			indices[p] = (char) p;
		}

		buffer = new BufferObject(normals);
		buffer.allocate();
		buffer.fillFromData();
		buffer.rewind();

		mesh.setData(vertices, uvs, null, indices);
		mesh.allocateBuffers(state);
		mesh.flushBuffers();
	}

	@Override
	public final void render(AndroidGL20 gl, Camera camera, Light light) {
		if (state.isVisible() && acceptsCamera(camera)) {
			if (listener != null) {
				listener.apply(transform);
			}

			reset();

			long now = System.currentTimeMillis();
			// 100 ms adds 1 to age.
			age += (now - lastTime) * 0.01f;
			lastTime = now;

			GameContext.getTextureManager().bindMaterial(state.getTexture());
			buffer.bind();

			sparkShader.applyUniforms(gl, age, size, color, colorEnd);
			sparkShader.setSoftness(softness);

			mesh.drawModel(gl, state, transform, camera, light);

			// Hiding after the draw means a triggered spark still shows in this frame.
			if (triggered) {
				state.setVisible(false);
			}
		}
	}

	@Override
	public final void setShader(ShaderProgram shader) {
		sparkShader = (SparkShader) shader;
	}

	public final void trigger() {
		this.triggered = true;
	}
	
	public final void soften() { 
		// Lowers softness from its default 10; it reaches the shader on the next render.
		this.softness = 5;
	}
}
