/*
 * Draws a textured mesh whose texture lookup is shifted by a ripple term computed per vertex from
 * a time uniform. Sources are set in the constructor, the base class compiles them, and
 * bindLocations caches the handles. Each draw uploads the model and MVP matrices, then advances a
 * private clock by a fixed step and uploads it. resetTime restarts that clock from zero.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

public final class RippleShader extends ShaderProgram {
	/**
	 * Value sent to uTime. It grows on every draw until resetTime is called.
	 */
	private float elapsedTime = 0f;
	private int timeLocation;
	
	public RippleShader() {
		tag = getClass().getSimpleName();
		
		initSources();
		normalsUsed = false;
		colorsUsed = false;
		texCoordsUsed = true;
	}

	

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position", "a_TextureCoord" };

		// processTouch measures the distance from a fixed touch point at the origin to the
		// vertex's (z, x) pair. It returns the unit direction scaled by cos(dist*80 - time*6) *
		// 0.02, so the offset stays within ±0.02 texture units.
		vertexSource = "precision mediump float;"
				// uniforms
				+ "uniform mat4 uMMatrix;\n" +

				"uniform mat4 uMVPMatrix;\n" +

				// attributes
				"attribute vec4 aPosition;\n" + "attribute vec2 aTextureCoord;\n" +

				// out variables
				"varying vec2 vDisplace;\n" +

				"uniform float uTime;\n" + "varying vec2 vTextureCoord;\n" +

				"vec2 processTouch(vec2 touch, float time) {\n"
				// ripple parameters
				+ "\tfloat uDuration = 6.0;\n"
				+ "\tvec2 uRatio = vec2(1.0, 1.0);\n"
				+ "\tfloat uRippleSize = 80.0;\n"
				+ "\tfloat uRippleSpeed = 6.0;\n"
				+ "\tvec2 pos = vec2(aPosition.z, (aPosition.x));"
				+ "\tpos *= uRatio;\n" + "\ttouch *= uRatio;\n"
				+ "\tvec2 diff = normalize(touch - pos);\n"
				+ "\tfloat dist = distance(touch, pos);\n"
				+ "\tvec2 displ = diff * cos(dist*uRippleSize-time*uRippleSpeed) * 0.02;\n"
				// return value
				+ "\treturn displ;\n" + "}\n" + "void main() {\n"
				+ "\tvDisplace = processTouch(vec2(0.0, 0.0), uTime);\n"
				+ "\tgl_Position = uMVPMatrix * aPosition;\n"
				+ "\tvTextureCoord = aTextureCoord;\n" + "}\n"
				+ "";

		// The interpolated vDisplace is added to the texture coordinate before sampling, so the
		// image wobbles while the geometry stays in place.
		fragmentSource = "precision mediump float;"
				// in variables
				+ "varying vec2 vTextureCoord;"
				// uniforms
				+ "uniform sampler2D uTexture;"
				// in variables
				+ "varying vec2 vDisplace;\n"
				+ "void main() {\n" + "\tvec2 texCoord = vTextureCoord;\n"
				+ "\ttexCoord += vDisplace;\n"
				+ "\tgl_FragColor = texture2D(uTexture, texCoord);\n" + "}";
		
	}
	
	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadMatrices(transform, camera);
		
		// The step is per draw call, not per unit of wall time, so ripple speed follows the frame
		// rate. After 20 draws the value is 1.0, which the shader multiplies by its speed of 6
		// inside the cosine.
		elapsedTime += 0.05f;
		GLES20.glUniform1f(timeLocation, elapsedTime);
		
	}
	
	@Override
	public void bindLocations() {
		uniforms.modelMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uMMatrix");
		uniforms.mvpLocation = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
		uniforms.positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition");
		uniforms.texCoordLocation = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle, "uTexture");
		timeLocation = GLES20.glGetUniformLocation(programHandle, "uTime");
	}
	
	/**
	 * Restarts the ripple phase, so the next draw uploads 0.05.
	 */
	public void resetTime() {
		elapsedTime = 0f;
	}

}
