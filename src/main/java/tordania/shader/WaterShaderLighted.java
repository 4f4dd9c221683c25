/*
 * Builds a program that displaces both the geometry and the texture lookup with a ripple spreading
 * from a fixed point, and also tilts the normal and computes a per-vertex reflection direction.
 * applyRippleUniforms supplies the model and normal matrices, camera position, time and ripple
 * speed, while draw uploads only the MVP; both write to the program in use. The normal matrix is
 * built through android.graphics.Matrix into preallocated field buffers.
 */
package tordania.shader;

import android.graphics.Matrix;
import android.opengl.GLES20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

public final class WaterShaderLighted extends ShaderProgram {

	public WaterShaderLighted() {
		super();
		tag = getClass().getSimpleName();
		// Init shader source code.
		this.initSources();
		this.normalsUsed = true;
		this.colorsUsed = false;
		this.texCoordsUsed = true;
	}

	@Override
	protected final void initSources() {
		this.attributeNames = new String[] { "a_Position", "a_Normal", "a_TextureCoord" };
		// The ripple is measured from the fixed point (5, 0) in the remapped (z + 1, x - 0.5)
		// plane with amplitude 0.01; main multiplies it by 15, so vertices move up to 0.15 units
		// in x and y, and the normal's x and z tilt by the same amounts before the normal matrix
		// is applied.
		this.vertexSource = ""
				+ "uniform mat4 u_MVPMatrix;\n"
				+ "uniform mat4 u_MMatrix;\n"
				+ "uniform mat3 u_NMatrix;\n"
				+ "attribute vec4 a_Position;\n"
				+ "attribute vec2 a_TextureCoord;\n"
				+ "attribute vec3 a_Normal;\n"
				+ "uniform vec3 u_Camera_Position;\n"
				+ "uniform float u_Time;\n"
				+ "uniform float u_RippleSpeed;\n"
				+ "varying vec2 v_Displace;\n"
				+ "varying vec2 v_TextureCoord;\n"
				+ "varying vec3 v_ReflectDir;\n"
		        + "vec2 processTouch(float time)\n"
		        + "{\n"
		        + "\tvec2 pos = vec2(a_Position.z + 1.0, (a_Position.x + .5) - 1.0);"
		        + "\tvec2 diff = normalize(pos);\n"
		        + "\tfloat dist = distance(vec2(5.0, 0.0), pos);\n"
		        + "\tfloat timedist = min(1.0, time / (dist * 6.0));\n"
		        + "\tvec2 displ = diff * cos(dist*50.0-time*u_RippleSpeed) * 0.01 * timedist;\n"
		        + "\treturn displ;\n"
		        + "}\n"
				+ "void main()\n"
				+ "{\n"
				+ "\tvec2 displ = processTouch(u_Time);\n"
				+ "\tvec4 pos = a_Position;\n"
				+ "\tpos.y += displ.y * 15.0;\n"
				+ "\tpos.x += displ.x * 15.0;\n"
				+ "\tgl_Position = u_MVPMatrix * pos;\n"
				+ "\tv_Displace = displ;\n"
				+ "\tv_ReflectDir = normalize(v_ReflectDir);\n"
				+ "\tv_TextureCoord = a_TextureCoord;\n"
				+ "\tvec4 V = u_MMatrix * a_Position;\n"
				+ "\tvec3 eyeDir = normalize(V.xyz - u_Camera_Position.xyz);\n"
				+ "\tvec3 N = a_Normal;\n"
				+ "\tN.x += displ.x * 15.0;\n"
				+ "\tN.z += displ.y * 15.0;\n"
				+ "\tN = normalize(u_NMatrix * N);\n"
				+ "\tv_ReflectDir = reflect(eyeDir, N);\n" + "}\n";
		// The colour is the texture sampled at the texture coordinate shifted by the unscaled
		// vertex displacement, at most 0.01 units.
		this.fragmentSource = "precision highp float;" + "varying vec2 v_TextureCoord;" + "varying vec2 v_Displace;\n"
				+ "varying vec3 v_ReflectDir;\n" + "uniform sampler2D u_Texture;" + "void main() {\n"
				+ "\tvec2 texCoord = v_TextureCoord;\n" + "\ttexCoord += v_Displace;\n"
				+ "\tvec4 color = texture2D(u_Texture, texCoord);\n" + "\tgl_FragColor = color;\n" + "}";
	}

	/**
	 * Receives the final normal matrix copied out of inv just before upload.
	 */
	private float [] normalMatrixValues = new float[9];
	
