/*
 * Draws each vertex as a square point sprite of pointSize pixels, showing the whole texture from
 * unit 0 mapped by gl_PointCoord. draw uploads the matrix and the size on every call.
 * bindLocations must run with this program current, because it assigns the sampler's unit.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

/** Draws each vertex as a textured point sprite of a fixed size. */
public final class PointShader extends ShaderProgram {
	/**
	 * Measured in pixels on screen. No setter is declared, so every sprite is 8 pixels, within the
	 * device's point-size limit.
	 */
	private float pointSize = 8.0f;
	private int pointSizeLocation = -1;

	public PointShader() {
		tag = getClass().getSimpleName();
		initSources();
		normalsUsed = false;
		texCoordsUsed = true;
		colorsUsed = false;
	}

	@Override
	protected void initSources() {
		// Position is the only attribute. Texture coordinates come from gl_PointCoord, which runs
		// from 0 to 1 across each sprite.
		attributeNames = new String[] { "a_Position" };
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "uniform float u_PointSize;\n"
				+ "attribute vec4 a_Position;\n"
				+ "void main() {\n"
				+ "  gl_PointSize = u_PointSize;\n"
				+ "  gl_Position = u_MVPMatrix * a_Position;\n"
				+ "}\n";
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = texture2D(u_Texture, gl_PointCoord);\n"
				+ "}\n";
	}

	@Override
	public void bindLocations() {
		uniforms.mvpLocation = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
		uniforms.positionLocation = GLES20.glGetAttribLocation(programHandle, "a_Position");
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle, "u_Texture");
		pointSizeLocation = GLES20.glGetUniformLocation(programHandle, "u_PointSize");
		GLES20.glUniform1i(uniforms.textureLocation, 0);
	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadMvp(transform, camera);
		GLES20.glUniform1f(pointSizeLocation, pointSize);
	}
}
