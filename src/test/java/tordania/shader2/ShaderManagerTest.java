/*
 * Checks the shared shader manager. Built-in shaders are created on demand and identified by their
 * type's id, and named shaders get ids above 50. Registering a name again gives it a new, larger
 * id. Asking for an unknown id leaves the current shader unchanged, and an unknown name looks up
 * as -1.
 */
package tordania.shader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tordania.core.GameContext;
import tordania.shader.PerPixelTexturedShaderNoLight;
import tordania.shader.WavingWaterShader;

/** Built-in shaders by type and named shaders by name are created, registered and made current. */
@RunWith(RobolectricTestRunner.class)
public class ShaderManagerTest {
	private ShaderManager shaders;

	@Before
	public void setUp() {
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		// The manager is the one held by GameContext, not a new instance.
		shaders = GameContext.getShaderManager();
	}

	@Test
	public void builtInShaderIsCreatedAndUsedByType() {
		// The first request by type creates the shader instance.
		assertTrue(shaders.getShaderByType(ShaderType.PerPixelTexturedShaderNoLight) instanceof PerPixelTexturedShaderNoLight);
		assertEquals(ShaderType.BumpmapShader.getId(), shaders.getOrCreateShader(ShaderType.BumpmapShader));
		shaders.useShaderOfType(ShaderType.PerPixelTexturedShaderNoLight);
		assertEquals(ShaderType.PerPixelTexturedShaderNoLight.getId(), shaders.getCurrentShader());
		// After use, the shader has a non-zero program handle.
		assertNotEquals(0, shaders.getShaderByType(ShaderType.PerPixelTexturedShaderNoLight).getProgramHandle());
	}

	@Test
	public void namedShaderIsRegisteredAndUsedByName() {
		int kea = shaders.getShaderId("kea");
		assertTrue(kea > 50);
		assertTrue(shaders.getShaderByName("kea") instanceof WavingWaterShader);
		shaders.useShaderNamed("kea");
		assertEquals(kea, shaders.getCurrentShader());
		// Registering an existing name does not reuse its id: the name moves to a new, larger id.
		int again = shaders.registerShader("kea", new WavingWaterShader());
		assertTrue(again > kea);
		assertEquals(again, shaders.getShaderId("kea"));
	}

	@Test
	public void unknownShaderIsRefused() {
		shaders.useShaderOfType(ShaderType.PointShader);
		// 999 is an unregistered id, so the point shader stays current.
		shaders.useShader(999);
		assertEquals(ShaderType.PointShader.getId(), shaders.getCurrentShader());
		assertEquals(-1, shaders.getShaderId("nosuch"));
	}
}
