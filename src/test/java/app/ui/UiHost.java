package app.ui;

import Platform.Browser.C_Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import app.io.DataWriter;
import app.main.GameController;
import app.message.ClipCanvas;
import app.message.Node2;
import app.message.NumberSerializer;
import app.message.value.IntValue;
import app.ui.layout.Frame;
import app.ui.layout.PageDocument;
import app.ui.menu.WindowPanel;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import start.MainActivity;

/** Test host: the activity (fonts come from its assets), a controller on a canvas 480x800, and the messages sent to Node2.cachedRef (links "t."). */
public final class UiHost {
	public final GameController controller;
	public final List<Node2> sent = new ArrayList<>();

	public UiHost() {
		// The activity is built but not set up; only its assets are needed here.
		MainActivity.activeInstance = Robolectric.buildActivity(MainActivity.class).get();
		tordania.core.GameContext.initialize(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get());
		controller = new GameController(new C_Canvas(RuntimeEnvironment.getApplication()));
		// The screen info is sized to the same 480x800 as the controller.
		controller.screenInfo = new ClipCanvas(1000);
		controller.screenInfo.setSize(480, 800);
		controller.screenInfo.setTexture(controller.styleRegistry.getStyle(0), 0);
		controller.screenWidth = 480;
		controller.screenHeight = 800;
		// Every message sent goes into sent, which the tests inspect.
		Node2.cachedRef = sent::add;
	}

	/**
	 * A client started as on a device: the activity and a canvas of 480x800 with no screens. The canvas keeps its
	 * controller in a static; the surface change makes a new one unless that is still the controller in use.
	 */
	public static C_Canvas canvas() throws Exception {
		Field controller = C_Canvas.class.getDeclaredField("gameController");
		controller.setAccessible(true);
		// Only a controller other than the one in use is dropped, so tests that share
		// GameController.instance keep theirs.
		if (controller.get(null) != GameController.instance) controller.set(null, null);
		System.setProperty("game.server", "socket://localhost:1");
		C_Canvas canvas = new C_Canvas(Robolectric.buildActivity(MainActivity.class).setup().get());
		canvas.onSurfaceChanged(null, 480, 800);
		// Tests start from an empty stack, whatever the surface change left on it.
		GameController.instance.screenStack.clearScreens();
		return canvas;
	}

	/** The page in a window the size of the screen, as the server's windows are, on top of the stack; two frames drawn. */
	public static WindowPanel show(C_Canvas canvas, PageDocument page) {
		WindowPanel window = new WindowPanel(page);
		// Filling both ways makes the window the size of the screen.
		window.fillWidth();
		window.fillHeight();
		GameController.instance.screenStack.pushScreen(window, true);
		canvas.onDrawFrame(null);
		canvas.onDrawFrame(null);
		return window;
	}

	/** A touch as Android hands it to the canvas: down at the first point, moves to the next, up at the last; a frame after each. */
	public static void touch(C_Canvas canvas, int... points) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i += 2) {
			// A single pair of coordinates yields only a down, with no up; two pairs make a tap.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times advance 25 ms per index i, which is 50 ms per point.
			canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 25, action, points[i], points[i + 1], 0));
			canvas.onDrawFrame(null);
		}
	}

	public Node2 message(int kind, int code, Object payload) {
		return new Node2(controller, kind, code, payload);
	}

	/** Writes a list menu as the server sends it (stream version 16): a row for each value, which is its item. */
	public static void writeListMenu(DataWriter out, int... values) throws IOException {
		// The field order must match what ListMenu.read expects at stream version 16.
		out.writeByte(0); // widget: fill flags, message id
		out.writeInt(0);
		out.writeInt(0); // menu: anchor flags, alignment
		out.writeByte(1);
		Frame rows = new Frame();
		for (int value : values) {
			rows.addChild(new Frame("Row " + value));
		}
		rows.write(out);
		out.writeInt(0); // selected row, visible rows
		out.writeByte(3);
		// The item count comes first, then one value per row in row order; SELECT_ITEM answers
		// with these values.
		out.writeInt(values.length);
		for (int value : values) {
			NumberSerializer.writeValue(out, new IntValue(value));
		}
	}
}
