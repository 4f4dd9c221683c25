package starts;

import Platform.Browser.C_Canvas;
import app.atlas.AtlasManager;
import app.chat.SlideBar;
import app.main.GameController;
import app.main.ScreenStack;
import app.text.TextBatch;
import app.ui.layout.FrameView;
import app.ui.menu.WindowPanel;
import gameserver.GameServer;
import gameserver.Scenario;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.MainActivity;

/**
 * Start of start.MainActivity with Robolectric as the host, against the game-server stand-in on a free loopback port:
 * mvn -q -Dtest=MainActivityStart -Dstart.input="tap 20 35; tap 100 300; tap 400 300; tap 20 4; tap 20 8; tap 240 400" test
 * It does the GL thread's part (surface created, changed, frames), passes the input and prints the screens after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStart {
	private C_Canvas canvas;

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer(0, new Scenario(new FileInputStream(System.getProperty("start.scenario", "stubs/scenario.txt"))), System.out).start();
		System.setProperty("game.server", server.address());
		System.out.println("start: MainActivity, server " + server.address());
		Host.screen();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		canvas = (C_Canvas) Shadows.shadowOf(activity).getContentView();
		canvas.onSurfaceCreated(null, null);
		canvas.onSurfaceChanged(null, Host.WIDTH, Host.HEIGHT);
		show("after start");
		for (long end = System.currentTimeMillis() + 10000; GameController.instance.inputQueue.isEmpty() && System.currentTimeMillis() < end; ) frames(1);
		show("after the first screen");
		frames(1500);
		show("after connect");
		for (String step : Host.steps("")) {
			Host.pass(step, activity, () -> frames(20));
			frames(step.startsWith("wait") ? Integer.parseInt(step.trim().split("\\s+")[1]) : 1000);
			show("after " + step);
		}
		server.close();
	}

	/** Frames drawn as the GL thread would, for about the given time. */
	private void frames(int ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			canvas.onDrawFrame(null);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The screen stack, top last, with the widgets of each screen. */
	private static void show(String when) throws Exception {
		ScreenStack stack = GameController.instance.inputQueue;
		Field field = ScreenStack.class.getDeclaredField("screens");
		field.setAccessible(true);
		List<?> screens = (List<?>) field.get(stack);
		StringBuilder out = new StringBuilder("== " + when + ": connected=" + GameController.instance.isConnected() + ", "
				+ screens.size() + " screen(s)\n");
		Object[] shown = screens.toArray();
		for (int i = 0; i < shown.length; i++) {
			// the screens under the top in one line each, the top with its widgets
			if (i < shown.length - 1) out.append("  ").append(shown[i].getClass().getSimpleName()).append(" (under the top)\n");
			else Host.print(out, shown[i], "  ");
		}
		// the loading view a window draws while its page is pending: its progress and the bar drawn for it
		if (shown.length > 0 && shown[shown.length - 1] instanceof WindowPanel) {
			Field content = WindowPanel.class.getDeclaredField("content"), progress = WindowPanel.class.getDeclaredField("progress");
			content.setAccessible(true);
			progress.setAccessible(true);
			SlideBar bar = WindowPanel.sharedHelper;
			if (((FrameView) content.get(shown[shown.length - 1])).isPending()) out.append("  loading view: progress=").append(progress.get(null))
					.append(", bar [").append(bar.posX).append(',').append(bar.posY).append(' ').append(bar.width).append('x').append(bar.height)
					.append("] at ").append(bar.position).append('/').append(bar.limit).append('\n');
		}
		// the GL texture of each atlas the canvas draws its text and images from (page or overlay number=texture id)
		Field batch = Platform.graphics.SimpleGraphics.class.getDeclaredField("primitives");
		batch.setAccessible(true);
		AtlasManager atlases = ((TextBatch) batch.get(GameController.instance.screenInfo)).glyphCache;
		out.append("  atlas textures:");
		for (int i = 0; i < 45; i++) if (atlases.getPageTexture(i) != 0) out.append(' ').append(i).append('=').append(atlases.getPageTexture(i));
		out.append('\n');
		// the buttons floating over a map view (the panel a world cell opens)
		Field floating = C_Canvas.class.getDeclaredField("widgets");
		floating.setAccessible(true);
		for (Object button : ((List<?>) floating.get(null)).toArray()) Host.print(out, button, "  floating ");
		System.out.print(out);
	}
}
