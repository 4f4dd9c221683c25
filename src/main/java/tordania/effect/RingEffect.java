/*
 * Builds a fixed cloud of point sprites in three layers at set offsets, each with a random motion
 * vector kept in a separate buffer object for the smoke shader. Each visible render advances age
 * by elapsed clock time, passes age, size and smoke height to the shader and draws one layer or
 * all with premultiplied blending; only visibility is checked, not the camera.
 */
package tordania.effect;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GameContext;
import tordania.core.Clock;
import tordania.light.Light;
import tordania.scene4.BufferObject;
import tordania.scene.Camera;
import tordania.shader.SmokeParticleShader;
import tordania.shader.ShaderProgram;

public final class RingEffect extends EffectBase {
	private SmokeParticleShader smokeShader;

	private float smokeHeight = 0.3f;

	private boolean triggered = false;
	/**
	 * Set at construction, so the first render adds the whole time since the effect was built.
	 */
	private long lastTime = Clock.now();

	private int layers = 3;
	private boolean singleLayer = false;
	private int particlesPerLayer = 0;

	public RingEffect(int particlesPerLayer) {
		this.particlesPerLayer = particlesPerLayer;

		colorEnd = new float[] { 0.95f, 0.95f, 0.95f };
		colorTemp = new float[3];

		state.drawAsPoints();
		state.setIndexCount(layers * particlesPerLayer);

		// Example: 20 particles per layer gives 60 points, 180 vertex floats and 120 UV floats;
		// indices are chars, so point indices stay below 65536.
		float[] vertices = new float[layers * particlesPerLayer * 3];
		float[] normals = new float[layers * particlesPerLayer * 3];
		float[] uvs = new float[layers * particlesPerLayer * 2];
		char[] indices = new char[layers * particlesPerLayer];

		for (int l = 0; l < layers; l++) {
			float delta = 0;
			float height = 0;

			if (l == 1) {
				delta = 0.03f;
				height = -0.63750005f;
			} else if (l == 2) {
				delta = -0.21450001f;
				height = -0.465f;
			} else {
				delta = -0.465f;
				height = -0.27f;
			}

			for (int p = particlesPerLayer * l; p < (l + 1) * particlesPerLayer; p++) {

				int offset3 = p * 3;
				int offset2 = p * 2;

				// Motion is x = 0.25a and z = -(0.025a + 0.01) for random a in [0, 1), so every
				// point drifts toward +x and -z, z by 0.01 to 0.035.
				float acceleration = (float) Math.random();

				// Sprite
				vertices[offset3 + 0] = delta;
				vertices[offset3 + 1] = 0f;
				vertices[offset3 + 2] = height;

				// Motion vector
				normals[offset3 + 0] = 0.25f * acceleration;
				normals[offset3 + 1] = 0;
				normals[offset3 + 2] = -acceleration * 0.025f - 0.01f;

				// UV
				uvs[offset2 + 0] = 0;
				uvs[offset2 + 1] = 0;

				// Indices
				indices[p] = (char) p;
			}
		}

		// Motion vectors go to this buffer rather than the mesh, whose normal slot is null; it is
		// rewound so binding reads from the start.
		buffer = new BufferObject(normals);
		buffer.allocate();
		buffer.fillFromData();
		buffer.rewind();

		mesh.setData(vertices, uvs, null, indices);
		mesh.allocateBuffers(state);
		mesh.flushBuffers();
	}

	@Override
	public final void render(AndroidGL20 gl, Camera camera,
			Light light) {
		if (state.isVisible()) {
			if (listener != null) {
				listener.apply(transform);
			}

			reset();

			long now = Clock.now();
			// 100 ms of clock time adds 1 to age.
			age += (now - lastTime) * 0.01f;
			lastTime = now;

			GameContext.getTextureManager().bindMaterial(state.getTexture());
			buffer.bind();

			smokeShader.bindParticleAttributes(gl, age, size);
			smokeShader.setSmokeHeight(smokeHeight);

			if (singleLayer) {
				// Layer 0 fills the first particlesPerLayer indices, so a single layer draws only
				// that one.
				state.setIndexCount(particlesPerLayer);
			} else {
				state.setIndexCount(particlesPerLayer * layers);
			}

			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			mesh.drawModel(gl, state, transform, camera, light);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			if (triggered) {
				state.setVisible(false);
			}
		}
	}

	@Override
	public final void setShader(ShaderProgram shader) {
		smokeShader = (SmokeParticleShader) shader;
	}

	public final void setSingleLayer(boolean singleLayer) {
		this.singleLayer = singleLayer;
	}

	public final void setSpeed(float f) {
		// Ignored until setShader has run.
		if (smokeShader != null) {
			this.smokeShader.setScale(f);
		}
	}

	public final void resetTrigger() {
		this.triggered = false;
	}
	
	public final void boost() {
		this.smokeHeight = 25f;
	}
}
