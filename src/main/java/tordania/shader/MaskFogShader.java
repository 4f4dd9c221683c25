/*
 * Renders a mesh that blends two textures through a mask texture and fades distant vertices into a
 * fog color, using OpenGL ES 2.0. compileIfNeeded builds the program whenever the GL context id
 * changes and, when Mesh.enabled is set, copies the mask coordinates into a buffer object.
 * bindLocations then looks up attribute and uniform locations and assigns the three samplers to
 * texture units 0, 1 and 2. draw uploads the MVP matrix, points the mask-coordinate attribute at
 * either that buffer object or the client-side buffer, and uploads the fog uniforms, so it relies
 * on the fields the other two methods fill.
 */
package tordania.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GlState;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.scene4.Mesh;
import tordania.transform.Transform;

import java.nio.Buffer;

public final class MaskFogShader extends ShaderProgram {

	/**
	 * Supplies the two glVertexAttribPointer overloads that draw uses: one takes a byte offset
	 * into the bound buffer object, the other a client-side Buffer.
	 */
	private AndroidGL20 gl = new AndroidGL20();
	/**
	 * Name of the buffer object holding the mask coordinates; compileIfNeeded sets it only when
	 * Mesh.enabled is set, and otherwise it stays 0.
	 */
	private int bufferId;
	private int maskCoordLocation;
	/**
	 * Mask coordinates, two floats per vertex; the upload sizes it as capacity() times 4 bytes, so
	 * it is read as a float buffer.
	 */
	private Buffer vertexBuffer;
	private int fogColorLocation;
	/**
	 * RGBA color sent to u_FogColor; alpha is mixed as well, so a fully fogged fragment ends with
	 * alpha 1.0.
	 */
	private float[] fogColor = new float[] { 0.682f, 0.757f, 0.831f, 1.0f };
	private int fogNearLocation;
	private int fogFarLocation;
	/**
	 * Distances in the xz plane of the untransformed position: below fogNear there is no fog,
	 * beyond fogFar full fog, and linear fog in between.
	 */
	private float fogNear = 70.0f;
	private float fogFar = 150.0f;

