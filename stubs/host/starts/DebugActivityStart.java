package starts;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tordania.core.DebugActivity;
import tordania.core.GameRenderer;

/**
 * Start of tordania.core.DebugActivity with Robolectric as the host:
 * mvn -q -Dtest=DebugActivityStart -Dstart.input="tap 240 400; drag 100 400 300 400" test
 * It does the GL thread's part for the activity's GameRenderer, passes the input and prints the scene after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityStart {
	private GameRenderer renderer;

	@Test
	public void start() throws Exception {
		Host.screen();
		DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
		Field field = DebugActivity.class.getDeclaredField("renderer");
		field.setAccessible(true);
		renderer = (GameRenderer) field.get(activity);
		// Android's GL thread passes a GL10 and an EGLConfig here; this passes null, so the
		// renderer gets neither.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, Host.WIDTH, Host.HEIGHT);
		frames(30);
		show("after start");
		for (String step : Host.steps("")) {
			Host.pass(step, activity, () -> frames(1));
			frames(step.startsWith("wait") ? Integer.parseInt(step.trim().split("\\s+")[1]) / 15 : 10);
			show("after " + step);
		}
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			renderer.onDrawFrame(null);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
	}

	/** The scene the renderer draws, with its own fields, and the camera's. */
	private void show(String when) throws Exception {
		Field field = GameRenderer.class.getDeclaredField("screens");
		field.setAccessible(true);
		Object scene = ((Object[]) field.get(renderer))[GameRenderer.current];
		System.out.println("== " + when + ": scene " + scene.getClass().getSimpleName() + Host.fields(scene, false));
	}
}
