/*
 * Renders a water surface whose vertices rise and fall in rings around the model origin and that
 * samples a reflection texture distorted by two scrolling normal-map lookups. draw moves a wave
 * offset forward at most once per 50 ms of Clock time, sends it as the time uniform that drives
 * both the rings and the scrolling, and uploads a reflection projection made from the camera's
 * perspective matrix and a fixed look-at view. bindLocations must run first, because it fills the
 * locations that draw writes to and places the samplers on units 0 and 1.
 */
package tordania.shader;

import android.opengl.GLES20;
import android.opengl.Matrix;

import tordania.core.Clock;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.scene.PerspectiveCamera;
import tordania.transform.Transform;

/**
 * Water reflection shader that also displaces vertices into waves.
 */
public final class WavingWaterShader extends ShaderProgram {
	
	
	/**
	 * Filled by bindLocations and written to by draw on every frame.
	 */
	private int timeLocation;
	private int reflectionMatrixLocation;
	// MODEL VIEW PROJ MATRIX
	private float[] modelViewProjection = new float[16];
	/**
	 * Fixed view from (0, 45, 45) toward the origin with Y up, set in the constructor; only the
	 * perspective part of the reflection projection changes between draws.
	 */
	private float[] viewMatrix = new float[16];
	/**
	 * wave offset
	 */
	private float waveOffset = 13;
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
	public WavingWaterShader() {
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
		// Starting the timer here means the first wave step needs more than 50 ms of Clock time
		// after construction.
		lastUpdateTime = Clock.now();
	}

	@Override
	protected void initSources() {

		attributeNames = new String[] { "vertex", "aTextureCoord" };

		// waves() returns cos(dist * 50 - time * 5) * 0.01, where dist is the vertex's xz distance
		// from the model origin, so rings shift as time grows. main scales this by 5 and caps it
		// at 0.015, so heights run from -0.05 to 0.015: at dist 0 and time 0 the raw 0.05 is
		// capped to 0.015, and where the cosine is -1 the vertex drops by 0.05. The reflection
		// uses the vertex flattened to y = 0, without that displacement.
		vertexSource = "attribute vec4 vertex;                                                       \n"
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
				+ "   gl_Position = o2v_projection * vec4(vertex.x, vertex.y + min(waves()*5.0, 0.015), vertex.z, 1.0);\n"
				+ "   vTextureCoord0 = aTextureCoord + time * BUMP_VELOCITY0;                                  \n"
				+ "   vTextureCoord1 = aTextureCoord - time * BUMP_VELOCITY0;                                  \n"
				+ "   vClipReflection = o2v_projection_reflection * vec4(vertex.x, 0.0, vertex.z, 1.0);\n"
				+ "}                                                                            \n";


		// Clip coordinates are divided by w and mapped from [-1, 1] to [0, 1], so device x 0
		// samples at 0.5. The summed normal samples minus 0.5 shift the lookup by their x and z
		// parts times 0.02, and the color is scaled to 80 percent.
		fragmentSource = "precision mediump float;                                                             \n"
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
				+ "}        \t\t\t\t\t\t\t\t\t\t\t\t\t                        \n";

	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadMvp(transform, camera);
		long currentTime = tordania.core.Clock.now();
		// While Clock is stopped the offset stays fixed, so the waves freeze.
		if (tordania.core.Clock.isRunning()) {
			long diff = currentTime - lastUpdateTime;
			// Each draw takes at most one 0.025 step, so a 500 ms gap still adds only 0.025; at
			// one step every 50 ms the offset takes at least 40 seconds to rise by 20.
			if (diff > updateIntervalMs) {
				waveOffset += 0.025f;
				if (waveOffset > 100) {
					// From its start at 13 the offset climbs in 0.025 steps; once past 100 it
					// restarts at 0.025, one step above zero, rather than at 13.
					waveOffset = 0.025f;
				}
				lastUpdateTime = currentTime;
			}
		}

		// multiple with matrix
		Matrix.multiplyMM(modelViewProjection, 0,
				PerspectiveCamera.getPerspectiveMatrix(), 0, viewMatrix, 0);
		// Uploaded on every draw, so the shader always sees the latest offset, even when no step
		// was taken.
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
		timeLocation = GLES20.glGetUniformLocation(programHandle,
				"time");
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle,
				"reflection_sampler");
		// glUniform1i writes to the program in use: the reflection texture goes to unit 0 and the
		// normal map to unit 1, where the textures must be bound before drawing.
		GLES20.glUniform1i(uniforms.textureLocation, 0);
		uniforms.textureLocation2 = GLES20.glGetUniformLocation(programHandle,
				"normal");
		GLES20.glUniform1i(uniforms.textureLocation2, 1);

	}

}
