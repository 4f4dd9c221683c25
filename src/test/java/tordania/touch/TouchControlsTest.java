/*
 * Tests for tap detection, the drag-and-fling scroller and two-finger routing to drag pads. Before
 * each test a Robolectric activity initializes GameContext and the viewport is set to 1200x800,
 * the size the pad test's screen points are chosen for. The fling test advances the main looper's
 * clock instead of sleeping, while the tap test really sleeps so that the time limit is passed.
 */
package tordania.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.picking.TouchGesture;
import tordania.scene.PerspectiveCamera;

/** Taps, drags with fling and two-finger touches give the motion the widgets and scroller report. */
@RunWith(RobolectricTestRunner.class)
public class TouchControlsTest {

	@Before
	public void setUp() {
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		GlState.setViewport(1200, 800);
	}

	@Test
	public void tapIsShortAndStill() throws InterruptedException {
		TapGesture tap = new TapGesture(20f);
		tap.start(100, 100);
		tap.move(105, 108);
		assertTrue(tap.isTap());
		tap.move(115, 100);	// the moves add up: 13 + 18 > 20
		assertFalse(tap.isTap());
		// Restarting at (100,100) resets the travelled distance, so only the 510 ms still hold
		// decides the next assertion.
		tap.start(100, 100);
		Thread.sleep(510);
		assertFalse(tap.isTap());
	}

	@Test
	public void dragThenFlingKeepsMovingTheSameWayAndStops() {
		TouchGesture gesture = new TouchGesture();
		// Four equal samples give a drag of 30 left for every 10 down.
		for (int i = 0; i < 4; i++) gesture.addSample(-30, 10);	// dragged left and down
		gesture.fling(0, 0);
		// Advancing the main looper by 100 ms lets the fling's scheduled steps run without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(gesture.isFinished());	// true while the fling runs
		int x = gesture.getCurrX();
		int y = gesture.getCurrY();
		// The fling keeps the drag's direction and its 3:1 ratio: x is negative, y positive, and
		// |x| is larger than y.
		assertTrue(x < 0 && y > 0 && -x > y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(gesture.isFinished());	// the last step lands on the end point
		// Once the end has been reported, a further call gives false.
		assertFalse(gesture.isFinished());
		assertTrue(gesture.getCurrX() < x);
		gesture.reset();
		gesture.fling(0, 0);	// no samples left: nothing starts
		assertFalse(gesture.isFinished());
	}

	@Test
	public void twoFingersDriveTheirOwnPads() {
		PerspectiveCamera camera = new PerspectiveCamera();
		DragPad left = new DragPad(camera, Alignment.LowerLeft);
		DragPad right = new DragPad(camera, Alignment.LowerRight);
		TouchManager touches = new TouchManager();
		touches.addTarget(left);
		touches.addTarget(right);
		touches.update();
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[0].id = 0;
		ids[1].id = 1;
		MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
		a.x = 100; a.y = 700;	// lower left (screen y grows downward)
		b.x = 1000; b.y = 700;	// lower right
		assertTrue(touches.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, new MotionEvent.PointerCoords[] { a }, 0, 0, 1, 1, 0, 0, 0, 0)));
		// The pointer index 1, shifted into the action bits, marks the second finger as the one
		// going down.
		touches.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0));
		a.x = 90; b.x = 1020; b.y = 650;	// fingers move apart, the right one up
		touches.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, ids, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0));
		// Worked deltas: the left finger moves 100 to 90 and its pad reports +10; the right one
		// moves 1000 to 1020 and 700 to 650, giving -20 and -50. So x is negated and y is not.
		assertEquals(10f, left.takeDeltaX(), 0f);
		assertEquals(-20f, right.takeDeltaX(), 0f);
		assertEquals(-50f, right.takeDeltaY(), 0f);
		// the left finger lifts; the right one, now at index 0, still drives its pad
		touches.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP, 2, ids, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0));
		b.x = 1030;
		// Only pointer id 1 remains, now at index 0; its move from 1020 to 1030 alone gives the
		// right pad's -10.
		touches.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { ids[1] }, new MotionEvent.PointerCoords[] { b }, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(0f, left.takeDeltaX(), 0f);
		assertEquals(-10f, right.takeDeltaX(), 0f);
	}
}
