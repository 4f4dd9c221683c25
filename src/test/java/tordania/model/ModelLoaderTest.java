/*
 * Loads models from raw resources into drawables and checks the buffer sizes, the buffer positions
 * and the texture binding. Each test initializes the shared game context first.
 */
package tordania.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tordania.core.GameContext;
import tordania.render.BaseRenderable;

/** A model loads from its tagged raw resource into a drawable, with or without the texture its path names. */
@RunWith(RobolectricTestRunner.class)
public class ModelLoaderTest {

	@Before
	public void setUp() {
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void modelLoadsFromItsRawResourceIntoADrawable() {
		// With false, no texture is attached, so the material reports -1.
		BaseRenderable box = ModelLoader.loadDrawable("molot", false);
		// a box: 6 faces of 4 corners, 2 triangles each
		assertEquals(72, box.getState().vertices.count);
		assertEquals(48, box.getState().texCoords.count);
		assertEquals(36, box.getState().indices.length);
		assertEquals(36, box.getMaterial().getIndexCount());
		// The vertex buffer must be left at position 0, or a read would start partway through the
		// data.
		assertEquals(0, box.getState().vertices.buffer.position());
		assertEquals(-1, box.getMaterial().getTexture());
	}

	@Test
	public void textureFromThePathIsRegistered() {
		// With the one-argument overload, the texture is looked up by the model's name.
		BaseRenderable grid = ModelLoader.loadDrawable("castlegrid");
		// 12 floats are 4 corners, and 6 indices are 2 triangles: a single quad.
		assertEquals(12, grid.getState().vertices.count);
		assertEquals(6, grid.getMaterial().getIndexCount());
		// The texture handle maps back to the name it was registered under.
		assertEquals("castlegrid", tordania.texture2.MaterialManager.getMaterialName(grid.getMaterial().getTexture()));
	}
}
