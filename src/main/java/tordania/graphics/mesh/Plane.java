/*
 * Builds a single textured quad of four vertices and two triangles, centred on the origin. The
 * quad either lies in the y = 0 plane or stands in the z = 0 plane. The first two constructors
 * build it flat without normals, while the third passes its orientation and normal flags through.
 */
package tordania.graphics.mesh;

import tordania.geometry.FloatRect;
import tordania.render.BaseRenderable;

public class Plane extends BaseRenderable {
	public Plane(float width, float height) {
		mesh.hasNormals = false;
		mesh.hasColors = false;
		build(width, height, 1.0f, 1.0f, true, false);
	}

	public Plane(float width, float height, float texCoordFactorS,
			float texCoordFactorT) {
		mesh.hasColors = false;
		build(width, height, texCoordFactorS, texCoordFactorT, true, false);
	}

	public Plane(float width, float height, float texCoordFactorS,
			float texCoordFactorT, boolean withNormals, boolean upFacing) {
		mesh.hasNormals = withNormals;
		mesh.hasColors = true;
		build(width, height, texCoordFactorS, texCoordFactorT, upFacing, withNormals);
	}

	private void build(float width, float height, float texCoordFactorS,	float texCoordFactorT, boolean upFacing, boolean withNormals) {	
		// Overrides the constructors' flags, so colours are off and normals follow withNormals. A
		// zero factor turns texture coordinates off; otherwise hasTexCoords keeps its earlier
		// value.
		mesh.hasNormals = withNormals;
		mesh.hasColors = false;
		if(texCoordFactorS == 0 || texCoordFactorT == 0) mesh.hasTexCoords = false;		
		
		mesh.draw();
		
		mesh.vertices.count = 12;
		if(mesh.hasTexCoords) mesh.texCoords.count = 8;		
		if(mesh.hasColors) mesh.colors.dataLength = 16;
		if(mesh.hasNormals) mesh.normals.count = 12;		
		
		mesh.indices.length = 6;

		state.setIndexCount(6);
		
		mesh.allocateBuffers(state);

		float hw = width * 0.5f;
		float hh = height * 0.5f;

		// In the flat case the x and z of each vertex are: 0 (-hw, hh), 1 (hw, -hh), 2 (-hw, -hh),
		// 3 (hw, hh).
		if (upFacing)
			mesh.vertices.data = new float[] { -hw, 0, hh, hw, 0, -hh, -hw, 0,	-hh, hw, 0, hh};
		else
			mesh.vertices.data = new float[] { -hw, -hh, 0, hw, hh, 0,	-hw, hh, 0, hw, -hh, 0};
		
		// Texture coordinates per vertex, with S and T the factors: 0 gets (0, T), 1 gets (S, 0),
		// 2 gets (0, 0) and 3 gets (S, T).
		if(mesh.hasTexCoords) mesh.texCoords.data = new float[] 
		             { 0 * texCoordFactorS, 1 * texCoordFactorT, 1
				* texCoordFactorS, 0 * texCoordFactorT, 0 * texCoordFactorS,
				0 * texCoordFactorT, 1 * texCoordFactorS,
				1 * texCoordFactorT};
		
		// hasRects is always cleared above, so this never runs
		if(mesh.hasColors) {
			FloatRect rect = null;
			mesh.colors.data = new float[] { rect.left, rect.top, rect.right, rect.bottom, rect.left, rect.top, rect.right, rect.bottom, rect.left, rect.top, rect.right, rect.bottom, rect.left, rect.top, rect.right, rect.bottom};;
		}
		
		if(mesh.hasNormals) {
			if (upFacing)
				mesh.normals.data = new float[] { 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0 };
			else
				mesh.normals.data = new float[] { 0, 0, 1, 0, 0, 1, 0, 0, 1, 0,	0, 1};
		}

		// Triangles 0-3-1 and 0-1-2 split the quad along the diagonal from vertex 0 to vertex 1.
		mesh.indices.data = new char[] { 0, 3, 1, 0, 1, 2 };

		mesh.flushBuffers();
	}
}
