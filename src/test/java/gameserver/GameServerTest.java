package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Platform.Browser.C_Canvas;
import Platform.ui.GameView;
import android.os.SystemClock;
import android.view.MotionEvent;
import app.main.GameController;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.MainActivity;
import tordania.scene2.CastleScene;
import tordania.scene2.ResourceLands2d;

/** MainActivity against the game-server stand-in, through the real controller and a socket: the first window, and taps. */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {
	private GameServer server;
	private C_Canvas canvas;
	private Field controller;

	@Before
	public void start() throws Exception {
		server = new GameServer(0, new Scenario(new FileInputStream("stubs/scenario.txt")), System.out).start();
		// The client is pointed at this server before the activity makes its controller.
		System.setProperty("game.server", server.address());
		// The canvas keeps its controller in a static: one left by an earlier test would keep its own server.
		controller = C_Canvas.class.getDeclaredField("gameController");
		controller.setAccessible(true);
		controller.set(null, null);
		// A map's cell taps within 400 ms of the last are dropped, and that time is a static too: a new process starts at 0,
		// while the cell tap of an earlier test may be less than 400 ms before this one's.
		Field selected = GameView.class.getDeclaredField("lastSelectTime");
		selected.setAccessible(true);
		selected.set(null, 0L);
		// setup() runs the lifecycle that makes the canvas the content view.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		canvas = (C_Canvas) Shadows.shadowOf(activity).getContentView();
		// The surface calls are made by hand, and frames are drawn by hand below.
		canvas.onSurfaceCreated(null, null);
		canvas.onSurfaceChanged(null, 480, 800);
	}

	@After
	public void stop() throws Exception {
		// The connection is closed before the server, and the static controller is cleared so the
		// next test makes its own.
		GameController.instance.closeConnection();
		controller.set(null, null);
		server.close();
	}

	/** Draws frames, as the GL thread would, until the condition holds (10 s at most). */
	private boolean frames(BooleanSupplier until) throws InterruptedException {
		// Frames are 10 ms apart. The condition is checked once more after the loop, so a hit on
		// the last frame still counts.
		for (long end = System.currentTimeMillis() + 10000; !until.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
			canvas.onDrawFrame(null);
		}
		return until.getAsBoolean();
	}

	@Test
	public void mainActivityConnectsShowsTheLoadingWindowAndThenItsPage() throws Exception {
		assertTrue(frames(() -> !GameController.instance.screenStack.isEmpty()));
		// first the loading window, whose page is asked of the server by its source, then the page in it
		assertEquals(1, GameController.instance.screenStack.getScreenCount());
		assertFalse(GameController.instance.screenStack.isTopDialogActive());
		assertTrue(frames(() -> GameController.instance.screenStack.isTopDialogActive()));
		assertEquals("COMMAND.page(0)", server.received.get(0));
	}

	private void tap(int x, int y) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Three frames between down and up let the press be handled before the release.
		for (int i = 0; i < 3; i++) canvas.onDrawFrame(null);
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aTapOnAButtonBringsItsMapWhoseCellTapIsSentBack() throws Exception {
		assertTrue(frames(() -> GameController.instance.screenStack.isTopDialogActive()));
		tap(20, 8); // the Castle button
		assertTrue(frames(() -> C_Canvas.currentTarget != null && C_Canvas.currentTarget.scene instanceof CastleScene));
		assertTrue(server.received.contains("COMMAND.castle()"));
		tap(240, 400);
		// tap() draws nothing after the up, so frames are needed here to send the cell tap.
		assertTrue(frames(() -> server.received.stream().anyMatch(m -> m.startsWith("COMMAND.cell("))));
	}

	@Test
	public void theServersAnswerToACellTapReleasesTheLockSoTheNextCellTapIsSent() throws Exception {
		assertTrue(frames(() -> GameController.instance.screenStack.isTopDialogActive()));
		tap(60, 8); // the Lands button
		assertTrue(frames(() -> C_Canvas.currentTarget != null && C_Canvas.currentTarget.scene instanceof ResourceLands2d));
		tap(240, 400);
		// isBusy going false shows that the answer to the first cell tap has arrived.
		assertTrue(frames(() -> server.received.stream().anyMatch(m -> m.startsWith("COMMAND.cell(")) && !GameController.instance.isBusy()));
		long answered = System.currentTimeMillis();
		frames(() -> System.currentTimeMillis() - answered > 500); // GameView drops a selection within 400 ms of the last
		tap(300, 500);
		// Exactly two cell messages show that the second tap was not dropped.
		assertTrue(frames(() -> server.received.stream().filter(m -> m.startsWith("COMMAND.cell(")).count() == 2));
	}
}
