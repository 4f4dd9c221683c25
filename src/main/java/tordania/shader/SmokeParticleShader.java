/*
 * Draws smoke as point sprites whose vertices rise over time and wrap back once they cover a set
 * height. compileShader is overridden to record, in a flag shared by every instance, whether the
 * latest compile succeeded, and to report a failure to CrashReport before throwing. After
 * bindLocations, callers send the velocity attribute, time, scale and point size through
 * bindParticleAttributes and the height through setSmokeHeight. draw itself uploads only the MVP
 * matrix.
 */
package tordania.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.CrashReport;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

/**
 * Particle shader for smoke, with controls such as
 * {@link SmokeParticleShader#scale} and {@link #smokeHeightLocation}
 */
public final class SmokeParticleShader extends ParticleShader {

	/**
	 * shader compiled or not. Set when a shader of this class compiles
	 */
	private static boolean compiled = false;
	/**
	 * scaling cloud
	 */
	private float scale;
	/**
	 * location of smoke height
	 */
	private int smokeHeightLocation = 0;
	
	/**
	 * scale location
	 */
	private int scaleLocation = 0;

	public SmokeParticleShader() {
		super();
		// At 1.0 the shader draws points at exactly uPointSize; the value reaches the shader only
		// through bindParticleAttributes.
		scale = 1.0f;
		tag = getClass().getSimpleName();
		initSources();
		normalsUsed = false;
		colorsUsed = false;
		texCoordsUsed = true;
	}

	/**
	 * is compiled or not
	 */
	public static boolean isCompiled() {
		// The flag is static, so it reports the outcome of the latest compileShader call made by
		// any instance.
		return compiled;
	}
	
	@Override
	protected int compileShader(int shaderType, String shaderSource) {

		// A zero handle from glCreateShader skips compilation and goes straight to the failure
		// branch below.
		int shaderHandle = GLES20.glCreateShader(shaderType);
		String info = "";

		if (shaderHandle != 0) {
			// Pass in the shader source.
			GLES20.glShaderSource(shaderHandle, shaderSource);

			// Compile the shader.
			GLES20.glCompileShader(shaderHandle);

			// Get the compilation status.
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS,
					compileStatus, 0);

			// If the compilation failed, delete the shader.
			if (compileStatus[0] == 0) {
				// The info log is read before the shader is deleted, because deleting discards it.
				info = new AndroidGL20().glGetShaderInfoLog(shaderHandle);
				Log.v("ShaderParent", "Compile error: " + info);
				GLES20.glDeleteShader(shaderHandle);
				shaderHandle = 0;
			}
		}

		// Both a creation failure and a compile failure arrive here with handle 0: the flag is
		// cleared, the message goes to CrashReport, and the exception means callers never receive
		// a zero handle.
		if (shaderHandle == 0) {
			compiled = false;
			CrashReport.logger.logMessage("Error creating shader particle smoke 2d " + tag
					+ ": " + info);
			throw new RuntimeException("Error creating shader particle smoke 2d " + tag
					+ ": " + info);
		}else {
			compiled = true;
		}

		return shaderHandle;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position" };

	// mod with a negative divisor keeps the vertical offset in (-uSmokeHeight, 0], so it cycles
	// once per uSmokeHeight units of aVelocity.z * uTime; horizontal drift is that offset times
	// aVelocity.x. Point size is uPointSize / uScale, so a size of 32 with scale 2 gives 16-pixel
	// sprites.
	vertexSource = "precision mediump float;\n"
		+ "uniform mat4 uMVPMatrix;\n"
		+ "uniform float uPointSize;\n"
		+ "uniform float uScale;\n"
		+ "uniform float uTime;\n"
		+ "uniform float uSmokeHeight;\n"
		+ "attribute vec4 aPosition;\n"
		+ "attribute vec2 aTextureCoord;\n"
		+ "attribute vec3 aVelocity;\n"
		+ "varying vec2 vTextureCoord;\n"
		+ "varying float vHeight;\n"
		+ "void main() {\n"
		+ "\tvec4 position = aPosition;\n"
		+ "\tvHeight = mod(aVelocity.z * uTime, -uSmokeHeight);\n"
		+ "\tposition.z += vHeight;\n"
		+ "\tposition.x += vHeight * aVelocity.x;\n"
		+ "\tgl_PointSize = uPointSize / uScale;\n"
		+ "\tgl_Position = uMVPMatrix * position;\n"
		+ "\t\tvTextureCoord = aTextureCoord;\n"
		+ "\tvHeight = (position.z - uSmokeHeight - vHeight) / uSmokeHeight;"
		+ "}\n";

	// Sampling with gl_PointCoord stretches the whole texture across each point sprite.
	fragmentSource = "precision mediump float;\n"
		+ "varying vec2 vTextureCoord;\n"
		+ "varying float vHeight;\n"
		+ "uniform sampler2D uDiffuseTexture;\n"
		+ "void main() {\n"
		+ "\t\tgl_FragColor = texture2D(uDiffuseTexture, gl_PointCoord);\n"
		+ "}\n";


	}
	/**
	 * Stored only; the value goes out as uScale on the next bindParticleAttributes call.
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}
	
	
	public void bindParticleAttributes(AndroidGL20 gl, float elapsedTime,
			float pointSize) {
		
		// Offset 0 reads velocities from the buffer currently bound to GL_ARRAY_BUFFER, so the
		// caller must bind the velocity buffer first.
		gl.glVertexAttribPointer(velocityLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
		GLES20.glEnableVertexAttribArray(velocityLocation);
		// These uniforms go to the program in use, so this call must come after this program is
		// made current.
		GLES20.glUniform1f(timeLocation, elapsedTime);
		GLES20.glUniform1f(scaleLocation, scale);
		GLES20.glUniform1f(pointSizeLocation, pointSize);

	}
	
	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		// Only the MVP matrix is sent here; the particle inputs come from bindParticleAttributes
		// and setSmokeHeight.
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
		timeLocation = GLES20.glGetUniformLocation(programHandle,
				"uTime");
		scaleLocation = GLES20.glGetUniformLocation(programHandle,
				"uScale");
		// setSmokeHeight is the only user of this location, so it has to run after this method.
		smokeHeightLocation = GLES20.glGetUniformLocation(programHandle,
				"uSmokeHeight");
		
	}
	
	public void setSmokeHeight(float smokeHeight) {
		// Sent immediately to the program in use instead of being stored, so this program must be
		// current and bindLocations must have run.
		GLES20.glUniform1f(smokeHeightLocation, smokeHeight);
		
	}
	
}
