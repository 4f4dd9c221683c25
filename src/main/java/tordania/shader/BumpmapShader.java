/*
 * Builds a GLSL program that lights a diffuse texture per fragment with one positional light, and
 * tilts each interpolated normal by a sample from a second, normal-map texture. The constructor
 * fills in the sources and attribute names. bindLocations resolves uniform and attribute locations
 * and assigns the diffuse and normal samplers to texture units 0 and 1. draw then uploads the MVP
 * through the base class, a normal matrix derived from the model matrix, and the light's ambient
 * colour, position, power and attenuation. Both methods issue glUniform calls, which write to
 * whichever program is in use, so this program must be current when they run.
 */
package tordania.shader;

import android.graphics.Matrix;
import android.opengl.GLES20;

import tordania.core.Clock;
import tordania.light.DirectionalLight;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

/**
 * Diffuse texture shader lit per fragment, with normals perturbed by a
 * normal map texture.
 */

public final class BumpmapShader extends ShaderProgram {

	/**
	 * Normals and texture coordinates are used, colors are not.
	 */
	public BumpmapShader() {
		super();
		tag = getClass().getSimpleName();
		// Init shader source code.
		this.initSources();
		this.normalsUsed = true;
		this.colorsUsed = false;
		this.texCoordsUsed = true;
	}

	@Override
	protected final void initSources() {
		this.attributeNames = new String[] { "a_Position", "a_TextureCoord",
				"a_Normal" };
		// The vertex stage passes the world-space position V and the transformed normal N on, and
		// computes attenuation as 1 / (c1 + c2*d + c3*d*d) from components 1 to 3 of
		// u_LightAttenuation, ignoring component 0; for example (x, 1, 0.1, 0.01) at distance 10
		// gives 1 / (1 + 1 + 1) = 1/3.
		this.vertexSource = ""
				+ "precision mediump float;\n"
				+ "uniform mat4 u_MVPMatrix;\n"
				+ "uniform mat3 u_NMatrix;\n"
				+ "uniform mat4 u_MMatrix;\n"
				+ "uniform mat4 u_VMatrix;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec3 a_Normal;\n"
				+ "attribute vec2 a_TextureCoord;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "varying vec3 N;\n"
				+ "varying vec4 V;\n"
				+ "uniform vec3 u_LightPos;\n"
				+ "uniform vec4 u_LightAttenuation;\n"
				+ "varying float v_Attenuation;\n"
				+ "void main() {\n"
				+ "\tvec4 position = a_Position;\n"
				+ "\tfloat dist = 0.0;\n"
				+ "\tvec3 normal = a_Normal;\n"
				+ "\tgl_Position = u_MVPMatrix * position;\n"
				+ "\tv_TextureCoord = a_TextureCoord;\n"
				+ "\tN = normalize(u_NMatrix * normal);\n"
				+ "\tV = u_MMatrix * position;\n"
				+ "\tdist = distance(V.xyz, u_LightPos);\n"
				+ "\tv_Attenuation = 1.0 / (u_LightAttenuation[1] + u_LightAttenuation[2] * dist + u_LightAttenuation[3] * dist * dist);\n"
				+ "}";
		// The normal-map colour is mapped from [0,1] to [-1,1], its z is negated, and it is added
		// to N and renormalised; a flat texel (0.5, 0.5, 1.0) becomes (0, 0, -1) before the sum.
		// Diffuse intensity is clamped below at 0.1 rather than 0, so a surface with dot -0.5
		// still gets 0.1 times u_LightPower, and the ambient term is added after the texture is
		// lit.
		this.fragmentSource = ""
				+ "precision mediump float;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "varying vec3 N;\n"
				+ "varying vec4 V;\n"
				+ "varying float v_Attenuation;\n"
				+ "uniform sampler2D u_DiffuseTexture;\n"
				+ "uniform sampler2D u_NormalTexture;\n"
				+ "uniform vec4 u_AmbientColor;\n"
				+ "uniform float u_AmbientIntensity;\n"
				+ "uniform vec3 u_LightPos;\n"
				+ "uniform float u_LightPower;\n"
				+ "void main() {\n"
	            + "\tvec3 bumpnormal = normalize(texture2D(u_NormalTexture, v_TextureCoord).rgb * 2.0 - 1.0);"
				+ "\tbumpnormal.z = -bumpnormal.z;"
				+ "\tbumpnormal = normalize(bumpnormal + N);"
				+ "\tvec3 L = normalize(u_LightPos - V.xyz);\n" 
				+ "\tfloat intensity = 0.0;\n"
				+ "\tintensity += u_LightPower * max(dot(bumpnormal, L), 0.1);\n"
				+ " \tvec3 color = intensity * texture2D(u_DiffuseTexture, v_TextureCoord).rgb;"
				+ "\tgl_FragColor = vec4(color, 1.0) + u_AmbientColor * u_AmbientIntensity;\n" + "}";
	}

	/** Uniforms */
	private int normalMatrixLoc, modelMatrixLoc, viewMatrixLoc, ambientColorLoc, ambientIntensityLoc, lightPowerLoc, lightAttenuationLoc;

	/**
	 * Receives the final normal matrix on each draw; this is the array handed to
	 * glUniformMatrix3fv.
	 */
	private float []normalMatrixBuf = new float[9];
	