	public final void applyRippleUniforms(float time, float rippleSpeed, float[] modelMatrix, Camera camera) {
		Matrix normalMatrix = new Matrix();
		Matrix inv = new Matrix();

		// normalMatrixBuf first holds the column-major upper 3x3 block of the model matrix;
		// setValues reads it as rows and consumes it before the buffer is overwritten below, so
		// the Android matrix holds the block transposed.
		this.normalMatrixBuf[0] = modelMatrix[0];
		this.normalMatrixBuf[1] = modelMatrix[1];
		this.normalMatrixBuf[2] = modelMatrix[2];
		this.normalMatrixBuf[3] = modelMatrix[4];
		this.normalMatrixBuf[4] = modelMatrix[5];
		this.normalMatrixBuf[5] = modelMatrix[6];
		this.normalMatrixBuf[6] = modelMatrix[8];
		this.normalMatrixBuf[7] = modelMatrix[9];
		this.normalMatrixBuf[8] = modelMatrix[10];

		normalMatrix.setValues(this.normalMatrixBuf);
		inv.reset();

		// When the block is singular, invert leaves inv at the identity from reset; otherwise
		// inverseMatrixBuf receives the inverse of the transpose.
		normalMatrix.invert(inv);
		inv.getValues(this.inverseMatrixBuf);

		// Transposing back and uploading with transpose false gives GL the inverse transpose of
		// the model block; for a uniform scale of 2 that is 0.5 times the identity, which the
		// shader's normalize cancels.
		this.normalMatrixBuf[0] = this.inverseMatrixBuf[0];
		this.normalMatrixBuf[1] = this.inverseMatrixBuf[3];
		this.normalMatrixBuf[2] = this.inverseMatrixBuf[6];
		this.normalMatrixBuf[3] = this.inverseMatrixBuf[1];
		this.normalMatrixBuf[4] = this.inverseMatrixBuf[4];
		this.normalMatrixBuf[5] = this.inverseMatrixBuf[7];
		this.normalMatrixBuf[6] = this.inverseMatrixBuf[2];
		this.normalMatrixBuf[7] = this.inverseMatrixBuf[5];
		this.normalMatrixBuf[8] = this.inverseMatrixBuf[8];

		inv.setValues(this.normalMatrixBuf);
		inv.getValues(normalMatrixValues);
		GLES20.glUniformMatrix3fv(this.normalMatrixLoc, 1, false, normalMatrixValues, 0);
		
		GLES20.glUniformMatrix4fv(this.modelMatrixLoc, 1, false, modelMatrix, 0);
		// Set camera position.
		GLES20.glUniform3fv(this.uniforms.cameraPositionLoc, 1, camera.eye.toArray(), 0);
		
		/** Set time. */
		GLES20.glUniform1f(this.timeLoc, time);
		GLES20.glUniform1f(this.rippleSpeedLoc, rippleSpeed);
	}
	
	/** Uniforms. */
	private int timeLoc, rippleSpeedLoc, normalMatrixLoc, modelMatrixLoc;
	/**
	 * Scratch buffers reused on every applyRippleUniforms call, so their contents are only valid
	 * until the next call.
	 */
	private float inverseMatrixBuf[] = new float[9], normalMatrixBuf[] = new float[9];
	
	@Override
	public final void draw(final Transform transform, final Camera camera, final Light l) {
		super.uploadMvp(transform, camera);
	}

	@Override
	public final void bindLocations() {
		this.uniforms.mvpLocation = GLES20.glGetUniformLocation(this.programHandle, "u_MVPMatrix");
		this.normalMatrixLoc = GLES20.glGetUniformLocation(this.programHandle, "u_NMatrix");
		this.modelMatrixLoc = GLES20.glGetUniformLocation(this.programHandle, "u_MMatrix");
		this.uniforms.normalLocation = GLES20.glGetAttribLocation(this.programHandle, "a_Normal");
		this.uniforms.positionLocation = GLES20.glGetAttribLocation(this.programHandle, "a_Position");
		this.uniforms.texCoordLocation = GLES20.glGetAttribLocation(this.programHandle, "a_TextureCoord");
		this.uniforms.textureLocation = GLES20.glGetUniformLocation(this.programHandle, "u_Texture");
		/** Setting ripple effect uniforms. */
		this.timeLoc = GLES20.glGetUniformLocation(this.programHandle, "u_Time");
		this.rippleSpeedLoc = GLES20.glGetUniformLocation(this.programHandle, "u_RippleSpeed");
		this.uniforms.cameraPositionLoc = GLES20.glGetUniformLocation(this.programHandle, "u_Camera_Position");
	}
}
