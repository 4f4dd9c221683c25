package Platform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Platform.Browser.C_Canvas;

import app.event.EventType;
import app.main.GameController;
import app.message.ClipCanvas;
import app.message.Node2;
import app.protocol.variant.VariantBlock;
import app.protocol.variant.VariantValue;
import app.text.style.StandardFormat;
import app.ui.UiHost;
import app.ui.layout.Frame;
import app.ui.layout.PageDocument;
import app.ui.menu.WindowPanel;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordania.scene2.ResourceLands2d;
import tordania.scene4.SceneLoader;

/** A map view in a window, as the server sends it: its loading bar while its scene loads, and its scene hidden when the view goes. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
	private C_Canvas canvas;
	private ResourceLands2d lands;

	@Before
	public void showTheLands() throws Exception {
		canvas = UiHost.canvas();
		new SceneLoader().loadGroup(2);
		VariantBlock block = new VariantBlock();
		block.blocks[1].items = new VariantValue[15 * 15];
		lands = new ResourceLands2d(block);
		GameView view = new GameView(StandardFormat.standard1);
		view.scene = lands;
		PageDocument page = new PageDocument();
		page.addChild(view);
		// no map has loaded before: the loading map and its bar are drawn while the scene loads
		GameView.completedScene = null;
		C_Canvas.loadStartTime = 0L;
		WindowPanel window = new WindowPanel(page);
		window.fillWidth();
		window.fillHeight();
		GameController.instance.screenStack.pushScreen(window, true);
	}

	/** The window goes, and no scene stays the last one loaded, which a later map view would draw while it loads. */
	@After
	public void leave() {
		GameController.instance.screenStack.clearScreens();
		canvas.onDrawFrame(null);
		GameView.completedScene = null;
	}

	@Test
	public void aLoadingMapViewPaintsItsBarAtItsProgress() throws Exception {
		final int[] painted = { 0 };
		Frame label = new Frame() {
			@Override
			public void handleEvent(Node2 event) {
				if (event.code == EventType.DRAW && event.payload instanceof ClipCanvas) painted[0]++;
			}
		};
		WindowPanel.sharedHelper.handleEvent(new Node2(EventType.BROADCAST, EventType.SET_LABEL, label));
		try {
			canvas.onDrawFrame(null);
			assertTrue(GameView.progress < 1f);
			assertEquals((int) (GameView.progress * 100), WindowPanel.sharedHelper.position);
			// the bar drew itself (and its label) on the frame's canvas
			assertEquals(1, painted[0]);
		} finally {
			Field field = WindowPanel.sharedHelper.getClass().getDeclaredField("label");
			field.setAccessible(true);
			field.set(WindowPanel.sharedHelper, null);
		}
	}

	@Test
	public void theSceneOfAViewThatGoesIsHidden() throws Exception {
		canvas.onDrawFrame(null);
		Field sound = ResourceLands2d.class.getDeclaredField("soundPlaying");
		sound.setAccessible(true);
		assertTrue(sound.getBoolean(lands));

		// the window goes: the lands' ambient stops
		GameController.instance.screenStack.clearScreens();
		canvas.onDrawFrame(null);
		assertFalse(sound.getBoolean(lands));
	}
}
