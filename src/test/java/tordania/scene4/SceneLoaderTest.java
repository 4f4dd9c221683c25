/*
 * Loads the scene loader's model groups one by one, then checks its numbered and named object
 * caches, the textures and shaders they get, which numbers share an instance, and that an unknown
 * name throws Resources.NotFoundException.
 */
package tordania.scene4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tordania.core.GameContext;
import tordania.effects2.EnergyTower;
import tordania.graphics.mesh.Plane;

/** The model groups fill the loader's caches; an unknown model name is refused. */
@RunWith(RobolectricTestRunner.class)
public class SceneLoaderTest {

	@Before
	public void setUp() {
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void groupsFillTheCaches() {
		SceneLoader loader = new SceneLoader();
		// Loading group 1 leaves group 0 flagged as loaded as well.
		loader.loadGroup(1);
		assertTrue(SceneLoader.loadedGroups[0] && SceneLoader.loadedGroups[1]);
		assertEquals(36, loader.getObject(1).getMaterial().getIndexCount());
		assertNotNull(loader.getObject(22));
		// Object 96 is textured with the buffer handle of group 1.
		assertEquals(SceneLoader.getBufferHandle(1), loader.getObject(96).getMaterial().getTexture());
		Scene plane = SceneLoader.getNamedObject("castleplane");
		// A second lookup by name returns the cached instance, not a new load.
		assertSame(plane, SceneLoader.getNamedObject("castleplane"));
		// The fir tree's material uses the shader registered as "fog".
		assertEquals(GameContext.getShaderManager().getShaderId("fog"), SceneLoader.getNamedObject("firtree").getMaterial().shader);

		loader.loadGroup(2);
		assertTrue(SceneLoader.loadedGroups[2]);
		assertTrue(loader.getObject(55) instanceof Plane);
		assertEquals(SceneLoader.getBufferHandle(2), loader.getObject(375).getMaterial().getTexture());
		assertNotNull(SceneLoader.getNamedObject("land6"));

		loader.loadGroup(3);
		assertTrue(SceneLoader.loadedGroups[3]);
		assertNotNull(loader.getObject(119));
		// Objects 85 and 86 are one shared instance, and so are 59 and 116.
		assertSame(loader.getObject(85), loader.getObject(86));
		assertSame(loader.getObject(59), loader.getObject(116));
		assertTrue(loader.getObject(101) instanceof EnergyTower);
		// Object 101 is a new EnergyTower on every call, not a cached one.
		assertNotSame(loader.getObject(101), loader.getObject(101));
		// Number 114 holds nothing, even with groups 0 to 3 all loaded.
		assertNull(loader.getObject(114));
	}

	@Test(expected = Resources.NotFoundException.class)
	public void unknownModelNameIsRefused() {
		SceneLoader.getNamedObject("nosuchmodel");
	}
}
