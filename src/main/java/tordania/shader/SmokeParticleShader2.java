/*
 * Builds a point-sprite smoke shader in which each particle's size cycles with time and the sprite
 * fades as it grows. It overrides compileShader so a failed compile also switches off effects
 * through TileLayerBuilder before reporting and throwing. Otherwise the flow matches the other
 * particle shaders: the constructor sets sources, the base class compiles and links, and
 * bindLocations caches handles. draw uploads the MVP, and applyUniforms feeds the per-particle
 * phase buffer, the time and the point size.
 */
package tordania.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.CrashReport;
import tordania.layout.TileLayerBuilder;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

public final class SmokeParticleShader2 extends ParticleShader {

	public SmokeParticleShader2() {
		tag = getClass().getSimpleName();
		
		initSources();
		normalsUsed = false;
		colorsUsed = false;
		texCoordsUsed = true;
	}

	/**
	 * Same steps as the base compileShader, except for the disableEffects call and the error text.
	 */
	@Override
	protected int compileShader(int type, String source) {

		int shaderHandle = GLES20.glCreateShader(type);

		String message = "";
		if (shaderHandle != 0) {
			// Pass in the shader source.
			GLES20.glShaderSource(shaderHandle, source);

			// Compile the shader.
			GLES20.glCompileShader(shaderHandle);

			// Get the compilation status.
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus,
					0);

			// If the compilation failed, delete the shader.
			if (compileStatus[0] == 0) {
				message = (new AndroidGL20()).glGetShaderInfoLog(shaderHandle);
				Log.v("ShaderParent", "Compile error: " + message);
				GLES20.glDeleteShader(shaderHandle);
				shaderHandle = 0;
			}

		}

		if (shaderHandle == 0) {
			// Runs before the throw, so effects stay off even if a caller catches the exception.
			TileLayerBuilder.disableEffects();
			
			String error = "Error creating shader particle smoke 3d " + tag + ": "
					+ message;
			CrashReport.logger.logMessage(error);
			throw new RuntimeException(error);
		}

		return shaderHandle;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position" };
		// vSize = mod(aVelocity + uTime, 1) is a per-particle phase in [0, 1) that scales the
		// point size. It is then remapped so the first half of the cycle gives 0 and the second
		// half rises towards 1. For example, phase 0.75 gives size 0.75 * uPointSize and vSize
		// 0.5.
		vertexSource = "" + "precision mediump float;\n" +

				"uniform mat4 uMVPMatrix;\n" + "uniform float uPointSize;\n"
				+ "uniform float uTime;\n" +

				"attribute vec4 aPosition;\n" + "attribute vec2 aTextureCoord;\n"
				+ "attribute float aVelocity;\n" +

				"varying vec2 vTextureCoord;\n" + "varying float vSize;\n"
				+

				"void main() {\n"
				+ "\tvSize = mod(aVelocity + uTime, 1.0);\n"
				+ "\tgl_PointSize = uPointSize * vSize;\n"
				+ "\tgl_Position = uMVPMatrix * aPosition;\n"
				+ "\tvTextureCoord = aTextureCoord;\n"
				+ "\tvSize = (max(vSize, 0.5) - 0.5) * 2.0;\n" + "}\n" + "";

		// Multiplies the sprite by 1 - vSize, so particles stay at full strength up to half the
		// cycle and then fade towards nothing as the phase nears 1.
		fragmentSource = "" + "precision mediump float;\n" +

				"uniform sampler2D uDiffuseTexture;\n" +

				"varying vec2 vTextureCoord;\n" + "varying float vSize;\n" +

				"void main() {\n"
				+ "\t\tgl_FragColor = texture2D(uDiffuseTexture, gl_PointCoord);\n"
				+ "\t\tgl_FragColor *= (1.0 - vSize);\n"
				+ "}\n" + "";
	}

	/**
	 * Reads one tightly packed float per vertex from offset 0 of the buffer bound to
	 * GL_ARRAY_BUFFER. Call it with this program current and after bindLocations.
	 */
	public void applyUniforms(AndroidGL20 gl, float elapsed, float pointSize) {
		gl.glVertexAttribPointer(velocityLocation, 1, GLES20.GL_FLOAT, false, 0, 0);
		GLES20.glEnableVertexAttribArray(velocityLocation);

		GLES20.glUniform1f(timeLocation, elapsed);
		GLES20.glUniform1f(pointSizeLocation, pointSize);
	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadMvp(transform, camera);
	}

	@Override
	public void bindLocations() {
		uniforms.mvpLocation = GLES20.glGetUniformLocation(programHandle,
				"uMVPMatrix");

		uniforms.positionLocation = GLES20.glGetAttribLocation(programHandle,
				"aPosition");
		uniforms.texCoordLocation = GLES20.glGetAttribLocation(programHandle,
				"aTextureCoord");
		velocityLocation = GLES20.glGetAttribLocation(programHandle,
				"aVelocity");
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle,
				"uDiffuseTexture");
		pointSizeLocation = GLES20.glGetUniformLocation(programHandle,
				"uPointSize");
		timeLocation = GLES20.glGetUniformLocation(programHandle, "uTime");
	}

}
