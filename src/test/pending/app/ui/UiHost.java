package app.ui;

import Platform.Browser.C_Canvas;
import app.main.GameController;
import app.message.ClipCanvas;
import app.message.Node2;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/** Test host: a controller on a canvas 480x800, and the messages sent to Node2.cachedRef (links "t."). */
public final class UiHost {
	public final GameController controller;
	public final List<Node2> sent = new ArrayList<>();

	public UiHost() {
		controller = new GameController(new C_Canvas(RuntimeEnvironment.getApplication()));
		controller.screenInfo = new ClipCanvas(1000);
		controller.screenInfo.setSize(480, 800);
		controller.screenWidth = 480;
		controller.screenHeight = 800;
		Node2.cachedRef = sent::add;
	}

	public Node2 message(int kind, int code, Object payload) {
		return new Node2(controller, kind, code, payload);
	}
}
