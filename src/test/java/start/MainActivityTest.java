/*
 * Starts MainActivity under Robolectric with a local game-server address, then checks its start-up
 * objects, key editing at the cursor, the atlas texture across a pause and resume, and the reply
 * to an ACCOUNTS request. Messages the client sends are caught by replacing the shared sink
 * Node2.sharedRef with a list's add method. Private fields are read by reflection.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import Platform.Browser.C_Canvas;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.KeyEvent;

import app.atlas.AtlasManager;
import app.event.EventType;
import app.main.GameController;
import app.message.Node2;
import app.message.ObjectList;
import app.text.TextBatch;
import app.ui.layout.PageDocument;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start() {
		// Set before the activity is built, so the activity started here sees this server address.
		System.setProperty("game.server", "socket://localhost:1");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startsWithCanvasSoundEngineAndRenderLoop() throws Exception {
		MainActivity activity = start();
		assertSame(activity, MainActivity.activeInstance);
		assertSame(activity.canvas, Shadows.shadowOf(activity).getContentView());
		assertNotNull(activity.engine);
		java.lang.reflect.Field loop = MainActivity.class.getDeclaredField("renderLoop");
		loop.setAccessible(true);
		assertNotNull(loop.get(activity));
		assertFalse(MainActivity.isPaused);
	}

	@Test
	public void keysEditAtTheCursorAndEnterSendsACommand() {
		MainActivity activity = start();
		// A surface size is given before any key input; after it, GameController.instance is
		// expected to exist, as the last assert checks.
		activity.canvas.onSurfaceChanged(null, 480, 800);
		List<Node2> sent = new ArrayList<Node2>();
		// From here on, each message the client sends lands in the list, so Enter should add
		// exactly one KEYBOARD/ENTER message.
		Node2.sharedRef = sent::add;

		activity.setInputText("ac");
		// With "ac" and the cursor at 1, B is inserted between the letters to give "abc", and DEL
		// then removes the character before the cursor.
		activity.setCursorOffset(1);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
		assertEquals("abc", activity.inputBuffer.toString());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("ac", activity.inputBuffer.toString());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, sent.size());
		assertEquals(EventType.KEYBOARD, sent.get(0).kind);
		assertEquals(EventType.ENTER, sent.get(0).code);
		assertNotNull(GameController.instance);
	}

	@Test
	public void atlasTexturesStayFromFrameToFrameAndComeAnewAfterAResume() throws Exception {
		System.setProperty("game.server", "socket://localhost:1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		C_Canvas canvas = controller.get().canvas;
		canvas.onSurfaceChanged(null, 480, 800);
		// The first frame uploads the glyph atlas, and the second must reuse the same texture id.
		canvas.onDrawFrame(null);
		int texture = atlases().getPageTexture(0);
		canvas.onDrawFrame(null);
		assertEquals(texture, atlases().getPageTexture(0));

		// a resume may come with a new GL context: the atlas uploads to a new texture
		controller.pause().resume();
		// The texture id is read only after a frame has been drawn past the resume.
		canvas.onDrawFrame(null);
		assertNotEquals(texture, atlases().getPageTexture(0));
	}

	private static AtlasManager atlases() throws Exception {
		// The glyph cache is reached through the private primitives field of screenInfo, which
		// holds a TextBatch.
		java.lang.reflect.Field batch = Platform.graphics.SimpleGraphics.class.getDeclaredField("primitives");
		batch.setAccessible(true);
		return ((TextBatch) batch.get(GameController.instance.screenInfo)).glyphCache;
	}

	@Test
	public void theTopWindowAnswersTheServersAccountRequestWithTheDevicesAccounts() {
		MainActivity activity = start();
		activity.canvas.onSurfaceChanged(null, 480, 800);
		// The shadow AccountManager gets one account of type com.google, and its name should come
		// back as the first string of the reply.
		Shadows.shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
		List<Node2> sent = new ArrayList<Node2>();
		Node2.sharedRef = sent::add;

		GameController server = GameController.instance;
		// A dialog goes on the stack first, so the focused top window can answer the ACCOUNTS
		// request through the shared sink.
		server.dispatchMessage(new Node2(server, EventType.KIND_STACK, EventType.CODE_ADD_DIALOG, new PageDocument()));
		server.dispatchMessage(new Node2(server, EventType.KIND_FOCUSED, EventType.ACCOUNTS, null));
		assertEquals(1, sent.size());
		assertEquals(EventType.ACCOUNTS, sent.get(0).code);
		assertEquals("player@example.com", ((ObjectList) sent.get(0).payload).getStringAt(0));
	}
}
