/*
 * Draws a textured mesh without lighting, taking its colour from the texture on unit 0. When built
 * with separateAlpha, it replaces the alpha with the green channel of the texture on unit 1. The
 * choice is fixed per instance because it is written into the fragment source. draw only uploads
 * the matrix. bindLocations assigns both sampler units and must run with this program current.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

/** Texture only, no lighting; with a separate alpha texture its alpha comes from unit 1. */
public final class PerPixelTexturedShaderNoLight extends ShaderProgram {
	private final boolean separateAlpha;

	public PerPixelTexturedShaderNoLight() {
		this(false);
	}

	/**
	 * separateAlpha is assigned before initSources because initSources reads it to build the
	 * fragment source.
	 */
	public PerPixelTexturedShaderNoLight(boolean separateAlpha) {
		this.separateAlpha = separateAlpha;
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
		// Without separateAlpha, u_AlphaTexture is declared but unused, so its location can be -1.
		// GL then ignores the glUniform1i call for it instead of failing.
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "uniform sampler2D u_AlphaTexture;\n"
				+ "varying vec2 v_TexCoordinate;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n"
				+ (separateAlpha ? "  gl_FragColor.a = texture2D(u_AlphaTexture, v_TexCoordinate).g;\n" : "")
				+ "}\n";
	}

	@Override
	public void bindLocations() {
		uniforms.mvpLocation = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
		uniforms.positionLocation = GLES20.glGetAttribLocation(programHandle, "a_Position");
		uniforms.texCoordLocation = GLES20.glGetAttribLocation(programHandle, "a_TexCoordinate");
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle, "u_Texture");
		uniforms.textureLocation2 = GLES20.glGetUniformLocation(programHandle, "u_AlphaTexture");
		GLES20.glUniform1i(uniforms.textureLocation, 0);
		GLES20.glUniform1i(uniforms.textureLocation2, 1);
	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadMvp(transform, camera);
	}
}
