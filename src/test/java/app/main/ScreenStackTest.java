package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.event.EventType;
import app.message.Node2;
import app.message.ObjectList;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.resource.ResourceManager;
import app.serial2.Widget;
import app.store.StyleRegistry;
import app.ui.layout.PageDocument;
import app.ui.menu.WindowPanel;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import style.DefaultStyleSheet;

@RunWith(RobolectricTestRunner.class)
public class ScreenStackTest {

	@Before
	public void startClient() throws Exception {
		// Every test starts from a new canvas whose controller has an empty stack. Tests that push
		// onto GameController.instance.screenStack rely on that.
		app.ui.UiHost.canvas();
	}

	@Test
	public void addsFindsRemovesAndPopsScreens() {
		ScreenStack stack = new ScreenStack();
		ProbeScreen base = new ProbeScreen(7, 0, 0, 480, 800, 2);
		ProbeScreen page = new ProbeScreen(5, 0, 0, 480, 800, 2);
		// The point (300, 300) used below lies outside this 100x100 screen and inside the 480x800
		// screen under it.
		ProbeScreen small = new ProbeScreen(5, 0, 0, 100, 100, 0);
		stack.pushScreen(base, false);
		stack.pushScreen(page, false);
		stack.pushScreen(small, false);
		assertEquals(3, stack.getScreenCount());

		// a press outside the top screen (alignment 0) goes to the last screen under it, which comes to the top
		GameController.pointerX = 300;
		GameController.pointerY = 300;
		stack.handleEvent(new Node2(GameController.instance, EventType.KIND_FOCUSED, EventType.CODE_POINTER_PRESS, null));
		assertEquals(EventType.CODE_POINTER_PRESS, page.lastCode);

		// both screens of id 5, side by side at the top, go
		stack.handleEvent(new Node2(EventType.TYPE_CLIENT, EventType.CODE_REMOVE_SCREEN, new IntValue(5)));
		// Only the base screen, of id 7, is left.
		assertEquals(1, stack.getScreenCount());

		stack.pushScreen(new ProbeScreen(8, 0, 0, 10, 10, 1), false);
		stack.pushScreen(new ProbeScreen(9, 0, 0, 10, 10, 1), false);
		// There are three screens before the pop and one after it.
		stack.handleEvent(new Node2(EventType.TYPE_CLIENT, EventType.CODE_POP_SCREEN, null));
		assertEquals(1, stack.getScreenCount());
		// A remove with no id as payload empties the stack, the base included.
		stack.handleEvent(new Node2(EventType.TYPE_CLIENT, EventType.CODE_REMOVE_SCREEN, null));
		assertTrue(stack.isEmpty());
	}

	@Test
	public void surfaceChangeMadeTheControllerAndFramesReachTheScreens() {
		ProbeScreen screen = new ProbeScreen(3, 0, 0, 480, 800, 2);
		GameController.instance.screenStack.pushScreen(screen, false);
		// Each frame reaches the pushed screen once, so two frames give two draws. The width of
		// 480 comes from the surface change in canvas().
		Platform.Browser.C_Canvas.instance.onDrawFrame(null);
		Platform.Browser.C_Canvas.instance.onDrawFrame(null);
		assertEquals(480, GameController.instance.screenWidth);
		assertEquals(2, screen.draws);
	}

	@Test
	public void backTakesTheTopScreenOff() {
		ScreenStack stack = GameController.instance.screenStack;
		stack.pushScreen(new ProbeScreen(3, 0, 0, 480, 800, 2), false);
		stack.pushScreen(new ProbeScreen(4, 0, 0, 480, 800, 2), false);
		int count = stack.getScreenCount();
		Platform.Browser.C_Canvas.instance.onBackKey();
		// The count is checked only after a frame has been drawn following the back key.
		Platform.Browser.C_Canvas.instance.onDrawFrame(null);
		assertEquals(count - 1, stack.getScreenCount());
	}

