/*
 * Drives the robot scene on a 1200x800 viewport with single-finger touches on its on-screen
 * controls, drawing frames in between. The robot's heading is read from the camera as the angle of
 * eye minus target in the XZ plane. The joystick must move the robot without turning it, and the
 * drag pad must turn it. After one shot, exactly one actor must be swaying.
 */
package tordania.scene2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import tordania.effects.DampedSway;
import tordania.geometry.Vector3;
import tordania.render.BaseRenderable;

/** The robot walks with the joystick, turns with the drag pad and its lasers hit a target. */
@RunWith(RobolectricTestRunner.class)
public class RobotSceneTest {
	/**
	 * One GL wrapper serves every frame the tests draw.
	 */
	private final AndroidGL20 gl = new AndroidGL20();
	private RobotScene scene;

	@Before
	public void setUp() {
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		GlState.setViewport(1200, 800);
		scene = new RobotScene();
		scene.onEnter();
		scene.drawFrame(gl);	// lays the controls out
	}

	/**
	 * A single-pointer event whose down time and event time are both the current uptime.
	 */
	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		scene.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Each frame waits 20 ms first, so the scene's timing sees real time pass between frames.
	 */
	private void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			Thread.sleep(20);
			scene.drawFrame(gl);
		}
	}

	private float heading() {
		// In radians; with the eye at +z behind the target, the angle is 0.
		return (float) Math.atan2(scene.camera.eye.x - scene.camera.target.x, scene.camera.eye.z - scene.camera.target.z);
	}

	@Test
	public void joystickMovesTheLegsAndDragPadTurnsTheBody() throws InterruptedException {
		// A copy is taken, because the scene moves camera.target itself.
		Vector3 start = new Vector3(scene.camera.target.x, scene.camera.target.y, scene.camera.target.z);
		float startHeading = heading();
		touch(MotionEvent.ACTION_DOWN, 160, 640);	// joystick, lower left
		touch(MotionEvent.ACTION_MOVE, 160, 560);	// pushed up
		frames(5);
		touch(MotionEvent.ACTION_UP, 160, 560);
		// The robot has moved more than 0.1 in the XZ plane, while its heading has changed by less
		// than 0.001 rad.
		assertTrue(Vector3.distanceXZ(start, scene.camera.target) > 0.1f);
		assertTrue(Math.abs(heading() - startHeading) < 0.001f);

		touch(MotionEvent.ACTION_DOWN, 950, 550);	// drag pad, lower right
		// A 100 px drag to the left must turn the robot by more than 0.1 rad.
		touch(MotionEvent.ACTION_MOVE, 850, 550);
		frames(1);
		touch(MotionEvent.ACTION_UP, 850, 550);
		assertTrue(Math.abs(heading() - startHeading) > 0.1f);
	}

	@Test
	public void fireHitsTheTargetInFront() throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, 60, 500);	// fire button above the joystick
		frames(1);
		touch(MotionEvent.ACTION_UP, 60, 500);
		// Counts the drawables whose listener is a DampedSway, the motion given to a target that
		// has been hit.
		int swaying = 0;
		for (int i = 0; i < scene.actors.size(); i++) {
			if (scene.actors.get(i) instanceof BaseRenderable && ((BaseRenderable) scene.actors.get(i)).getListener() instanceof DampedSway) swaying++;
		}
		assertTrue(swaying == 1);
	}
}
