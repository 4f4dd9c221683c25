/*
 * Draws a textured mesh whose texel colour is multiplied by a stored progress factor, so the mesh
 * can be faded. The caller may call setProgress at any time, and draw uploads the matrix and then
 * that factor, so the GPU uses the value held at the last draw. bindLocations must run while this
 * program is current, because it also assigns texture unit 0 to the sampler.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

/** Texture whose alpha is scaled by a progress value that fades it out (1 full, 0 gone). */
public final class FloatingAlphaShader extends ShaderProgram {
	private int progressLocation = -1;
	/**
	 * Starts at 1.0, so an object drawn before any setProgress call appears unchanged.
	 */
	private float progress = 1.0f;

	public FloatingAlphaShader() {
		tag = getClass().getSimpleName();
		initSources();
		normalsUsed = false;
		texCoordsUsed = true;
		colorsUsed = false;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position", "a_TexCoordinate" };
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec2 a_TexCoordinate;\n"
				+ "varying vec2 v_TexCoordinate;\n"
				+ "void main() {\n"
				+ "  v_TexCoordinate = a_TexCoordinate;\n"
				+ "  gl_Position = u_MVPMatrix * a_Position;\n"
				+ "}\n";
		// The factor scales all four channels, not only alpha. With progress 0.5, a texel (1, 0.8,
		// 0.6, 1) becomes (0.5, 0.4, 0.3, 0.5), so the colour darkens as it fades. The value is
		// not clamped here or in setProgress.
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "uniform float u_Progress;\n"
				+ "varying vec2 v_TexCoordinate;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate) * u_Progress;\n"
				+ "}\n";
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	@Override
	public void bindLocations() {
		uniforms.mvpLocation = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
		uniforms.positionLocation = GLES20.glGetAttribLocation(programHandle, "a_Position");
		uniforms.texCoordLocation = GLES20.glGetAttribLocation(programHandle, "a_TexCoordinate");
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle, "u_Texture");
		progressLocation = GLES20.glGetUniformLocation(programHandle, "u_Progress");
		GLES20.glUniform1i(uniforms.textureLocation, 0);
	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadMvp(transform, camera);
		GLES20.glUniform1f(progressLocation, progress);
	}
}
