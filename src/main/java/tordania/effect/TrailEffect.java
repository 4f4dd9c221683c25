/*
 * Turns a list of added points into a trail of point sprites: rebuild places several sprites on
 * each point with staggered phases stored in a buffer object, and render advances age in raw
 * milliseconds and draws them with a second smoke shader. rebuild with at least one point has to
 * run before a visible render, since only it creates the buffer.
 */
package tordania.effect;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GameContext;
import tordania.core.Clock;
import tordania.picking.RenderResources;
import tordania.geometry.PointF;
import tordania.light.Light;
import tordania.scene4.BufferObject;
import tordania.scene.Camera;
import tordania.shader.ShaderProgram;
import tordania.shader.SmokeParticleShader2;

import java.util.ArrayList;
import java.util.List;

public final class TrailEffect extends EffectBase {
	private SmokeParticleShader2 trailShader;

	private boolean triggered = false;
	private long lastTime = Clock.now();

	private int particleCount;
	private int particlesPerPoint = 5;
	private float width = 1;

	private List points = new ArrayList();

	public TrailEffect() {
		// Example: a 1920 by 1080 viewport gives a size of 384.
		size = Math.max(RenderResources.getViewport()[2], RenderResources.getViewport()[3]) * 0.2f;
	}

	public final void addPoint(float x, float y) {
		// The raised y later becomes the z coordinate of the sprite.
		points.add(new PointF(x, y + 0.15f));
	}

	@Override
	public final void render(AndroidGL20 gl, Camera camera, Light light) {
		if (state.isVisible()) {
			if (listener != null) {
				listener.apply(transform);
			}

			reset();

			long now = Clock.now();
			age += now - lastTime;
			lastTime = now;

			GameContext.getTextureManager().bindMaterial(state.getTexture());
			buffer.bind();

			float aspect = size / width;
			// One second of clock time adds 0.2 to shader time; width scales the point size down.
			trailShader.applyUniforms(gl, age * 0.0002f, aspect);			
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			mesh.drawModel(gl, state, transform, camera, light);
			
			if (triggered) {
				state.setVisible(false);
			}
		}
	}

	@Override
	public final void setShader(ShaderProgram shader) {
		trailShader = (SmokeParticleShader2) shader;
	}

	public final void setWidth(float f) {
		this.width = f;
	}

	public final void rebuild() {
		particleCount = points.size() * particlesPerPoint;

		colorEnd = new float[] { 0.95f, 0.95f, 0.95f };

		state.drawAsPoints();
		state.setIndexCount(particleCount);

		if (!points.isEmpty()) {
			float[] vertices = new float[particleCount * 3];
			// One float per particle, holding only its phase.
			float[] normals = new float[particleCount];
			float[] uvs = new float[particleCount * 2];
			char[] indices = new char[particleCount];

			int index = 0;

			for (int p = 0; p < points.size(); p++) {
				PointF point = (PointF) points.get(p);
				// Starts in [0, 0.2) and steps by 0.2, so a start of 0.1 gives phases 0.1, 0.3,
				// 0.5, 0.7 and 0.9 for one point.
				float phase = (float) Math.random() / particlesPerPoint;

				for (int pPoint = 0; pPoint < particlesPerPoint; pPoint++) {
					int offset3 = index * 3;
					int offset2 = index * 2;

					// Sprite
					vertices[offset3 + 0] = point.x;
					vertices[offset3 + 1] = 0;
					vertices[offset3 + 2] = point.y;

					// Phase offset
					normals[index] = phase;

					// UV
					uvs[offset2 + 0] = 0;
					uvs[offset2 + 1] = 0;

					// Indices
					indices[index] = (char) index;

					index++;
					phase += 1f / particlesPerPoint;
				}
			}

			buffer = new BufferObject(normals);
			buffer.allocate();
			buffer.fillFromData();
			buffer.rewind();

			mesh.setData(vertices, uvs, null, indices);
			mesh.allocateBuffers(state);
			mesh.flushBuffers();
		} else {
			// With no points the existing buffer and mesh stay as they were and the trail is
			// hidden.
			state.setVisible(false);
		}
	}
}
