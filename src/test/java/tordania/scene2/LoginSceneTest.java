/*
 * Taps the login scene's two signs by projecting world points to screen coordinates and sending
 * down and up events. It checks that only the listener of the sign near the tap fires, that a tap
 * above both signs fires neither, and that a press held for 800 ms counts as no tap.
 */
package tordania.scene2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.opengl.GLU;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.scene.Camera;

/** A short tap near the login or the register sign fires that sign's listener only. */
@RunWith(RobolectricTestRunner.class)
public class LoginSceneTest {
	private LoginScene scene;
	/**
	 * Counters raised by the listeners, so each test can count how many times each sign fired.
	 */
	private int logins, registers;

	@Before
	public void setUp() {
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		GlState.setViewport(1200, 800);
		scene = new LoginScene();
		// The first runnable is the login listener and the second is the register listener.
		scene.setListeners(() -> logins++, () -> registers++);
		scene.onEnter();
		// A frame is drawn before any tap, so taps are tested against a scene that has already
		// been drawn once.
		scene.drawFrame(new AndroidGL20());
	}

	/** Taps where the world point shows on screen; screen y grows downward. */
	private void tapAt(float x, float y, float z) {
		float[] win = new float[3];
		// Projects the world point with the scene camera's view and the shared projection into
		// window coordinates, where y is measured from the bottom.
		GLU.gluProject(x, y, z, scene.camera.getViewMatrix(), 0, Camera.getProjectionMatrix(), 0, Camera.getViewport(), 0, win, 0);
		long t = SystemClock.uptimeMillis();
		// 800 is the viewport height, so 800 - y turns window y into touch y.
		scene.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, win[0], 800 - win[1], 0));
		scene.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, win[0], 800 - win[1], 0));
	}

	@Test
	public void tapsFireTheListenerOfTheirSign() {
		// A point near the login sign.
		tapAt(10, 15, 12);
		assertEquals(1, logins);
		assertEquals(0, registers);
		// A point near the register sign, on the other side of x = 0.
		tapAt(-11, 16, 12);
		assertEquals(1, logins);
		assertEquals(1, registers);
		tapAt(0, 40, 12);	// above both signs
		assertEquals(1, logins);
		assertEquals(1, registers);
	}

	@Test
	public void aLongPressIsNoTap() throws InterruptedException {
		float[] win = new float[3];
		GLU.gluProject(10, 15, 12, scene.camera.getViewMatrix(), 0, Camera.getProjectionMatrix(), 0, Camera.getViewport(), 0, win, 0);
		long t = SystemClock.uptimeMillis();
		// Both events carry the same timestamp t, so the only thing that separates them is the
		// real 800 ms sleep.
		scene.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, win[0], 800 - win[1], 0));
		Thread.sleep(800);
		scene.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, win[0], 800 - win[1], 0));
		assertEquals(0, logins);
	}
}
