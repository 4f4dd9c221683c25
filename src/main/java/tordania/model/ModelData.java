/*
 * Holds one model's parsed geometry arrays, material, key colors and texture path as plain
 * references set by the loader. Only setTexCoords transforms its input, in place on the caller's
 * array when wrapTexCoords is set, so that flag has to be set first.
 */
package tordania.model;

public final class ModelData {

	private String name;
	private float[] vertices;
	private float[] normals;
	private float[] texCoords;
	private char[] indices;
	private String material;
	private float[] colors;
	private String texturePath;
	public boolean wrapTexCoords = true;

	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}

	public final void setIndices(char[] indices) {
		this.indices = indices;
	}

	public final void setColors(float[] colors) {
		this.colors = colors;
	}

	public final void setTexturePath(String path) {
		texturePath = path;
	}

	public final void setVertices(float[] vertices) {
		this.vertices = vertices;
	}

	public final char[] getIndices() {
		return indices;
	}
	
	public final String getTexturePath() {
		return texturePath;
	}

	public final void setMaterial(final String material) {
		this.material = material;
	}
	
	public final void setNormals(float[] normals) {
		this.normals = normals;
	}
	
	public final void setTexCoords(float[] texCoords) {
		this.texCoords = texCoords;
		
		if(wrapTexCoords){
			for(int i = 0; i < this.texCoords.length; i++){
				// Java % keeps the sign, so -0.25 stays -0.25 here and the next step turns it to
				// 0.75; 1.25 becomes 0.25.
				this.texCoords[i] = this.texCoords[i] % 1;
				if (this.texCoords[i] < 0) {
					this.texCoords[i] += 1;
				}
			}
		}		
	}

	public final float[] getVertices() {
		return vertices;
	}

	public final float[] getNormals() {
		return normals;
	}

	public final float[] getTexCoords() {
		return texCoords;
	}	
}
