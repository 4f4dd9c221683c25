package tordania.scene2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.lang.reflect.Field;

import com.badlogic.gdx.backends.android.AndroidGL20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.protocol.variant.VariantBlock;
import app.protocol.variant.VariantValue;
import tordania.core.DebugActivity;
import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.effects2.PickingCircles;
import tordania.picking.RenderResources;
import tordania.scene4.SceneLoader;

/** The waterfall's volume falls off with the view's distance from the falls and rises when zoomed; water circles and the picker draw; the debug activity's lands get the display's aspect. */
@RunWith(RobolectricTestRunner.class)
public class ResourceLands2dTest {

	@Test
	public void brightnessFollowsDistanceToTheFallsAndZoom() {
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		// The viewport is set before the scene group is loaded.
		GlState.setViewport(1200, 800);
		new SceneLoader().loadGroup(2);
		VariantBlock block = new VariantBlock();
		block.blocks[1].items = new VariantValue[15 * 15];
		ResourceLands2d lands = new ResourceLands2d(block);

		lands.camera.target.set(7f, 0f, 8.5f);
		// At this spot the value is 0.75 × 0.65 = 0.4875; the zoom test below builds on that 0.75.
		assertEquals(0.4875f, lands.computeBrightness(), 0.0001f);
		lands.camera.target.set(7f, 0f, 4f);	// 4.5 away
		// 0.5 × 0.65 = 0.325.
		assertEquals(0.325f, lands.computeBrightness(), 0.0001f);
		lands.camera.target.set(-7f, 0f, -8f);
		// Far enough from the falls, the value drops to 0.
		assertEquals(0f, lands.computeBrightness(), 0.0001f);

		lands.camera.target.set(7f, 0f, 8.5f);
		lands.setSize((lands.getMinSize() + lands.getMaxSize()) / 2);
		// The + 0.1 keeps the divisor above zero when min equals max. At the middle size the bonus
		// comes out just under 0.125.
		float bonus = (lands.getSize() - lands.getMinSize()) / (lands.getMaxSize() - lands.getMinSize() + 0.1f) * 0.25f;
		assertEquals((0.75f + bonus) * 0.65f, lands.computeBrightness(), 0.0001f);
	}

	@Test
	public void waterCirclesAndThePickerDrawWithTheirShaders() throws Exception {
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		GlState.setViewport(1200, 800);
		new SceneLoader().loadGroup(2);
		VariantBlock block = new VariantBlock();
		block.blocks[1].items = new VariantValue[15 * 15];
		// Index 186 is row 12, column 6 of the 15-wide grid (12 × 15 + 6).
		block.blocks[1].items[186] = new VariantValue((byte) 1);
		block.blocks[1].items[186].flags = 37;	// water: a circle at its spot
		ResourceLands2d lands = new ResourceLands2d(block);
		lands.drawActors(new AndroidGL20());	// threw while the circles had no shader
		Field hoverRow = ResourceLands2d.class.getDeclaredField("hoverRow");
		hoverRow.setAccessible(true);
		// 14 is the last row of the 15-row grid.
		hoverRow.setInt(lands, 14);
		Field picker = ResourceLands2d.class.getDeclaredField("pickerLands");
		picker.setAccessible(true);
		((PickingCircles) picker.get(lands)).setPosition(0f, 0f);	// a picked cell: the picker draws with the shader "landspick"
		// Nothing is asserted; the test passes if the picker draws without throwing.
		lands.drawActors(new AndroidGL20());
	}

	@Test
	public void debugActivityBuildsTheLandsWithTheDisplayAspect() {
		Robolectric.buildActivity(DebugActivity.class).setup();	// builds the scene before any surface
		int[] display = RenderResources.getDisplaySize();
		// The long side over the short one, so the ratio is at least 1 in either orientation.
		assertEquals(Math.max(display[2], display[3]) / (float) Math.min(display[2], display[3]), ResourceLands2d.getInstance().aspectRatio, 0.0001f);
	}
}
