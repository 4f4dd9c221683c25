/*
 * Renders a water surface by sampling a reflection texture, distorted by two scrolling copies of a
 * normal map. draw moves a wave offset forward at most once per 50 ms of Clock time and sends it
 * as the time uniform. It also builds a reflection projection from the camera's perspective matrix
 * and a fixed look-at view. bindLocations places the reflection texture on unit 0 and the normal
 * map on unit 1.
 */
package tordania.shader;

import android.opengl.GLES20;
import android.opengl.Matrix;

import tordania.core.Clock;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.scene.PerspectiveCamera;
import tordania.transform.Transform;

public final class WaterReflectShader extends ShaderProgram {

	private int timeLocation;
	private int reflectionMatrixLocation;
	// MODEL VIEW PROJ MATRIX
	private float[] modelViewProjection = new float[16];
	/**
	 * Fixed view from (0, 45, 45) toward the origin with Y up, set once in the constructor; draw
	 * multiplies the perspective matrix by it.
	 */
	private float[] viewMatrix = new float[16];
	/**
	 * wave offset
	 */
	private float waveOffset = -100;
	/**
	 * update interval for waves
	 */
	private long updateIntervalMs = 50;
	/**
	 * needed for update interval
	 */
	private long lastUpdateTime;

	/**
	 * creates a program
	 */
	public WaterReflectShader() {
		tag = getClass().getSimpleName();
		initSources();
		normalsUsed = false;
		colorsUsed = false;
		texCoordsUsed = true;
		// set MODELVIEW PROJ matrix to identity
		Matrix.setIdentityM(modelViewProjection, 0);
		// set view matrix to identity
		Matrix.setIdentityM(viewMatrix, 0);
		// set the view matrix so we can view the reflected scene
		Matrix.setLookAtM(viewMatrix, 0, 0.0F, 45.0F, 45.0F, 0.0F, 0.0F, 0.0F,
				0.0F, 1.0F, 0.0F);
		// Because the timer starts at construction, the first wave step needs more than 50 ms of
		// Clock time after creation.
		lastUpdateTime = Clock.now();
	}

	@Override
	protected void initSources() {

		attributeNames = new String[] { "vertex", "aTextureCoord" };

		// Normal-map coordinates scroll in opposite diagonal directions at 0.05 per unit of time.
		// The reflection position flattens the vertex to y = 0 and shifts x and z by time * 1.5
		// before projecting it.
		vertexSource = "attribute vec4 vertex;\n" +
				"attribute vec2 aTextureCoord;\n" +
				"uniform mat4 o2v_projection;\n" +
				"uniform float time;\n" +
				"uniform mat4 o2v_projection_reflection;\n" +
				"varying vec2 vTextureCoord0;\n" +
				"varying vec2 vTextureCoord1;\n" +
				"varying vec4 vClipReflection;\n" +
				"void main()\n" +
				"{\n" +
				"   const lowp vec2 BUMP_VELOCITY0 = vec2(0.05, 0.05);\n"
				+
				"   gl_Position = o2v_projection * vertex;\n"
				+
				"   vTextureCoord0 = aTextureCoord + time * BUMP_VELOCITY0;\n"
				+
				"   vTextureCoord1 = aTextureCoord - time * BUMP_VELOCITY0;\n"
				+
				"   vClipReflection = o2v_projection_reflection * vec4(vertex.x - time * 1.5, 0.0, vertex.z - time * 1.5, 1.0);\n"
				+
				"}\n";

		// Clip coordinates are divided by w and mapped from [-1, 1] to [0, 1], so device x -1
		// gives 0.0 and 0 gives 0.5. The x and z parts of the two normal samples, minus 0.5, shift
		// that lookup by 0.04 each, and the color is scaled to 80 percent.
		fragmentSource = "precision mediump float;\n" +
				"uniform sampler2D reflection_sampler;\n" +
				"uniform sampler2D normal;\n" +
				"varying vec2 vTextureCoord0;\n" +
				"varying vec2 vTextureCoord1;\n" +
				"varying vec4 vClipReflection;\n" +
				"void main()\n" +
				"{\n" +
				"   const float WAVE_DISTORTION = 0.04;\n" +
				"   vec2 vDeviceReflection = vClipReflection.st / vClipReflection.q;\n" +
				"   vec2 vTextureReflection = vec2(0.5, 0.5) + 0.5 * vDeviceReflection;\n" +
				"   lowp vec3 vAccumulatedNormal = texture2D(normal, vTextureCoord0).rgb;\n" +
				"   vAccumulatedNormal += texture2D(normal, vTextureCoord1).rgb;\n" +
				"   vAccumulatedNormal -= 0.5;\n" +
				"   lowp vec2 vTmp = vAccumulatedNormal.xz;\n" +
				"   vTextureReflection.xy -= vTmp * WAVE_DISTORTION;\n" +
				"   gl_FragColor = texture2D (reflection_sampler, vTextureReflection); \n" +
				"   gl_FragColor *= 0.8;\n" +
				"}\n";

	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadMvp(transform, camera);
		long currentTime = tordania.core.Clock.now();
		// While Clock is stopped the offset stays fixed, so the waves pause along with it.
		if (tordania.core.Clock.isRunning()) {
			long diff = currentTime - lastUpdateTime;
			// Each draw takes at most one 0.025 step however long the gap, so a 500 ms gap still
			// adds just 0.025; the value climbs from -100, and once it passes 100 it restarts at
			// -100.
			if (diff > updateIntervalMs) {
				waveOffset += 0.025f;
				if (waveOffset > 100) {
					waveOffset = -100;
				}
				lastUpdateTime = currentTime;
			}
		}

		// multiple with matrix
		Matrix.multiplyMM(modelViewProjection, 0,
				PerspectiveCamera.getPerspectiveMatrix(), 0, viewMatrix, 0);
		GLES20.glUniform1f(timeLocation, waveOffset);
		// SEnd ths matrix to the program
		GLES20.glUniformMatrix4fv(reflectionMatrixLocation, 1, false,
				modelViewProjection, 0);

	}

	@Override
	public void bindLocations() {
		reflectionMatrixLocation = GLES20.glGetUniformLocation(programHandle,
				"o2v_projection_reflection");
		uniforms.mvpLocation = GLES20.glGetUniformLocation(programHandle,
				"o2v_projection");
		uniforms.positionLocation = GLES20.glGetAttribLocation(programHandle,
				"vertex");
		uniforms.texCoordLocation = GLES20.glGetAttribLocation(programHandle,
				"aTextureCoord");
		timeLocation = GLES20.glGetUniformLocation(programHandle, "time");
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle,
				"reflection_sampler");
		// glUniform1i writes to the program in use: the reflection texture goes to unit 0 and the
		// normal map to unit 1.
		GLES20.glUniform1i(uniforms.textureLocation, 0);
		uniforms.textureLocation2 = GLES20.glGetUniformLocation(programHandle,
				"normal");
		GLES20.glUniform1i(uniforms.textureLocation2, 1);

	}

}
