/*
 * Drives the smoke scene with touch events. A one-finger drag orbits the camera at a fixed
 * distance of 30, with the elevation clamped to between 13 and 75 degrees. A two-finger pinch
 * changes the camera distance by 0.05 per pixel of change in finger spacing. After each drawn
 * frame, the smoke shader's private scale equals that distance.
 */
package tordania.scene2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.shader.SmokeParticleShader;

/** The smoke emitter's speed is the camera distance, before and after a pinch zoom. */
@RunWith(RobolectricTestRunner.class)
public class SmokeSceneTest {
	private final AndroidGL20 gl = new AndroidGL20();
	private SmokeScene scene;

	@Before
	public void setUp() {
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		// With a 1200x800 viewport, the pinches are centered on the screen middle at (600, 400).
		GlState.setViewport(1200, 800);
		scene = new SmokeScene();
		scene.onEnter();
	}

	/**
	 * Reads the private scale field of the shader registered as "smoke2d".
	 */
	private float emitterSpeed() throws Exception {
		Field scale = SmokeParticleShader.class.getDeclaredField("scale");
		scale.setAccessible(true);
		return scale.getFloat(GameContext.getShaderManager().getShaderByName("smoke2d"));
	}

	/**
	 * Two fingers placed symmetrically about x = 600 move from a spacing of from px to a spacing
	 * of to px, then the second finger lifts.
	 */
	private void pinch(float from, float to) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The first pointer keeps the default id 0; the second must differ from it.
		ids[1].id = 1;
		MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
		a.x = 600 - from / 2; a.y = 400;
		b.x = 600 + from / 2; b.y = 400;
		long t = SystemClock.uptimeMillis();
		scene.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, new MotionEvent.PointerCoords[] { a }, 0, 0, 1, 1, 0, 0, 0, 0));
		// Pointer index 1 goes into the action bits, so this is the second finger going down.
		scene.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0));
		a.x = 600 - to / 2;
		b.x = 600 + to / 2;
		scene.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, ids, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0));
		// Only the second finger lifts; the first never sends an up event.
		scene.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void dragOrbitsWithTheElevationKeptBetween13And75() {
		long t = SystemClock.uptimeMillis();
		scene.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 100, 0));
		// A 30 px move is needed before the drag counts; the move to y = 2000 then clamps the
		// elevation at 13.
		scene.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 600, 130, 0));	// past the dead zone
		scene.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 600, 2000, 0));	// far down: tilts toward the pole
		assertEquals(13f, scene.getElevation(), 0.001f);
		// The elevation is measured from the vertical axis, so eye.y = 30 × cos 13°, about 29.23.
		assertEquals(30f * (float) Math.cos(Math.toRadians(13)), scene.camera.eye.y, 0.01f);
		scene.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 900, -3000, 0));	// far up and sideways
		assertEquals(75f, scene.getElevation(), 0.001f);
		// The clamp changes only the angle, and the orbit radius stays 30.
		assertEquals(30f, scene.camera.eye.length(), 0.01f);
	}

	@Test
	public void emitterFollowsTheCameraDistance() throws Exception {
		// A frame must be drawn before the scale is read, because the shader's scale is checked
		// only after drawFrame.
		scene.drawFrame(gl);
		assertEquals(30f, emitterSpeed(), 0.001f);
		pinch(200, 300);	// fingers apart: 100 px closer, 0.05 per pixel
		scene.drawFrame(gl);
		// 30 - 100 × 0.05 = 25.
		assertEquals(25f, scene.getSize(), 0.001f);
		assertEquals(25f, emitterSpeed(), 0.001f);
		assertEquals(25f, scene.camera.eye.length(), 0.01f);
		// The spacing shrinks by 200 px: 25 + 200 × 0.05 = 35.
		pinch(300, 100);	// fingers together: farther
		scene.drawFrame(gl);
		assertEquals(35f, emitterSpeed(), 0.001f);
	}
}
