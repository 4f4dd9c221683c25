/*
 * Draws a textured mesh lit by one point light, with the diffuse term worked out per fragment from
 * eye-space position and normal interpolated from the vertices. The colored flag is fixed at
 * construction and decides whether the vertex colour attribute tints the texture or constant white
 * is used. draw passes the matrices to uploadModelMatrix and then uploads the light position when
 * a light is given. bindLocations must run with this program current, because it assigns unit 0 to
 * the sampler.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

/** Texture lit per fragment by one point light given in eye space; optionally tinted by vertex colours. */
public class PerPixelTexturedShader extends ShaderProgram {

	public PerPixelTexturedShader() {
		this(false);
	}

	/**
	 * colorsUsed is set before initSources because the vertex source reads it. If the two lines
	 * were swapped, the source would be built from the flag's earlier value.
	 */
	protected PerPixelTexturedShader(boolean colored) {
		tag = getClass().getSimpleName();
		colorsUsed = colored;
		initSources();
		normalsUsed = true;
		texCoordsUsed = true;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position", "a_Normal", "a_TexCoordinate", "a_Color" };
		vertexSource = "uniform mat4 u_MVPMatrix;\n"
				+ "uniform mat4 u_MVMatrix;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec3 a_Normal;\n"
				+ "attribute vec2 a_TexCoordinate;\n"
				+ "attribute vec4 a_Color;\n"
				+ "varying vec3 v_Position;\n"
				+ "varying vec3 v_Normal;\n"
				+ "varying vec2 v_TexCoordinate;\n"
				+ "varying vec4 v_Color;\n"
				+ "void main() {\n"
				+ "  v_Position = vec3(u_MVMatrix * a_Position);\n"
				+ "  v_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));\n"
				+ "  v_TexCoordinate = a_TexCoordinate;\n"
				+ (colorsUsed ? "  v_Color = a_Color;\n" : "  v_Color = vec4(1.0);\n")
				+ "  gl_Position = u_MVPMatrix * a_Position;\n"
				+ "}\n";
		// Diffuse runs from 0.3 to 1.0, with 0.3 as the floor for faces turned away from the
		// light. A surface whose normal makes a dot product of 0.5 with the light direction gets
		// 0.5 * 0.7 + 0.3 = 0.65. Only rgb is lit; alpha is the texture alpha times the tint.
		fragmentSource = "precision mediump float;\n"
				+ "uniform vec3 u_LightPos;\n"
				+ "uniform sampler2D u_Texture;\n"
				+ "varying vec3 v_Position;\n"
				+ "varying vec3 v_Normal;\n"
				+ "varying vec2 v_TexCoordinate;\n"
				+ "varying vec4 v_Color;\n"
				+ "void main() {\n"
				+ "  vec3 toLight = normalize(u_LightPos - v_Position);\n"
				+ "  float diffuse = max(dot(normalize(v_Normal), toLight), 0.0) * 0.7 + 0.3;\n"
				+ "  vec4 color = texture2D(u_Texture, v_TexCoordinate) * v_Color;\n"
				+ "  gl_FragColor = vec4(color.rgb * diffuse, color.a);\n"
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
		// When the program is built uncoloured, a_Color is declared but never used, so the driver
		// may remove it and this lookup may return -1.
		uniforms.colorLocation = GLES20.glGetAttribLocation(programHandle, "a_Color");
		GLES20.glUniform1i(uniforms.textureLocation, 0);
	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadModelMatrix(transform, camera);
		// Without a light, u_LightPos keeps the last value uploaded to this program. If nothing
		// was ever uploaded it is (0, 0, 0), since GL uniforms persist per program and start at
		// zero.
		if (light != null) {
			float[] p = light.getPosition();
			GLES20.glUniform3f(uniforms.lightLocation, p[0], p[1], p[2]);
		}
	}
}
