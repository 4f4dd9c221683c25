/*
 * Builds a point-sprite particle program whose vertices drift by a per-vertex velocity over time,
 * climbing in z within a band 0.7 deep and fading as they rise. bindLocations resolves the
 * locations. draw uploads only the MVP, so applyUniforms must also be called, with the program in
 * use, to bind the velocity attribute and set the time and point size.
 */
package tordania.shader;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

public final class PulseShader extends ParticleShader {

	public PulseShader() {
		super();
		tag = getClass().getSimpleName();
		// Init shader source code.
		this.initSources();
		this.normalsUsed = false;
		this.colorsUsed = false;
		this.texCoordsUsed = true;
	}

	@Override
	protected final void initSources() {
		this.attributeNames = new String[] { "a_Position" };
		// z advances by mod(velocity.z * time, 0.7), so it wraps back every 0.7 units; x leans by
		// 0.35 times the new z and y moves linearly. With base z 0, velocity.z 0.5 and time 3, z
		// becomes mod(1.5, 0.7) = 0.1, x shifts by 0.035 and vHeight is 0.6.
		this.vertexSource = ""
				+ "precision mediump float;\n" 
				+ "uniform mat4 uMVPMatrix;\n"
				+ "uniform float uPointSize;\n" 
				+ "uniform float uTime;\n" 
				+ "attribute vec4 aPosition;\n" 
				+ "attribute vec2 aTextureCoord;\n" 
				+ "attribute vec3 aVelocity;\n"
				+ "varying vec2 vTextureCoord;\n" 
				+ "varying float vHeight;\n" 
				+ "void main() {\n" 
				+ "\tvec4 position = aPosition;\n" 
				+ "\t\tposition.z += mod(aVelocity.z * uTime, 0.7);\n" 
				+ "\t\tposition.x += 0.35 * position.z;\n"
				+ "\t\tposition.y += aVelocity.y * uTime;\n"
				+ "\tvHeight = (0.7 - position.z);\n" 
				+ "\tgl_Position = uMVPMatrix * position;\n"
				+ "\tgl_PointSize = uPointSize;\n" 
				+ "\tvTextureCoord = aTextureCoord;\n" 
				+ "}\n";
		// Textures each point sprite with gl_PointCoord rather than the vertex texture coordinate,
		// and scales all four channels by vHeight to fade it out.
		this.fragmentSource = "precision mediump float;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying float vHeight;\n"
				+ "uniform sampler2D uDiffuseTexture;\n"
				+ "void main() {\n"
				+ "\t\tgl_FragColor = texture2D(uDiffuseTexture, gl_PointCoord);\n"
				+ "\t\tgl_FragColor *= vHeight;"
      			+ "}\n";
	}

	public final void applyUniforms(AndroidGL20 gl, float time, float pointSize) {
      // Set particle velocity.
      gl.glVertexAttribPointer(this.velocityLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
      GLES20.glEnableVertexAttribArray(this.velocityLocation);
      // Set time
      GLES20.glUniform1f(this.timeLocation, time);
      // Set point size
      GLES20.glUniform1f(this.pointSizeLocation, pointSize);
	}
	
	@Override
	public final void draw(final Transform transform, final Camera camera, final Light l) {
		super.uploadMvp(transform, camera);
	}

	@Override
	public final void bindLocations() {
		this.uniforms.mvpLocation = GLES20.glGetUniformLocation(this.programHandle, "uMVPMatrix");
		this.uniforms.positionLocation = GLES20.glGetAttribLocation(this.programHandle, "aPosition");
		this.uniforms.texCoordLocation = GLES20.glGetAttribLocation(this.programHandle, "aTextureCoord");
		this.velocityLocation = GLES20.glGetAttribLocation(this.programHandle, "aVelocity");
		this.uniforms.textureLocation = GLES20.glGetUniformLocation(this.programHandle, "uDiffuseTexture");
		this.pointSizeLocation = GLES20.glGetUniformLocation(this.programHandle, "uPointSize");
		this.timeLocation = GLES20.glGetUniformLocation(this.programHandle, "uTime");
	}
}
