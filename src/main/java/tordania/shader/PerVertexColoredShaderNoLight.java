/*
 * Draws geometry in its vertex colours alone, with no texture and no lighting, and the colours are
 * interpolated across each primitive. draw uploads only the matrix.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

/** Vertex colours only, no texture and no lighting. */
public final class PerVertexColoredShaderNoLight extends ShaderProgram {

	public PerVertexColoredShaderNoLight() {
		tag = getClass().getSimpleName();
		initSources();
		normalsUsed = false;
		texCoordsUsed = false;
		colorsUsed = true;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position", "a_Color" };
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec4 a_Color;\n"
				+ "varying vec4 v_Color;\n"
				+ "void main() {\n"
				+ "  v_Color = a_Color;\n"
				+ "  gl_Position = u_MVPMatrix * a_Position;\n"
				+ "}\n";
		fragmentSource = "precision mediump float;\n"
				+ "varying vec4 v_Color;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = v_Color;\n"
				+ "}\n";
	}

	/**
	 * This program has no sampler, so unlike the textured programs it assigns no texture unit
	 * here.
	 */
	@Override
	public void bindLocations() {
		uniforms.mvpLocation = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
		uniforms.positionLocation = GLES20.glGetAttribLocation(programHandle, "a_Position");
		uniforms.colorLocation = GLES20.glGetAttribLocation(programHandle, "a_Color");
	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadMvp(transform, camera);
	}
}
