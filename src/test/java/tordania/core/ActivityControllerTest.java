/*
 * Checks that the game's own activity controller freezes the shared game clock on pause and
 * restarts it on resume without a jump. While paused, Clock.now() stays fixed across a real 30 ms
 * sleep. After resume, the clock reads less than 20 ms past the paused value, so the paused time
 * is not counted.
 */
package tordania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game clock stands still while the activity controller is paused and runs on after resume. */
@RunWith(RobolectricTestRunner.class)
public class ActivityControllerTest {

	@Test
	public void gameClockStandsStillWhilePaused() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This is tordania.core's controller, not Robolectric's; it is built on a plain activity
		// and a GL view that is never attached.
		ActivityController controller = new ActivityController(activity, new GLSurfaceView(activity));
		controller.pause();
		long paused = Clock.now();
		assertFalse(Clock.isRunning());
		Thread.sleep(30);
		assertEquals(paused, Clock.now());
		controller.resume();
		assertTrue(Clock.isRunning());
		long resumed = Clock.now();
		// For example, a paused reading of 500 must resume between 500 and 519, even though 30 ms
		// of real time have passed.
		assertTrue(resumed >= paused && resumed - paused < 20);
	}
}
