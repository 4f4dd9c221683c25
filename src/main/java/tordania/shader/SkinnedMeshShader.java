/*
 * Skins a textured mesh on the GPU. Each vertex is moved by up to four bones, each stored as a
 * rotation quaternion plus a translation in a flat float uniform array, and the weighted results
 * are projected by the MVP matrix. The bone count fixes the array size in the generated vertex
 * source, so it must be known before initSources runs. draw uploads only the MVP, while
 * bindLocations caches the bone, index and weight locations for whatever code fills them.
 */
package tordania.shader;

import android.opengl.GLES20;

import tordania.light.Light;
import tordania.scene.Camera;
import tordania.transform.Transform;

public final class SkinnedMeshShader extends ShaderProgram {

	/**
	 * Number of bones the vertex shader declares. The uniform array holds seven times this many
	 * floats, so 27 bones give 189.
	 */
	private int boneCount = 27;

	public SkinnedMeshShader() {
		this(27);
	}

	public SkinnedMeshShader(int boneCount) {
		this.tag = getClass().getSimpleName();
		// Must come before initSources, which bakes boneCount into the u_Bones declaration.
		this.boneCount = boneCount;
		initSources();
		normalsUsed = false;
		colorsUsed = false;
		texCoordsUsed = true;
	}

	@Override
	protected void initSources() {

		// These names are bound to locations 0 to 3, in this order, at link time. VertexTransform
		// reads seven floats starting at index*7, rotates p by the quaternion through its expanded
		// matrix form, then adds the translation. With identity (0,0,0,1) and translation (1,2,3),
		// p = (1,0,0) maps to (2,2,3). main sums four such results scaled by a_Weight, so weights
		// that sum to 1 give a weighted average of the bone-space positions.
		attributeNames = new String[] { "a_Position", "a_Index", "a_Weight",
				"a_TexCoordinate" };
		// Each bone takes 7 floats: rotation quaternion (x, y, z, w) and translation (tx, ty, tz)
		vertexSource = ""
				+ "uniform float u_Bones["
				+ (boneCount * 7)
				+ "];\n"
				+ "uniform mat4 u_MVPMatrix;   \t\t\n"
				+ "attribute vec4 a_Position;  \t\t\n"
				+ "attribute vec4 a_Index;\t\t\t\n"
				+ "attribute vec4 a_Weight;\t\t\t\n"
				+ "attribute vec2 a_TexCoordinate; \t\n"
				+ "varying vec2 v_TexCoordinate;\t\n"

				+ "vec3 VertexTransform(vec3 p, int index)\t\t\t"
				+ "\n"
				+ "{\t\t\t\t\t\t\t\t\t\t\t\t"
				+ "\n"
				+ "    int i = index * 7;\t\t\t\t\t\t\t\n"
				+ "   float x = u_Bones[i];\t\t\t\t\t\t\t\n"
				+ "   float y = u_Bones[i+1];\t\t\t\t\t\t\n"
				+ "   float z = u_Bones[i+2];\t\t\t\t\t\t\n"
				+ "   float w = u_Bones[i+3];\t\t\t\t\t\t\n"
				+ "   float tx = u_Bones[i+4];\t\t\t\t\t\t\n"
				+ "   float ty = u_Bones[i+5];\t\t\t\t\t\t\n"
				+ "   float tz = u_Bones[i+6];\t\t\t\t\t\t\n"
				+ "   float xxzz = x*x - z*z;\t\t\t\t\t\t\n"
				+ "   float wwyy = w*w - y*y;\t\t\t\t\t\t\n"
				+ "   float xw2 = x*w*2.0;\t\t\t\t\t\t\t\n"
				+ "   float xy2 = x*y*2.0;\t\t\t\t\t\t\t\n"
				+ "   float xz2 = x*z*2.0;\t\t\t\t\t\t\t\n"
				+ "   float yw2 = y*w*2.0;\t\t\t\t\t\t\t\n"
				+ "   float yz2 = y*z*2.0;\t\t\t\t\t\t\t\n"
				+ "   float zw2 = z*w*2.0;\t\t\t\t\t\t\t\n"
				+ "   vec3 ret = vec3((xxzz + wwyy)*p.x + (xy2 + zw2)*p.y       + (xz2 - yw2)*p.z,\t\t\t\n"
				+ "                   (xy2 - zw2)*p.x   + (y*y+w*w-x*x-z*z)*p.y + (yz2 + xw2)*p.z,\t\t\t\n"
				+ "                   (xz2 + yw2)*p.x   + (yz2 - xw2)*p.y       + (wwyy - xxzz)*p.z);\t\t\n"
				+ "   return ret + vec3(tx, ty, tz);\t\t\t\t\n"
				+ "}\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "void main()\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+"\t   v_TexCoordinate = a_TexCoordinate;\t\t\t\t\t\t\t\t\t\n"
				+"    vec4 p = vec4(0.0, 0.0, 0.0, 1.0);\t\t\t\t\t\t\t\t\t\n"
				+"\t   p.xyz = VertexTransform(a_Position.xyz, int(a_Index.x)) * a_Weight.x +\t\n"
				+"\t   VertexTransform(a_Position.xyz, int(a_Index.y)) * a_Weight.y +\t\t\t\n"
				+"\t   VertexTransform(a_Position.xyz, int(a_Index.z)) * a_Weight.z +\t\t\t\n"
				+"\t   VertexTransform(a_Position.xyz, int(a_Index.w)) * a_Weight.w;\t\t\t\n"
				+"    gl_Position = u_MVPMatrix * p;\t\t\t\t\t\t\t\t\t\t\n"
				+ "}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
				

		// A plain texture lookup at the interpolated coordinate; no lighting is applied.
		fragmentSource = ""
				+ "\tprecision mediump float;  \t\n"
				+ "uniform sampler2D u_Texture;\t\n"
				+ "varying vec2 v_TexCoordinate;\n"
				+ "void main()\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "\t\tgl_FragColor = texture2D(u_Texture, v_TexCoordinate);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "";
		
	}

	@Override
	public void draw(Transform transform, Camera camera, Light light) {

		uploadMvp(transform, camera);
	}

	@Override
	public void bindLocations() {
		uniforms.mvpLocation = GLES20.glGetUniformLocation(programHandle,
				"u_MVPMatrix");
		uniforms.positionLocation = GLES20.glGetAttribLocation(programHandle,
				"a_Position");

		uniforms.boneIndexLocation = GLES20.glGetAttribLocation(programHandle,
				"a_Index");
		uniforms.boneWeightLocation = GLES20.glGetAttribLocation(programHandle,
				"a_Weight");
		uniforms.textureLocation = GLES20.glGetUniformLocation(programHandle,
				"u_Texture");
		uniforms.texCoordLocation = GLES20.glGetAttribLocation(programHandle,
				"a_TexCoordinate");

		// An array uniform's location refers to its first element, so one glUniform1fv call of
		// boneCount*7 floats can fill it.
		uniforms.bonesLocation = GLES20.glGetUniformLocation(programHandle,
				"u_Bones");

	}

}