	public MaskFogShader(Buffer vertexBuff) {
		tag = getClass().getSimpleName();
		initSources();
		// Only stored here; compileIfNeeded uploads it when Mesh.enabled is set, and otherwise
		// draw passes it directly on every call.
		vertexBuffer = vertexBuff;
		normalsUsed = false;
		colorsUsed = false;
		texCoordsUsed = true;

	}
	@Override
	protected void initSources() {

		attributeNames = new String[] { "a_Position", "a_TexCoordinate",
				"a_MaskCoordinate" };

		// Fog density comes per vertex from length(a_Position.xz), the distance from the model
		// origin in the xz plane, ignoring height and the camera. With near 70 and far 150, a
		// vertex at distance 110 gets (110 - 70) / (150 - 70) = 0.5, one at 200 gets 1.0, and one
		// at exactly 70 keeps the initial 0.0.
		vertexSource = "uniform mat4 u_MVPMatrix;   \t\t\n"
				+ "attribute vec4 a_Position;  \t\t\n"
				+ "attribute vec2 a_TexCoordinate; \t\n"
				+ "attribute vec2 a_MaskCoordinate; \n"
				+ "varying vec3 v_Position;    \t\t\n"
				+ "varying vec2 v_TexCoordinate;\t\n"
				+ "varying vec2 v_MaskCoordinate;   \n"
				+ "varying float v_FogDensity;\t\t\n"
				+ "uniform float u_FogNear;\t\t\t\n"
				+ "uniform float u_FogFar;\t\t\t\n"
				+ "void main()\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" + "{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "\t   v_TexCoordinate = a_TexCoordinate;\t\t\t\t\t\t\t\n"
				+ "\t   v_MaskCoordinate = a_MaskCoordinate;\t\t\t\t\t\t\t\n"
				+ "    gl_Position = u_MVPMatrix * a_Position;\t\t\t\t\t\t\n"
				+ "\t   float fogDepth = length(a_Position.xz);\t\t\t\t\t\t\n"
				+ "\t    v_FogDensity = 0.0;\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "\t\tif (fogDepth > u_FogFar) {\t\t\t\t\t\t\t\t\t\n"
				+ "\t\t\tv_FogDensity = 1.0;\t\t\t\t\t\t\t\t\t\t\n"
				+ "\t\t}else if(fogDepth > u_FogNear) {\t\t\t\t\t\t\t\n"
				+ "\t\t\tfloat newDepth = fogDepth - u_FogNear;\t\t\t\t\t\n"
				+ "\t\t\tv_FogDensity = newDepth/(u_FogFar - u_FogNear);\t\t\t\n"
				+ "\t\t}else if (fogDepth < u_FogNear) {\t\t\t\t\t\t\t\n"
				+ "\t\t\tv_FogDensity = 0.0;\t\t\t\t\t\t\t\t\t\t\n"
				+ "\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";

		// The mask's red channel picks between the two textures: 0 gives u_TextureBlack, 1 gives
		// u_TextureWhite, and 0.5 an even blend; that result is then mixed toward u_FogColor by
		// the interpolated density.
		fragmentSource = "precision mediump float;  \t\t\t\n"
				+ "uniform sampler2D u_MaskTexture;\t\t\n"
				+ "uniform sampler2D u_TextureBlack;\t\n"
				+ "uniform sampler2D u_TextureWhite;\t\n"
				+ "varying vec2 v_TexCoordinate;\t\t\n"
				+ "varying vec2 v_MaskCoordinate;   \t\n"
				+ "varying float v_FogDensity;\t\t\t\n"
				+ "uniform vec4 u_FogColor;\t\t\t\t\n"
				+ "void main()\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "\t\tvec4 mask = texture2D(u_MaskTexture, v_MaskCoordinate);\t\t\t\t\t\t\t\n"
				+ "\t\tvec4 col1 = texture2D(u_TextureBlack, v_TexCoordinate);\t\t\t\t\t\t\t\n"
				+ "\t\tvec4 col2 = texture2D(u_TextureWhite, v_TexCoordinate);\t\t\t\t\t\t\t\n"
				+ "\t\tvec4 finalColor = mix(col1, col2, mask.r);\t\t\t\t\t\t\t\t\t\t\n"
				+ "\t    gl_FragColor = mix(finalColor,u_FogColor,v_FogDensity);\t\t\t\t\t\t\t\n"
				+ "}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";

	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {
		uploadMvp(transform, camera);

		// BIND THE BUFFERS HERE
		if (Mesh.enabled) {
			// With a buffer object bound, the final 0 is a byte offset into bufferId rather than a
			// pointer, so compileIfNeeded must already have uploaded the data.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
			gl.glVertexAttribPointer(maskCoordLocation, 2, GLES20.GL_FLOAT,
					false, 0, 0);
		}
		// attach data
		else
			gl.glVertexAttribPointer(maskCoordLocation, 2, GLES20.GL_FLOAT,
					false, 0, vertexBuffer);

		// Only the mask attribute is enabled in this method; position and texture coordinates are
		// not touched here.
		GLES20.glEnableVertexAttribArray(maskCoordLocation);

		// Fog values are sent on every draw, so changing them means changing the Java fields.
		GLES20.glUniform4fv(fogColorLocation, 1, fogColor, 0);
		GLES20.glUniform1f(fogNearLocation, fogNear);
		GLES20.glUniform1f(fogFarLocation, fogFar);

	}

	@Override
	public void bindLocations() {
		uniforms.mvpLocation = GLES20.glGetUniformLocation(programHandle,
				"u_MVPMatrix");
		uniforms.positionLocation = GLES20.glGetAttribLocation(programHandle,
				"a_Position");
		maskCoordLocation = GLES20.glGetAttribLocation(programHandle,
				"a_MaskCoordinate");
		uniforms.textureLocation2 =  GLES20.glGetUniformLocation(programHandle, "u_MaskTexture");
		// glUniform1i sets values on the program currently in use: the mask goes to unit 0, the
		// black texture to unit 1 and the white texture to unit 2, and textures must be bound to
		// those units.
		GLES20.glUniform1i(uniforms.textureLocation2, 0);
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle,
				"u_TextureBlack");
		GLES20.glUniform1i(uniforms.textureLocation, 1);
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle,
				"u_TextureWhite");
		GLES20.glUniform1i(uniforms.textureLocation, 2);
		uniforms.texCoordLocation = GLES20.glGetAttribLocation(programHandle,
				"a_TexCoordinate"); 
		fogColorLocation = GLES20.glGetUniformLocation(programHandle,"u_FogColor");
		fogNearLocation = GLES20.glGetUniformLocation(programHandle,"u_FogNear");
		fogFarLocation = GLES20.glGetUniformLocation(programHandle,"u_FogFar");
	}

	@Override
	public void compileIfNeeded() {
		// A differing id means the program belongs to another context, so the program and its
		// buffer are rebuilt; a matching id skips all work.
		if (lastVersion != GlState.getContextId()) {
			vertexShader = this.compileShader(GLES20.GL_VERTEX_SHADER,
					vertexSource);
			fragmentShader = this.compileShader(GLES20.GL_FRAGMENT_SHADER,
					fragmentSource);
			programHandle = this.linkProgram(vertexShader, fragmentShader,
					attributeNames);
			lastVersion = GlState.getContextId();
			// draw tests the same flag to choose between bufferId and the client buffer, so the
			// flag must hold the same value at compile time and at draw time.
			if (Mesh.enabled) {
				// buffer check
				if (vertexBuffer == null)
					throw new RuntimeException("Buffer is null");

				// CREATE THE BUFFERS HERE
				int buff[] = new int[1];
				GLES20.glGenBuffers(1, buff, 0);
				bufferId = buff[0];
				// glGenBuffers leaves 0 when no name could be created; throwing here keeps draw
				// from reading buffer 0.
				if (bufferId <= 0) {
					throw new RuntimeException(
							"Error creating virtual buffer object.");

				}

				// bind the data here
				vertexBuffer.position(0);
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
				// Byte size is capacity() * 4 for 4-byte floats, so 100 floats take 400 bytes;
				// unbinding afterwards keeps later array setup from landing in this buffer.
				GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer,
					GLES20.GL_STATIC_DRAW);
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			}
			Log.v("shader", "shader compiled successfully");
		}
	}

}
