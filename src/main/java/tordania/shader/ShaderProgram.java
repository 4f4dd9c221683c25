/*
 * Base for GLES 2.0 shader programs: subclasses supply GLSL source strings, attribute names and
 * usage flags, and this class compiles, links and uploads transform matrices. compileIfNeeded
 * rebuilds the program whenever the GL context id from GlState differs from the one it last built
 * for. After that, a subclass's bindLocations looks up handles into the shared UniformLocations.
 * The upload helpers share one scratch matrix: they build view*model, then projection*view*model,
 * and write into whichever program is current.
 */
package tordania.shader;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.CrashReport;
import tordania.core.Clock;
import tordania.core.GlState;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.scene.PerspectiveCamera;
import tordania.shader2.UniformLocations;
import tordania.transform.Transform;

public class ShaderProgram {
	protected int programHandle;
	protected String[] attributeNames;
	protected String vertexSource;
	protected UniformLocations uniforms = new UniformLocations();
	protected boolean normalsUsed, colorsUsed, texCoordsUsed;
	protected String fragmentSource;
	protected int vertexShader;
	protected int fragmentShader;
	protected String tag = "ShaderParent";
	/**
	 * Context id the current handles were built for; -1 forces a build on the first
	 * compileIfNeeded call.
	 */
	protected int lastVersion = -1;

	/**
	 * Attributes are bound to indexes in array order before linking, so attributes[0] gets
	 * location 0. On link failure the program is deleted and a RuntimeException is thrown, so
	 * callers never receive handle 0.
	 */
	protected static int linkProgram(int vertexShaderHandle,
			int fragmentShaderHandle, String[] attributes) {

		int programHandle = GLES20.glCreateProgram();

		if (programHandle != 0) {
			// Bind the vertex shader to the program.
			GLES20.glAttachShader(programHandle, vertexShaderHandle);

			// Bind the fragment shader to the program.
			GLES20.glAttachShader(programHandle, fragmentShaderHandle);

			if (attributes != null) {
				final int size = attributes.length;
				for (int i = 0; i < size; i++) {
					GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
				}
			}

			// Link the two shaders together into a program.
			GLES20.glLinkProgram(programHandle);

			// Get the link status.
			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS,
					linkStatus, 0);

			// If the link failed, delete the program.
			if (linkStatus[0] == 0) {
				Log.v("AdvancedMaterial", "Error compiling program: "
						+ GLES20.glGetProgramInfoLog(programHandle));
				GLES20.glDeleteProgram(programHandle);
				programHandle = 0;
			}
		}

		if (programHandle == 0) {
			throw new RuntimeException("Error creating program.");
		}

