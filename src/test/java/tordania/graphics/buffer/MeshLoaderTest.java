/*
 * Loads a serialized animated mesh from a raw resource through the shared game context, then
 * checks the sizes of its filled buffers.
 */
package tordania.graphics.buffer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tordania.core.GameContext;

/** An animated mesh loads from its serialized raw resource into filled buffers. */
@RunWith(RobolectricTestRunner.class)
public class MeshLoaderTest {

	@Test
	public void animatedMeshLoadsFromItsSerializedResource() {
		// The game context gets an activity before the loader runs.
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		AnimatedMesh crow = MeshLoader.load("crow_ser");
		// 8 vertices of 3 floats each give the 24 floats checked below, and 36 indices make 12
		// triangles.
		assertEquals(8, crow.getVertexCount());
		assertEquals(36, crow.getMaterial().getIndexCount());
		assertEquals(24, crow.getState().vertices.count);
	}
}
