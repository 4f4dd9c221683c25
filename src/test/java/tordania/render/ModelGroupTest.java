/*
 * Merges the meshes added to a model group into one shared buffer set. Each later entry's indices
 * are shifted by the vertices that came before it, and each entry's node transform is applied to
 * its vertices. A build whose shifted indices no longer fit in a char must throw.
 */
package tordania.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordania.graphics.mesh.Plane;
import tordania.transform.PointRotationY;

/** A model group merges its entries into one mesh and refuses more than 16-bit indices. */
@RunWith(RobolectricTestRunner.class)
public class ModelGroupTest {

	@Test
	public void buildMergesEntriesWithOffsetIndices() {
		// Each 2x2 plane has 4 corners and 6 indices.
		Plane first = new Plane(2, 2);
		Plane second = new Plane(2, 2);
		// The node moves only the second plane, by 10 along x.
		second.addNode(new PointRotationY(10, 0, 0, 0));
		ModelGroup group = new ModelGroup(5);
		group.addEntry(first);
		group.addEntry(second);
		group.build();

		// 6 indices from each of the two planes.
		assertEquals(12, group.getMaterial().getIndexCount());
		char[] indices = new char[12];
		group.getState().indices.buffer.get(indices);
		// The second plane repeats 0,3,1,0,1,2 shifted by 4, the vertex count of the first plane.
		assertEquals("0,3,1,0,1,2,4,7,5,4,5,6", join(indices));
		float[] vertices = new float[24];
		// 8 corners of 3 floats; index 12 is the x of corner 4, the second plane's first corner.
		group.getState().vertices.buffer.get(vertices);
		// the second plane's first corner (-1, 0, 1) moved by x + 10
		assertEquals(9f, vertices[12], 0f);
		assertEquals(1f, vertices[14], 0f);
	}

	@Test
	public void buildRefusesIndicesBeyondSixteenBits() {
		ModelGroup group = new ModelGroup(5);
		group.addEntry(big());
		group.addEntry(big());
		try {
			group.build();
			fail("a 16-bit index overflow must stop the build");
		} catch (RuntimeException expected) {
		}
	}

	/**
	 * 40000 vertices per entry, so the second entry's index 39999 is shifted to 79999, which is
	 * past the 65535 that a char can hold.
	 */
	private static BaseRenderable big() {
		BaseRenderable model = new BaseRenderable();
		// The normals argument is null, and only positions, texture coordinates and indices are
		// given.
		model.getState().setData(new float[3 * 40000], new float[2 * 40000], null, new char[] { 0, 1, 39999 });
		model.getMaterial().setIndexCount(3);
		return model;
	}

	private static String join(char[] values) {
		StringBuilder out = new StringBuilder();
		// Adds a comma before every value but the first, and casts each char to int so it prints
		// as a number.
		for (char c : values) out.append(out.length() == 0 ? "" : ",").append((int) c);
		return out.toString();
	}
}
