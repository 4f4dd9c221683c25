/*
 * Draws a textured mesh that blends into a fixed fog colour as its vertices lie farther from the
 * origin in the xz plane. The blend factor is worked out per vertex from the untransformed
 * position and then interpolated across each triangle. draw uploads the matrix and then the colour
 * on every call. bindLocations must run with this program current, because it also assigns texture
 * unit 0 to the sampler.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

/** Texture faded toward the fog colour of MaskFogShader by horizontal distance from the origin. */
public final class FogShader extends ShaderProgram {
	private int fogColorLocation = -1;
	/**
	 * RGBA, uploaded as one vec4. Its alpha is 1, so a fully fogged fragment becomes the opaque
	 * fog colour whatever the texture's alpha was.
	 */
	private final float[] fogColor = new float[] { 0.682f, 0.757f, 0.831f, 1.0f };

	public FogShader() {
		tag = getClass().getSimpleName();
		initSources();
		normalsUsed = false;
		texCoordsUsed = true;
		colorsUsed = false;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position", "a_TexCoordinate" };
		// Density is taken from the model-space a_Position before the matrix is applied, so it
		// depends only on the vertex data and not on the object's transform. For example, distance
		// 110 gives (110 - 70) / 80 = 0.5. A vertex up to 70 from the origin is clear, and one at
		// 150 or beyond is fully fogged.
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec2 a_TexCoordinate;\n"
				+ "varying vec2 v_TexCoordinate;\n"
				+ "varying float v_FogDensity;\n"
				+ "void main() {\n"
				+ "  v_TexCoordinate = a_TexCoordinate;\n"
				+ "  v_FogDensity = clamp((length(a_Position.xz) - 70.0) / 80.0, 0.0, 1.0);\n"
				+ "  gl_Position = u_MVPMatrix * a_Position;\n"
				+ "}\n";
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "uniform vec4 u_FogColor;\n"
				+ "varying vec2 v_TexCoordinate;\n"
				+ "varying float v_FogDensity;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = mix(texture2D(u_Texture, v_TexCoordinate), u_FogColor, v_FogDensity);\n"
				+ "}\n";
	}

	@Override
	public void bindLocations() {
		uniforms.mvpLocation = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
		uniforms.positionLocation = GLES20.glGetAttribLocation(programHandle, "a_Position");
		uniforms.texCoordLocation = GLES20.glGetAttribLocation(programHandle, "a_TexCoordinate");
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle, "u_Texture");
		fogColorLocation = GLES20.glGetUniformLocation(programHandle, "u_FogColor");
		GLES20.glUniform1i(uniforms.textureLocation, 0);
	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadMvp(transform, camera);
		GLES20.glUniform4fv(fogColorLocation, 1, fogColor, 0);
	}
}