	@Override
	public final void draw(final Transform transform, final Camera camera, final Light light) {
		super.uploadMvp(transform, camera);
		// Set up own uniforms
	    float []modelMatrix = (transform == null ? Clock.getIdentityMatrix() : transform.getMatrix());
	    // Throws ClassCastException for any other Light subtype and NullPointerException when
	    // light is null, because dirLight is dereferenced below without a check.
	    DirectionalLight dirLight = (DirectionalLight) light;
		float normalMatrixValues[] = new float[9];
		float buff[] = new float[9];
		Matrix normalMatrix = new Matrix();
		Matrix inv = new Matrix();

		// Copies the upper-left 3x3 block of the column-major 4x4 model matrix;
		// android.graphics.Matrix reads these nine values as rows, so it holds the transpose of
		// that block.
		buff[0] = modelMatrix[0];
		buff[1] = modelMatrix[1];
		buff[2] = modelMatrix[2];
		buff[3] = modelMatrix[4];
		buff[4] = modelMatrix[5];
		buff[5] = modelMatrix[6];
		buff[6] = modelMatrix[8];
		buff[7] = modelMatrix[9];
		buff[8] = modelMatrix[10];

		normalMatrix.setValues(buff);
		inv.reset();

		// Inverting the transpose yields the transpose of the inverse; if the block is singular,
		// invert returns false and leaves inv at the identity set by reset.
		normalMatrix.invert(inv);
		inv.getValues(normalMatrixValues);

		// Transposing the nine values gives an array that GL, reading column-major with transpose
		// false, sees as the inverse transpose of the model block, which keeps normals
		// perpendicular under non-uniform scale: a scale of (2, 1, 1) gives a normal matrix of
		// (0.5, 1, 1).
		buff[0] = normalMatrixValues[0];
		buff[1] = normalMatrixValues[3];
		buff[2] = normalMatrixValues[6];
		buff[3] = normalMatrixValues[1];
		buff[4] = normalMatrixValues[4];
		buff[5] = normalMatrixValues[7];
		buff[6] = normalMatrixValues[2];
		buff[7] = normalMatrixValues[5];
		buff[8] = normalMatrixValues[8];

		// Round-trips buff through inv into the reused normalMatrixBuf field, which is uploaded
		// next.
		inv.setValues(buff);
		inv.getValues(this.normalMatrixBuf);
		
		GLES20.glUniformMatrix3fv(this.normalMatrixLoc, 1, false, this.normalMatrixBuf, 0);
		GLES20.glUniformMatrix4fv(modelMatrixLoc, 1, false, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(viewMatrixLoc, 1, false, camera.getViewMatrix(), 0);
		// Set ambient color.
		GLES20.glUniform4fv(ambientColorLoc, 1, dirLight.ambient, 0);
		// Set ambient intensity.
		GLES20.glUniform1f(ambientIntensityLoc, dirLight.diffuse[0]);
		// Set light position.
		GLES20.glUniform3fv(this.uniforms.lightLocation, 1, dirLight.getPosition(), 0);
		// Set light intensity.
		GLES20.glUniform1f(this.lightPowerLoc, dirLight.intensity);
		// Set light attenuation.
		GLES20.glUniform4fv(this.lightAttenuationLoc, 1, dirLight.attenuation, 0);
	}

	@Override
	public final void bindLocations() {
		this.uniforms.mvpLocation = GLES20.glGetUniformLocation(this.programHandle, "u_MVPMatrix");
		this.uniforms.positionLocation = GLES20.glGetAttribLocation(this.programHandle, "a_Position");
		this.uniforms.normalLocation = GLES20.glGetAttribLocation(programHandle, "a_Normal");
		this.uniforms.texCoordLocation = GLES20.glGetAttribLocation(this.programHandle, "a_TextureCoord");
		this.uniforms.lightLocation = GLES20.glGetUniformLocation(this.programHandle, "u_LightPos");

		this.uniforms.textureLocation = GLES20.glGetUniformLocation(this.programHandle, "u_DiffuseTexture");
		// Fixes the diffuse sampler to texture unit 0 and the normal map below to unit 1, so
		// callers must bind the two textures to those units before drawing.
		GLES20.glUniform1i(uniforms.textureLocation, 0);

		this.uniforms.normalTextureLoc = GLES20.glGetUniformLocation(this.programHandle, "u_NormalTexture");
		GLES20.glUniform1i(uniforms.normalTextureLoc, 1);

		this.viewMatrixLoc = GLES20.glGetUniformLocation(this.programHandle, "u_VMatrix");

		this.normalMatrixLoc = GLES20.glGetUniformLocation(this.programHandle, "u_NMatrix");
		this.modelMatrixLoc = GLES20.glGetUniformLocation(this.programHandle, "u_MMatrix");

		this.ambientColorLoc = GLES20.glGetUniformLocation(this.programHandle, "u_AmbientColor");
		this.ambientIntensityLoc = GLES20.glGetUniformLocation(this.programHandle, "u_AmbientIntensity");

		this.lightPowerLoc = GLES20.glGetUniformLocation(this.programHandle, "u_LightPower");
		this.lightAttenuationLoc = GLES20.glGetUniformLocation(this.programHandle, "u_LightAttenuation");
	}
}
