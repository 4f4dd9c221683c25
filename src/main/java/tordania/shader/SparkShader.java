/*
 * Animates sparks on the GPU. Each vertex moves from its start position along its velocity, scaled
 * by the time uniform; the sprite shrinks and shifts from a start colour to an end colour as time
 * reaches 16, and is drawn as a soft round sprite. draw uploads only the matrix. Time, size,
 * velocity and colours come from applyUniforms, and softness from setSoftness. Both write straight
 * to the current program, so bindLocations must have run and this program must be current before
 * either is called.
 */
package tordania.shader;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

/** Sparks: point sprites flying along their velocity, fading from a start to an end colour with age. */
public final class SparkShader extends ParticleShader {
	private int colorLocation = -1;
	private int colorEndLocation = -1;
	private int softnessLocation = -1;

	public SparkShader() {
		tag = getClass().getSimpleName();
		initSources();
		normalsUsed = false;
		texCoordsUsed = true;
		colorsUsed = false;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position" };
		// For example, time 8 gives an age of 8 / 16 = 0.5, so the sprite is at half size and
		// halfway between the two colours. From time 16 on, the size is 0. Movement is linear:
		// start position plus velocity times time.
		vertexSource = "uniform mat4 uMVPMatrix;\n"
				+ "uniform float uPointSize;\n"
				+ "uniform float uTime;\n"
				+ "attribute vec4 aPosition;\n"
				+ "attribute vec3 aVelocity;\n"
				+ "varying float vAge;\n"
				+ "void main() {\n"
				+ "  vAge = clamp(uTime / 16.0, 0.0, 1.0);\n"
				+ "  gl_Position = uMVPMatrix * vec4(aPosition.xyz + aVelocity * uTime, 1.0);\n"
				+ "  gl_PointSize = uPointSize * (1.0 - vAge);\n"
				+ "}\n";
		// The edge factor fades with the distance d from the sprite centre. With softness 4, d =
		// 0.4 gives (0.5 - 0.4) * 4 = 0.4, and the centre clamps to 1. Anything beyond d = 0.5,
		// such as the corners, gets 0, which makes the sprite round. The factor scales alpha as
		// well as rgb.
		fragmentSource = "precision mediump float;\n"
				+ "uniform sampler2D uDiffuseTexture;\n"
				+ "uniform vec3 uColor;\n"
				+ "uniform vec3 uColorEnd;\n"
				+ "uniform float uSoftness;\n"
				+ "varying float vAge;\n"
				+ "void main() {\n"
				+ "  float edge = clamp((0.5 - length(gl_PointCoord - vec2(0.5))) * uSoftness, 0.0, 1.0);\n"
				+ "  gl_FragColor = texture2D(uDiffuseTexture, gl_PointCoord) * vec4(mix(uColor, uColorEnd, vAge), 1.0) * edge;\n"
				+ "}\n";
	}

	@Override
	public void applyUniforms(AndroidGL20 gl, float time, float pointSize, float[] color, float[] colorEnd) {
		applyUniforms(gl, time, pointSize);
		GLES20.glUniform3fv(colorLocation, 1, color, 0);
		GLES20.glUniform3fv(colorEndLocation, 1, colorEnd, 0);
	}

	/**
	 * The value is uploaded at once and not stored, so this must be called while this program is
	 * current. It lasts until it is set again.
	 */
	public void setSoftness(float softness) {
		GLES20.glUniform1f(softnessLocation, softness);
	}

	@Override
	public void bindLocations() {
		uniforms.mvpLocation = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
		uniforms.positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition");
		// The sampler is given no unit here, so it keeps GL's initial value 0, which is texture
		// unit 0.
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle, "uDiffuseTexture");
		velocityLocation = GLES20.glGetAttribLocation(programHandle, "aVelocity");
		pointSizeLocation = GLES20.glGetUniformLocation(programHandle, "uPointSize");
		timeLocation = GLES20.glGetUniformLocation(programHandle, "uTime");
		colorLocation = GLES20.glGetUniformLocation(programHandle, "uColor");
		colorEndLocation = GLES20.glGetUniformLocation(programHandle, "uColorEnd");
		softnessLocation = GLES20.glGetUniformLocation(programHandle, "uSoftness");
	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadMvp(transform, camera);
	}
}
