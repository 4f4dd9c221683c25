/*
 * Renders a reflective water surface. The vertex shader scrolls two normal-map coordinates over
 * time and projects each vertex, flattened to y = 0, through a second fixed reflection matrix. The
 * fragment shader turns that into screen-space coordinates, perturbs them with the summed
 * normal-map samples and samples the reflection texture. The constructor builds the fixed look-at
 * view once. draw uploads the object MVP, advances a wave phase at most once per interval while
 * the Clock runs, and uploads that phase with projection*fixedView.
 */
package tordania.shader;

import android.opengl.GLES20;
import android.opengl.Matrix;

import tordania.core.Clock;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.scene.PerspectiveCamera;
import tordania.transform.Transform;

public final class WaterShader2 extends ShaderProgram {
	/**
	 * Holds projection * viewMatrix, recomputed on every draw and uploaded as the reflection
	 * matrix.
	 */
	private float[] mvpMatrix = new float[16];
	/**
	 * Fixed view from (0, 45, 45) towards the origin with y up, set once in the constructor.
	 */
	private float[] viewMatrix = new float[16];
	/**
	 * Value sent to the time uniform. It starts at 37 and wraps back to -0.15 once it reaches 40.
	 */
	private float wavePhase = 37;
	/**
	 * Minimum gap in milliseconds between phase steps, giving at most one step per 50 ms of Clock
	 * time.
	 */
	private long updateIntervalMs = 50;
	/**
	 * Clock time of the last phase step, set in the constructor so the first step waits a full
	 * interval.
	 */
	private long lastUpdateTime;
	private int reflectionMatrixLocation;
	private int timeLocation;

	public WaterShader2() {
		tag = getClass().getSimpleName();
		
		initSources();
		normalsUsed = false;
		colorsUsed = false;
		texCoordsUsed = true;
		Matrix.setIdentityM(mvpMatrix, 0);
		Matrix.setIdentityM(viewMatrix, 0);
		final float eyeX = 0f;
		final float eyeY = 45f;
		final float eyeZ = 45f;

		// We are looking toward the origin
		final float lookX = 0.0f;
		final float lookY = 0.0f;
		final float lookZ = 0.0f;

		// Set our up vector. This is where our head would be pointing were we
		// holding the camera.
		final float upX = 0.0f;
		final float upY = 1.0f;
		final float upZ = 0.0f;
		Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY,
				lookZ, upX, upY, upZ);

