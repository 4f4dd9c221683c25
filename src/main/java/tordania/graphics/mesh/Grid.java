/*
 * Builds a flat textured grid in the y = 0 plane, centred on the origin, spanning size along x and
 * slices along z. Vertices are laid out row by row, horizontalTiles + 1 to a row. Each tile is
 * split into two triangles by 16-bit indices, and then flushBuffers hands the arrays to the mesh.
 */
package tordania.graphics.mesh;

import tordania.geometry.FloatRect;
import tordania.render.BaseRenderable;

public class Grid extends BaseRenderable {
	public Grid(float size, float slices, int horizontalTiles, int verticalTiles) {
		mesh.hasNormals = false;
		mesh.hasColors = false;
		build(size, slices, horizontalTiles, verticalTiles, 1, 1);
	}

	public Grid(float size, float slices, int horizontalTiles, int verticalTiles, int horizontalPlanes, int verticalPlanes) {
		mesh.hasNormals = false;
		mesh.hasColors = true;
		build(size, slices, horizontalTiles, verticalTiles, horizontalPlanes, verticalPlanes);
	}

	private void build(float size, float slices, int horizontalTiles, int verticalTiles, int horizontalPlanes, int verticalPlanes) {	
		// These override the flags set by either constructor, so the mesh gets positions and
		// texture coordinates only.
		mesh.hasNormals = false;
		mesh.hasColors = false;
		mesh.hasTexCoords = true;
		
		mesh.draw();
		
		// Sized at four vertices per tile, while the loops fill (H + 1)(V + 1) shared vertices;
		// with 2 by 2 tiles, 48 floats are allocated and 27 are written.
		mesh.vertices.count = horizontalTiles * 12 * verticalTiles;
		if(mesh.hasTexCoords) mesh.texCoords.count = horizontalTiles * 8 * verticalTiles;		
		if(mesh.hasColors) mesh.colors.dataLength = horizontalTiles * 16 * verticalTiles;
		if(mesh.hasNormals) mesh.normals.count = horizontalTiles * 12 * verticalTiles;		
		
		mesh.indices.length = horizontalTiles * 6 * verticalTiles;

		state.setIndexCount(horizontalTiles * 6 * verticalTiles);
		
		mesh.allocateBuffers(state);

		mesh.vertices.data = new float[mesh.vertices.count];
		if(mesh.hasTexCoords) mesh.texCoords.data = new float[mesh.texCoords.count];
		if(mesh.hasColors) mesh.colors.data = new float[mesh.colors.dataLength];
		if(mesh.hasNormals) mesh.normals.data = new float[mesh.normals.count];
		mesh.indices.data = new char[mesh.indices.length];
		
		int index = 0;
		
		// Size 10 with 2 horizontal tiles gives cellWidth 5 and x values -5, 0 and 5.
		float cellWidth = size / horizontalTiles;
		float cellLength = slices / verticalTiles;
		
		float halfSize = size / 2;
		float halfSlices = slices / 2;
		
		for(int v = 0; v <= verticalTiles; ++v) {
			for(int h = 0; h <= horizontalTiles; ++h) {
				mesh.vertices.data[index * 3 + 0] = cellWidth * h - halfSize;
				mesh.vertices.data[index * 3 + 1] = 0;
				mesh.vertices.data[index * 3 + 2] = cellLength * v - halfSlices;
				
				// With 4 horizontal tiles and 2 horizontal planes, h = 2 gives U = 1.
				if(mesh.hasTexCoords) {
					// U grows with the horizontal plane count; V starts at 1 and falls by
					// verticalPlanes over the grid.
					mesh.texCoords.data[index * 2 + 0] = (float) h / horizontalTiles * horizontalPlanes;
					mesh.texCoords.data[index * 2 + 1] = 1.0f - (float) v / verticalTiles * verticalPlanes;
				}
				
				if(mesh.hasNormals) {
					mesh.normals.data[index * 3 + 0] = 0;
					mesh.normals.data[index * 3 + 1] = 1;
					mesh.normals.data[index * 3 + 2] = 0;
				}
				
				// hasRects is always cleared above, so this never runs
				if(mesh.hasColors) {
					FloatRect rect = null;
					mesh.colors.data[index + 0] = rect.left;
					mesh.colors.data[index + 1] = rect.top;
					mesh.colors.data[index + 2] = rect.right;
					mesh.colors.data[index + 3] = rect.bottom;
				}
				
				index++;
			}
		}
		
		index = 0;
		int firstPlane, secondPlane, thirdPlane;
		int horizWidth = horizontalTiles + 1;
		
		for(int v = 1; v <= verticalTiles; ++v) {
			for(int h = 1; h <= horizontalTiles; ++h) {
				// firstPlane is corner (v, h), secondPlane is the corner one row back and
				// thirdPlane the corner diagonally back. With 2 by 1 tiles, cell (1, 1) gives 4, 1
				// and 0, forming triangles 0-4-1 and 0-3-4.
				firstPlane = (v * horizWidth + h);
				secondPlane = firstPlane - horizWidth;
				thirdPlane = secondPlane - 1;
				
				// The char casts wrap above 65535, so the vertex count must fit in 16 bits.
				mesh.indices.data[index++] = (char) thirdPlane;
				mesh.indices.data[index++] = (char) firstPlane;
				mesh.indices.data[index++] = (char) secondPlane;
				
				mesh.indices.data[index++] = (char) thirdPlane;
				mesh.indices.data[index++] = (char) (firstPlane - 1);
				mesh.indices.data[index++] = (char) firstPlane;
			}
		}

		mesh.flushBuffers();
	}
}
