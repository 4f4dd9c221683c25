/*
 * Builds a GLSL program that colours each fragment from a cube map sampled along the eye ray
 * reflected about the world-space normal, then adds an ambient term from the light. bindLocations
 * looks up the locations after linking. draw uploads the MVP through the base class, the model and
 * normal matrices and the camera position, and writes the light uniforms only when a light is
 * given. Uniforms left unwritten keep whatever value the program last received.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.core.Clock;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

/**
 * Reflective shader that samples a cube map along the reflected eye
 * direction.
 */

public final class CubemapShader extends ShaderProgram {

	public CubemapShader() {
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
		this.attributeNames = new String[] { "a_Position", "a_Normal", "a_TexCoordinate" };
		// The reflection direction is computed per vertex from the eye-to-vertex vector V minus
		// the camera position and the transformed normal, then interpolated; attenuation uses
		// components 1 to 3 of u_LightAttenuation as the constant, linear and quadratic terms.
		this.vertexSource = ""
				+ "precision mediump float;\n"
				+ "uniform mat4 u_MVPMatrix;\n"
				+ "uniform mat4 u_MMatrix;\n"
				+ "uniform mat3 u_NMatrix;\n"
				+ "uniform vec3 u_LightPos;\n"
				+ "uniform vec3 u_Camera_Position;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec2 a_TexCoordinate;\n"
				+ "attribute vec3 a_Normal;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "varying vec3 v_ReflectDir;\n"
				+ "varying vec3 v_Normal;\n"
				+ "varying vec3 N;\n"
				+ "varying vec4 V;\n"
				+ "varying float v_Attenuation;\n"
				+ "uniform vec4 u_LightAttenuation;\n"
				+ "void main() {\n"
				+ "\tfloat dist = 0.0;\n"
				+ "\tgl_Position = u_MVPMatrix * a_Position;\n"
				+ "\tV = u_MMatrix * a_Position;\n"
				+ "\tvec3 eyeDir = normalize(V.xyz - u_Camera_Position.xyz);\n"
				+ "\tN = normalize(u_NMatrix * a_Normal);\n"
				+ "\tv_ReflectDir = reflect(eyeDir, N);\n"
				+ "\tv_TextureCoord = a_TexCoordinate;\n"
				+ "\tv_Normal = a_Normal;\n"
				+ "\tdist = distance(V.xyz, u_LightPos);\n"
				+ "\tv_Attenuation = 1.0 / (u_LightAttenuation[1] + u_LightAttenuation[2] * dist + u_LightAttenuation[3] * dist * dist);\n"
				+ "}\n";
		// The final colour is the cube map texel plus u_AmbientColor times the per-channel
		// u_AmbientIntensity, so a light intensity of 0.5 with ambient (0.2, 0.2, 0.2, 1) adds
		// (0.1, 0.1, 0.1, 0.5).
		this.fragmentSource = "precision mediump float;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "varying vec3 v_ReflectDir;\n"
				+ "uniform samplerCube u_CubeMapTexture;\n"
				+ "varying vec3 N;\n"
				+ "varying vec4 V;\n"
				+ "varying vec3 v_Normal;\n"
				+ "uniform vec4 u_AmbientColor;\n"
				+ "uniform vec4 u_AmbientIntensity;\n"
				+ "uniform vec3 u_LightPos;\n" + "varying float v_Attenuation;\n"
				+ "uniform float u_LightPower;\n" 
				+ "void main() {\n"
				+ "\tfloat intensity = 0.0;\n" 
				+ "\tvec3 L = vec3(0.0);\n" 
				+ "\tL = normalize(u_LightPos - V.xyz);\n"
				+ "\tintensity += u_LightPower * max(dot(N, L), 0.1) * v_Attenuation;\n"
				+ "\tgl_FragColor = textureCube(u_CubeMapTexture, v_ReflectDir);\n"
				+ "\tgl_FragColor += u_AmbientColor * u_AmbientIntensity;}\n";
	}

	/** Uniforms */
	private int normalMatrixLoc, modelMatrixLoc, ambientColorLoc, ambientIntensityLoc, lightPowerLoc, lightAttenuationLoc;
	private float []normalMatrixBuf = new float[9];
	
	@Override
	public final void bindLocations() {
		this.uniforms.mvpLocation = GLES20.glGetUniformLocation(this.programHandle, "u_MVPMatrix");
		this.uniforms.lightLocation = GLES20.glGetUniformLocation(this.programHandle, "u_LightPos");
		this.uniforms.positionLocation = GLES20.glGetAttribLocation(this.programHandle, "a_Position");
		this.uniforms.normalLocation = GLES20.glGetAttribLocation(this.programHandle, "a_Normal");
		// No texture unit is assigned to the cube map sampler here, so it reads from unit 0, the
		// initial value of a sampler uniform.
		this.uniforms.textureLocation = GLES20.glGetUniformLocation(this.programHandle, "u_CubeMapTexture");
		this.uniforms.texCoordLocation = GLES20.glGetAttribLocation(this.programHandle, "a_TexCoordinate");

		// set for cube map shader
		this.uniforms.cameraPositionLoc = GLES20.glGetUniformLocation(this.programHandle, "u_Camera_Position");

		this.normalMatrixLoc = GLES20.glGetUniformLocation(this.programHandle, "u_NMatrix");
		this.modelMatrixLoc = GLES20.glGetUniformLocation(this.programHandle, "u_MMatrix");

		this.ambientColorLoc = GLES20.glGetUniformLocation(this.programHandle, "u_AmbientColor");
		this.ambientIntensityLoc = GLES20.glGetUniformLocation(this.programHandle, "u_AmbientIntensity");

		this.lightPowerLoc = GLES20.glGetUniformLocation(this.programHandle, "u_LightPower");
		this.lightAttenuationLoc = GLES20.glGetUniformLocation(this.programHandle, "u_LightAttenuation");
	}

	@Override
	public final void draw(Transform transform, Camera camera, Light light) {
		uploadMvp(transform, camera);
		// A null transform is treated as the identity matrix from Clock.
		float[] model = transform == null ? Clock.getIdentityMatrix() : transform.getMatrix();
		GLES20.glUniformMatrix4fv(this.modelMatrixLoc, 1, false, model, 0);
		// The normal matrix is the upper 3x3 of the model matrix.
		GLES20.glUniformMatrix3fv(this.normalMatrixLoc, 1, false, new float[] { model[0], model[1], model[2], model[4], model[5], model[6], model[8], model[9], model[10] }, 0);
		// The eye position feeds eyeDir in the vertex shader; getEye is called once for each
		// component.
		GLES20.glUniform3f(uniforms.cameraPositionLoc, camera.getEye().x, camera.getEye().y, camera.getEye().z);
		// With no light, the light position, ambient and attenuation uniforms are not written and
		// keep their previous values, or zero if they were never set.
		if (light != null) {
			GLES20.glUniform3f(uniforms.lightLocation, light.getPosition()[0], light.getPosition()[1], light.getPosition()[2]);
			// The ambient term: the light's ambient colour, times its intensity on every channel.
			GLES20.glUniform4fv(this.ambientColorLoc, 1, light.getAmbient(), 0);
			GLES20.glUniform4f(this.ambientIntensityLoc, light.getIntensity(), light.getIntensity(), light.getIntensity(), light.getIntensity());
			// Light power and the ambient intensity both come from the same light intensity value.
			GLES20.glUniform1f(this.lightPowerLoc, light.getIntensity());
			GLES20.glUniform4fv(this.lightAttenuationLoc, 1, light.getAttenuation(), 0);
		}
	}
}
