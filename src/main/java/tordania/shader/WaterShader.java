/*
 * Builds a textured program that makes a surface ripple by offsetting its texture lookup rather
 * than its geometry. The vertex shader computes a displacement per vertex from u_Time and
 * u_RippleSpeed, and the fragment shader adds it to the texture coordinate. draw uploads only the
 * MVP, so setRippleParams supplies the animation values.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

public final class WaterShader extends ShaderProgram {

	public WaterShader() {
		super();
		tag = getClass().getSimpleName();
		// Init shader source code.
		this.initSources();
		// Configure tests.
		this.normalsUsed = false;
		this.colorsUsed = false;
		this.texCoordsUsed = true;
	}

	@Override
	protected final void initSources() {
		this.attributeNames = new String[] { "a_Position", "a_TextureCoord" };
		// processTouch maps the vertex to (-z - 0.5, x - 0.5) and pushes it radially by up to 0.02
		// texture units along a cosine of its distance from the touch point; timedist = min(1,
		// time / (6 * dist)) lets the wave spread outward, so at distance 0.5 it reaches full
		// amplitude at time 3. main always passes the origin as the touch point.
		this.vertexSource = ""
				+ "uniform mat4 u_MVPMatrix;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec2 a_TextureCoord;\n"
				+ "uniform float u_Time;\n"
				+ "uniform float u_RippleSpeed;\n"
				+ "varying vec2 v_Displace;\n"
				+ "varying vec2 v_TextureCoord;\n"
		        + "vec2 processTouch(vec2 touch, float time)\n"
		        + "{\n"
		        + "\tvec2 pos = vec2(- a_Position.z - .5, (a_Position.x + .5) - 1.0);"
		        + "\tvec2 diff = normalize(pos);\n"
		        + "\tfloat dist = distance(touch, pos);\n"
		        + "\tfloat timedist = min(1.0, time / (dist * 6.0));\n"
		        + "\tvec2 displ = diff * cos(dist*50.0-time*u_RippleSpeed) * 0.02 * timedist;\n"
		        + "\treturn displ;\n"
		        + "}\n"
				+ "void main()\n"
				+ "{\n"
				+ "\tgl_Position = u_MVPMatrix * a_Position;\n"
				+ "\tv_Displace = processTouch(vec2(0.0, 0.0), u_Time);\n"
				+ "\tv_TextureCoord = a_TextureCoord;\n"
				+ "}\n";
		this.fragmentSource = "precision highp float;"
				+ "varying vec2 v_TextureCoord;"
				+ "varying vec2 v_Displace;\n"
				+ "uniform sampler2D u_Texture;"
				+ "void main() {\n"
				+ "\tvec2 texCoord = v_TextureCoord;\n"
				+ "texCoord += v_Displace;\n"
				+ "\tgl_FragColor = texture2D(u_Texture, texCoord);\n"
				+ "}";
	}

	/** Uniforms. */
	private int timeLoc, rippleSpeedLoc;

	/**
	 * glUniform1f writes to the program in use, so call this after this program is bound.
	 */
	public final void setRippleParams(float time, float rippleSpeed) {
		GLES20.glUniform1f(this.timeLoc, time);
		GLES20.glUniform1f(this.rippleSpeedLoc, rippleSpeed);
	}
	
	@Override
	public final void draw(final Transform transform, final Camera camera, final Light l) {
		super.uploadMvp(transform, camera);
	}

	@Override
	public final void bindLocations() {
		this.uniforms.mvpLocation = GLES20.glGetUniformLocation(this.programHandle, "u_MVPMatrix");
		this.uniforms.positionLocation = GLES20.glGetAttribLocation(this.programHandle, "a_Position");
		this.uniforms.texCoordLocation = GLES20.glGetAttribLocation(this.programHandle, "a_TextureCoord");
		this.uniforms.textureLocation = GLES20.glGetUniformLocation(this.programHandle, "u_Texture");
		this.timeLoc = GLES20.glGetUniformLocation(this.programHandle, "u_Time");
		this.rippleSpeedLoc = GLES20.glGetUniformLocation(this.programHandle, "u_RippleSpeed");
	}
}
