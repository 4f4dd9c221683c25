package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Platform.Browser.C_Canvas;
import app.main.GameController;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GameServerTest {

	@Test
	public void mainActivityConnectsAndShowsTheFirstWindow() throws Exception {
		GameServer server = new GameServer(0, new Scenario(new FileInputStream("stubs/scenario.txt")), System.out).start();
		System.setProperty("game.server", server.address());
		// The canvas keeps its controller in a static: one left by an earlier test would keep its own server.
		java.lang.reflect.Field controller = C_Canvas.class.getDeclaredField("gameController");
		controller.setAccessible(true);
		controller.set(null, null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		C_Canvas canvas = (C_Canvas) Shadows.shadowOf(activity).getContentView();
		canvas.onSurfaceCreated(null, null);
		canvas.onSurfaceChanged(null, 480, 800);
		long end = System.currentTimeMillis() + 10000;
		while (GameController.instance.inputQueue.getScreenCount() == 0 && System.currentTimeMillis() < end) {
			canvas.onDrawFrame(null);
			Thread.sleep(10);
		}
		try {
			// first the loading window, whose page is asked of the server by its source, then the page in it
			assertEquals(1, GameController.instance.inputQueue.getScreenCount());
			assertFalse(GameController.instance.inputQueue.isTopDialogActive());
			while (!GameController.instance.inputQueue.isTopDialogActive() && System.currentTimeMillis() < end) {
				canvas.onDrawFrame(null);
				Thread.sleep(10);
			}
			assertTrue(GameController.instance.inputQueue.isTopDialogActive());
			assertEquals("COMMAND.page(0)", server.received.get(0));
		} finally {
			GameController.instance.closeConnection();
			controller.set(null, null);
			server.close();
		}
	}
}
