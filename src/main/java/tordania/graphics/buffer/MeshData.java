/*
 * Carries mesh arrays read from a serialized stream; indices are 16-bit chars, and the getters
 * hand out the stored arrays without copying.
 */
package tordania.graphics.buffer;

import java.io.Serializable;

public final class MeshData implements Serializable {
	private float[] texCoords;
	private float[] positions;
	private float[] normals;
	
	private char[] indices;
	
	private int vertexCount;

	public final float[] getTexCoords() {
		return positions;
	}

	public final float[] getPositions() {
		return texCoords;
	}

	public final float[] getNormals() {
		return normals;
	}
	
	public final char[] getIndices() {
		return indices;
	}
	
	public final int getVertexCount() {
		return vertexCount;
	}
}
