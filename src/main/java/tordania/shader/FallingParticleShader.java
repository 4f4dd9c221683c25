/*
 * Builds a point-sprite particle shader in which each particle falls along z over time and fades
 * with height. The constructor fills the GLSL sources, and the base class compiles and links them.
 * bindLocations then caches the handles that draw and applyUniforms write into. draw uploads only
 * the combined model-view-projection matrix. applyUniforms supplies the per-particle velocity
 * buffer, the elapsed time and the point size.
 */
package tordania.shader;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

public final class FallingParticleShader extends ParticleShader {

	public FallingParticleShader() {
		tag = getClass().getSimpleName();
		
		// Sources must be set here because compileIfNeeded reads vertexSource and fragmentSource
		// but never calls initSources itself.
		initSources();
		normalsUsed = false;
		colorsUsed = false;
		texCoordsUsed = true;
	}

	@Override
	protected void initSources() {
		attributeNames = new String[] { "a_Position" };
		// The z offset wraps with mod, so each particle loops over one unit of z. For example,
		// with aPosition.z 0, aVelocity.z 0.5 and uTime 3.0, the offset is mod(1.5, 1.0) = 0.5, so
		// z becomes 0.5. The x drift is then aVelocity.x * (1 - 0.25) = 0.75 * aVelocity.x, and
		// vHeight is 0.5.
		vertexSource = "" + "precision mediump float;\n" +
		
		"uniform mat4 uMVPMatrix;\n" + "uniform float uPointSize;\n" + "uniform float uTime;\n" +
		
		"attribute vec4 aPosition;\n" + "attribute vec2 aTextureCoord;\n" + "attribute vec3 aVelocity;\n" +
		
		"varying vec2 vTextureCoord;\n" + "varying float vHeight;\n" +
		
		"void main() {\n" + "\tvec4 position = aPosition;\n" + 
		"\t\tposition.z += mod(aVelocity.z * uTime, 1.0);\n" + 
		"\t\tposition.x += aVelocity.x * (1.0 - (1.0 - position.z) * (1.0 - position.z));\n" + 
		"\t" +
				"vHeight = 1.0 - position.z;\n" +
				"\tgl_Position = uMVPMatrix * position;\n" + "\tgl_PointSize = uPointSize;\n" + "\tvTextureCoord = aTextureCoord;\n" +
				"}\n" + "";

		// Samples the sprite with gl_PointCoord rather than the vTextureCoord varying. It then
		// multiplies every channel, alpha included, by vHeight, so the particle fades as z rises
		// towards 1.
		fragmentSource = "" + "precision mediump float;\n" + "varying vec2 vTextureCoord;\n" + "varying float vHeight;\n" + "" +

		"uniform sampler2D uDiffuseTexture;\n" +
				"void main() {\n"
				+ "\t\tgl_FragColor = texture2D(uDiffuseTexture, gl_PointCoord);\n"
				+ "\t\tgl_FragColor *= vHeight;"
				+ "}\n" + "";
	}

	/**
	 * Call this with the program current and after bindLocations. The zero stride and offset make
	 * the attribute read three tightly packed floats per vertex from the start of the buffer bound
	 * to GL_ARRAY_BUFFER.
	 */
	public void applyUniforms(AndroidGL20 gl, float elapsed, float pointSize) {
		gl.glVertexAttribPointer(velocityLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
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