		lastUpdateTime = Clock.now();

	}

	@Override
	protected void initSources() {

		// Bound to locations 0 and 1, in this order, at link time; they match the shader's
		// attribute names.
		attributeNames = new String[] { "vertex", "aTextureCoord" };

		// vTextureCoord0 scrolls twice as fast as vTextureCoord1, so at time 38 they are offset by
		// (3.8, 3.8) and (1.9, 1.9). The reflection clip position replaces vertex y with 0,
		// projecting each point onto the water plane.
		vertexSource = ""
				+ "attribute vec4 vertex;                                                       \n"
				+ "attribute vec2 aTextureCoord;                                                \n"
				+ "                                                                             \n"
				+ "uniform mat4 o2v_projection;                                                 \n"
				+ "uniform float time;                                                          \n"
				+ "uniform mat4 o2v_projection_reflection;                                      \n"
				+ "                                                                             \n"
				+ "varying vec2 vTextureCoord0;                                                 \n"
				+ "varying vec2 vTextureCoord1;                                                 \n"
				+ "varying vec4 vClipReflection;                                                \n"
				+ "float waves()\n"
				+ "{\n"
				+ "\tvec2 pos = vec2(vertex.x, vertex.z);"
				+ "\tvec2 diff = normalize(pos);\n"
				+ "\tfloat dist = distance(vec2(0.0, 0.0), pos);\n"
				+ "\tfloat displ = cos(dist*50.0-time*5.0) * 0.01;\n"
				+ "\treturn displ;\n"
				+ "}\n"
				+ "void main()                                                                  \n"
				+ "{                                                                            \n"
				+ "   const lowp vec2 BUMP_VELOCITY0 = vec2(0.05, 0.05);                 \t\t\n"
				+ "   gl_Position = o2v_projection * vertex;\n"
				+ "   vTextureCoord0 = aTextureCoord + time * BUMP_VELOCITY0 * 2.0;                   \n"
				+ "   vTextureCoord1 = aTextureCoord + time * BUMP_VELOCITY0;                   \n"
				+ "   vClipReflection = o2v_projection_reflection * vec4(vertex.x, 0.0, vertex.z, 1.0);\n"
				+ "}                                                                            \n";

		// Divides clip s and t by q and maps them from [-1, 1] to [0, 1]. For example, clip (0.4,
		// -0.2, _, 2.0) gives device (0.2, -0.1) and texture (0.6, 0.45). The two normal samples
		// are summed and lowered by 0.5 per channel. Their x and z then shift the lookup by 0.02
		// per unit before the reflection is sampled and dimmed to 80%.
		fragmentSource = ""
				+ "precision mediump float;                                                             \n"
				+ "uniform sampler2D reflection_sampler;                                                \n"
				+ "uniform sampler2D normal;                                                            \n"
				+ "                                                                                     \n"
				+ "varying vec2 vTextureCoord0;                                                         \n"
				+ "varying vec2 vTextureCoord1;                                                         \n"
				+ "varying vec4 vClipReflection;                                                        \n"
				+ "                                                                                     \n"
				+ "void main()                                                                          \n"
				+ "{                                                                                    \n"
				+ "   const float WAVE_DISTORTION = 0.02;                                               \n"
				+ "                                                                                     \n"
				+ "   vec2 vDeviceReflection = vClipReflection.st / vClipReflection.q;                  \n"
				+ "   vec2 vTextureReflection = vec2(0.5, 0.5) + 0.5 * vDeviceReflection;               \n"
				+ "                                                                                     \n"
				+ "   lowp vec3 vAccumulatedNormal = texture2D(normal, vTextureCoord0).rgb;             \n"
				+ "   vAccumulatedNormal += texture2D(normal, vTextureCoord1).rgb;                      \n"
				+ "   vAccumulatedNormal -= 0.5;                                                        \n"
				+ "                                                                                     \n"
				+ "   lowp vec2 vTmp = vAccumulatedNormal.xz;                                           \n"
				+ "   vTextureReflection.xy -= vTmp * WAVE_DISTORTION;                                  \n"
				+ "                                                                                     \n"
				+ "   gl_FragColor = texture2D (reflection_sampler, vTextureReflection); \n"
				+ "                                                                                     \n"
				+ "   gl_FragColor *= 0.8;            \t\t\t\t\t\t\t    \n"
				+ "}        \t\t\t\t\t\t\t\t\t\t\t\t\t                        \n"
				+ "";

	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		
		uploadMvp(transform, camera);
		long now = Clock.now();
		// Steps only while the Clock runs and more than updateIntervalMs has passed, so waves
		// pause with the clock and their pace does not follow the frame rate. Climbing from 37 by
		// 0.025 per step takes about 120 steps to reach 40.
		if (Clock.isRunning() && now - lastUpdateTime > updateIntervalMs) {
			wavePhase += 0.025f;
			if (wavePhase >= 40)
				wavePhase = -0.15f;

			lastUpdateTime = now;
		}

		// The reflection matrix ignores the camera and transform: it always combines the current
		// projection with the fixed viewMatrix.
		Matrix.multiplyMM(mvpMatrix, 0, PerspectiveCamera.getPerspectiveMatrix(), 0,
				viewMatrix, 0);
		GLES20.glUniform1f(timeLocation, wavePhase);
		GLES20.glUniformMatrix4fv(
				reflectionMatrixLocation, 1, false, mvpMatrix, 0);

	}

	@Override
	public void bindLocations() {
		reflectionMatrixLocation = GLES20.glGetUniformLocation(
				programHandle, "o2v_projection_reflection");
		uniforms.mvpLocation = GLES20.glGetUniformLocation(
				programHandle, "o2v_projection");

		uniforms.positionLocation = GLES20.glGetAttribLocation(
				programHandle, "vertex");
		uniforms.texCoordLocation = GLES20.glGetAttribLocation(
				programHandle, "aTextureCoord");
		timeLocation = GLES20.glGetUniformLocation(programHandle,
				"time");

		uniforms.textureLocation = GLES20.glGetUniformLocation(
				programHandle, "reflection_sampler");
		// glUniform1i sets the value on the program currently in use, so the program must be bound
		// when bindLocations runs. This assigns texture unit 0 to the reflection sampler and unit
		// 1 to the normal map.
		GLES20.glUniform1i(uniforms.textureLocation, 0);
		
		uniforms.textureLocation2 = GLES20.glGetUniformLocation(programHandle, "normal");
		GLES20.glUniform1i(uniforms.textureLocation2, 1);
	}

}
