/*
 * Draws a textured mesh lit by one point light, with the diffuse factor worked out once per vertex
 * in eye space and interpolated across each triangle. This costs less than per-fragment lighting,
 * but it smooths over changes in lighting inside large triangles. draw passes the matrices to
 * uploadModelMatrix and then uploads the light position when a light is given. bindLocations
 * assigns unit 0 to the sampler and must run with this program current.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

/** Texture lit per vertex by one point light given in eye space. */
public final class PerVertexTexturedShader extends ShaderProgram {

	public PerVertexTexturedShader() {
		tag = getClass().getSimpleName();
		initSources();
		normalsUsed = true;
		texCoordsUsed = true;
		colorsUsed = false;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position", "a_Normal", "a_TexCoordinate" };
		// A vertex whose normal points straight at the light (dot 1) gets 1.0, and a vertex facing
		// away gets the 0.3 floor. The normal is transformed with w = 0, so the translation part
		// of the matrix does not move it.
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "uniform mat4 u_MVMatrix;\n"
				+ "uniform vec3 u_LightPos;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec3 a_Normal;\n"
				+ "attribute vec2 a_TexCoordinate;\n"
				+ "varying float v_Diffuse;\n"
				+ "varying vec2 v_TexCoordinate;\n"
				+ "void main() {\n"
				+ "  vec3 position = vec3(u_MVMatrix * a_Position);\n"
				+ "  vec3 normal = normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0)));\n"
				+ "  v_Diffuse = max(dot(normal, normalize(u_LightPos - position)), 0.0) * 0.7 + 0.3;\n"
				+ "  v_TexCoordinate = a_TexCoordinate;\n"
				+ "  gl_Position = u_MVPMatrix * a_Position;\n"
				+ "}\n";
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "varying float v_Diffuse;\n"
				+ "varying vec2 v_TexCoordinate;\n"
				+ "void main() {\n"
				+ "  vec4 color = texture2D(u_Texture, v_TexCoordinate);\n"
				+ "  gl_FragColor = vec4(color.rgb * v_Diffuse, color.a);\n"
				+ "}\n";
	}

	@Override
	public void bindLocations() {
		uniforms.mvpLocation = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
		uniforms.modelViewLocation = GLES20.glGetUniformLocation(programHandle, "u_MVMatrix");
		uniforms.lightLocation = GLES20.glGetUniformLocation(programHandle, "u_LightPos");
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle, "u_Texture");
		uniforms.positionLocation = GLES20.glGetAttribLocation(programHandle, "a_Position");
		uniforms.normalLocation = GLES20.glGetAttribLocation(programHandle, "a_Normal");
		uniforms.texCoordLocation = GLES20.glGetAttribLocation(programHandle, "a_TexCoordinate");
		GLES20.glUniform1i(uniforms.textureLocation, 0);
	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadModelMatrix(transform, camera);
		// With a null light, the previous u_LightPos stays in effect for this program; at the
		// start it is (0, 0, 0).
		if (light != null) {
			float[] p = light.getPosition();
			GLES20.glUniform3f(uniforms.lightLocation, p[0], p[1], p[2]);
		}
	}
}