	@Test
	public void theTopScreensBarIsDrawnAtTheBottomAndTakesATapOnIt() {
		final int[] taps = { 0 };
		final ProbeScreen bar = new ProbeScreen(0, 0, 0, 480, 40, 0) {
			@Override
			public void handleEvent(Node2 event) {
				super.handleEvent(event);
				if (event.payload == EventType.TAP) taps[0]++;
			}
		};
		// The top screen names the bar as its focused tile, which is what gets drawn along the
		// bottom.
		GameController.instance.screenStack.pushScreen(new ProbeScreen(3, 0, 0, 480, 800, 2) {
			@Override
			public Widget getFocusedTile() {
				return bar;
			}
		}, false);
		Platform.Browser.C_Canvas canvas = Platform.Browser.C_Canvas.instance;
		canvas.onDrawFrame(null);
		// 800 - 40 = 760: the 40-pixel bar sits against the bottom of the 800-pixel screen.
		assertEquals(760, bar.posY);
		assertEquals(1, bar.draws);
		long down = SystemClock.uptimeMillis();
		// y = 780 falls inside the bar, which spans 760 to 800.
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 780, 0));
		// A frame between down and up lets the press be handled before the release.
		canvas.onDrawFrame(null);
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 20, 780, 0));
		canvas.onDrawFrame(null);
		// The down and the up together count as one tap.
		assertEquals(1, taps[0]);
	}

	@Test
	public void aTapsReleaseGoesToTheScreenThatWasPressedThoughAnotherCameOnTop() {
		ScreenStack stack = GameController.instance.screenStack;
		ProbeScreen pressed = new ProbeScreen(3, 0, 0, 480, 800, 2), list = new ProbeScreen(4, 0, 0, 480, 800, 1);
		stack.pushScreen(pressed, false);
		Platform.Browser.C_Canvas canvas = Platform.Browser.C_Canvas.instance;
		long down = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 30, 0));
		canvas.onDrawFrame(null);
		// the press opened a list, which the server's answer puts on top before the release
		stack.pushScreen(list, false);
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 20, 30, 0));
		canvas.onDrawFrame(null);
		// The release counts for the screen that took the press, not for the list now on top.
		assertEquals(1, pressed.clicks);
		assertEquals(0, list.clicks);
	}

	@Test
	public void aWindowWhosePageIsPendingDrawsItsLoadingBarThenThePage() throws Exception {
		ProbeScreen text = new ProbeScreen(0, 0, 0, 40, 10, 0);
		PageDocument page = new PageDocument();
		page.addChild(text);
		// the server's flag on the page: it waits for what it draws
		java.lang.reflect.Field pending = PageDocument.class.getDeclaredField("pending");
		pending.setAccessible(true);
		pending.set(page, true);
		WindowPanel window = new WindowPanel(page);
		window.style = 7; // a style the server has not sent yet
		GameController.instance.screenStack.pushScreen(window, false);
		// This is reset so the progress read below comes only from this window's frame.
		WindowPanel.sharedHelper.position = 0;
		// the window also waits for every resource still awaited: none here (other tests leave names of their own)
		java.lang.reflect.Field awaited = ResourceManager.class.getDeclaredField("pending");
		awaited.setAccessible(true);
		((java.util.Set<?>) awaited.get(ResourceManager.INSTANCE)).clear();
		Platform.Browser.C_Canvas canvas = Platform.Browser.C_Canvas.instance;
		canvas.onDrawFrame(null);
		// the loading view: the bar drawn at the window's progress, and not the page
		int progress = WindowPanel.sharedHelper.position;
		// The bar has moved, but the missing style holds it short of 100.
		assertTrue(progress > 10 && progress < 100);
		assertEquals(0, text.draws);

		// the style comes: the progress reaches 100 and the page is drawn
		ObjectList style = new ObjectList().add(new IntValue(7)).add(new DefaultStyleSheet());
		// This is style 7, the one the window is waiting for.
		GameController.instance.dispatchMessage(new Node2(EventType.codeOf("style"), StyleRegistry.addKey, style));
		Thread.sleep(5); // the progress is counted once for each frame time
		canvas.onDrawFrame(null);
		assertEquals(1, text.draws);
	}

	@Test
	public void aWindowWhoseTextOnlySendsAMessageIsDrawnWithTheScreensOverIt() {
		ScreenStack stack = GameController.instance.screenStack;
		// a text beginning with '^' is sent on as a message: the window has no page
		GameController.instance.dispatchMessage(new Node2(EventType.KIND_STACK, EventType.CODE_ADD_DIALOG, new JsonData("^x")));
		ProbeScreen over = new ProbeScreen(3, 0, 100, 200, 100, 0);
		stack.pushScreen(over, false);
		Platform.Browser.C_Canvas canvas = Platform.Browser.C_Canvas.instance;
		canvas.onDrawFrame(null);
		canvas.onDrawFrame(null);
		// Both frames drew the screen pushed over the window that has no page.
		assertEquals(2, over.draws);
	}
}