		return programHandle;
	}

	/**
	 * Returns a nonzero shader handle, or logs to CrashReport and throws. The message stays empty
	 * when glCreateShader itself returned 0.
	 */
	protected int compileShader(int shaderType, String shaderSource) {

		int shaderHandle = GLES20.glCreateShader(shaderType);

		String message = "";
		if (shaderHandle != 0) {
			// Pass in the shader source.
			GLES20.glShaderSource(shaderHandle, shaderSource);

			// Compile the shader.
			GLES20.glCompileShader(shaderHandle);

			// Get the compilation status.
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus,
					0);

			// If the compilation failed, delete the shader.
			if (compileStatus[0] == 0) {
				message = (new AndroidGL20()).glGetShaderInfoLog(shaderHandle);
				Log.v("ShaderParent", "Compile error: " + message);
				GLES20.glDeleteShader(shaderHandle);
				shaderHandle = 0;
			}

		}

		if (shaderHandle == 0) {
			String error = "Error creating shader " + tag + ": " + message;
			CrashReport.logger.logMessage(error);
			throw new RuntimeException(error);
		}

		return shaderHandle;
	}

	protected void initSources() {
	}

	/**
	 * Scratch matrix reused by every upload helper; its contents are only meaningful within a
	 * single call.
	 */
	protected float[] tempMatrix = new float[16];

	/**
	 * With no transform the view matrix is used alone, which treats the model matrix as identity.
	 */
	protected final void uploadMvp(Transform transform, Camera camera) {

		if (transform == null)
			System.arraycopy(camera.getViewMatrix(), 0, tempMatrix, 0, 16);
		else
			Matrix.multiplyMM(tempMatrix, 0, camera.getViewMatrix(), 0,
					transform.getMatrix(), 0);
		Matrix.multiplyMM(tempMatrix, 0, PerspectiveCamera.getPerspectiveMatrix(), 0,
				tempMatrix, 0);

		GLES20.glUniformMatrix4fv(uniforms.mvpLocation, 1, false, tempMatrix,
				0);

	}

	public void draw(Transform transform, Camera camera, Light light) {

	}

	public void bindLocations() {
	}

	/**
	 * Computes the same product as uploadMvp, but also uploads the model matrix, falling back to
	 * Clock's identity matrix when transform is null.
	 */
	protected final void uploadMatrices(Transform transform, Camera camera) {
		
		if (transform == null) {
			GLES20.glUniformMatrix4fv(uniforms.modelMatrixLocation, 1, false, Clock.getIdentityMatrix(), 0);
			System.arraycopy(camera.getViewMatrix(), 0, tempMatrix, 0, 16);
		} else {
			GLES20.glUniformMatrix4fv(uniforms.modelMatrixLocation, 1, false, transform.getMatrix(), 0);
			Matrix.multiplyMM(tempMatrix, 0, camera.getViewMatrix(), 0,
					transform.getMatrix(), 0);
		}
		Matrix.multiplyMM(tempMatrix, 0, PerspectiveCamera.getPerspectiveMatrix(), 0,
				tempMatrix, 0);

		GLES20.glUniformMatrix4fv(uniforms.mvpLocation, 1, false, tempMatrix,
				0);
	}

	/**
	 * Both shaders are recompiled and relinked when the context changes, because handles from the
	 * old context no longer apply. If either step throws, lastVersion is left unchanged, so the
	 * next call tries again.
	 */
	public void compileIfNeeded() {
		if (lastVersion != GlState.getContextId()) {

			vertexShader = compileShader(
					GLES20.GL_VERTEX_SHADER, vertexSource);
			fragmentShader = compileShader(
					GLES20.GL_FRAGMENT_SHADER, fragmentSource);

			programHandle = linkProgram(vertexShader,
					fragmentShader, attributeNames);

			lastVersion = GlState.getContextId();
			Log.v("shader", "shader compiled successfully");
		}

	}

	/**
	 * Uploads view*model to modelViewLocation before the projection is multiplied in, then uploads
	 * the full MVP.
	 */
	protected final void uploadModelMatrix(Transform transform, Camera camera) {

		if (transform == null)
			System.arraycopy(camera.getViewMatrix(), 0, tempMatrix, 0, 16);
		else
			Matrix.multiplyMM(tempMatrix, 0, camera.getViewMatrix(), 0,
					transform.getMatrix(), 0);

		GLES20.glUniformMatrix4fv(uniforms.modelViewLocation, 1, false,
				tempMatrix, 0);

		Matrix.multiplyMM(tempMatrix, 0, PerspectiveCamera.getPerspectiveMatrix(), 0,
				tempMatrix, 0);

		GLES20.glUniformMatrix4fv(uniforms.mvpLocation, 1, false, tempMatrix,
				0);

	}

	public final boolean usesNormals() {
		return normalsUsed;
	}

	public final boolean usesColors() {
		return colorsUsed;
	}

	public final boolean usesTexCoords() {
		return texCoordsUsed;
	}

	public final int getProgramHandle() {
		return programHandle;
	}

	/**
	 * Returns the shared location holder itself, so callers see the handles filled in by
	 * bindLocations.
	 */
	public final UniformLocations getMaterial() {
		return uniforms;
	}
	
	

}
