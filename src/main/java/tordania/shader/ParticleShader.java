package tordania.shader;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

/** Base of the point-sprite particle programs: per-vertex velocity, a time and a point size. */
public abstract class ParticleShader extends ShaderProgram {
	protected int velocityLocation = -1;
	protected int timeLocation = -1;
	protected int pointSizeLocation = -1;

	/**
	 * Points velocity (three floats per vertex) at the bound array buffer, then uploads time and
	 * point size.
	 */
	public void applyUniforms(AndroidGL20 gl, float time, float pointSize) {
		// Stride 0 means tightly packed: 3 floats (12 bytes) per vertex, starting at offset 0 of
		// the array buffer bound when this is called.
		gl.glVertexAttribPointer(velocityLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
		GLES20.glEnableVertexAttribArray(velocityLocation);
		GLES20.glUniform1f(timeLocation, time);
		GLES20.glUniform1f(pointSizeLocation, pointSize);
	}

	/** Programs without colour uniforms ignore the start and end colours. */
	public void applyUniforms(AndroidGL20 gl, float time, float pointSize, float[] color, float[] colorEnd) {
		applyUniforms(gl, time, pointSize);
	}
}
