package tordania.effects;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tordania.core.GameContext;
import tordania.geometry.Axis;
import tordania.geometry.Vector3;
import tordania.transform.PointRotationY;

/** The animators: an orbit about the X axis, and a race started more than once. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

	@Test
	public void orbitAboutXCirclesTheCentre() throws InterruptedException {
		OrbitEffect orbit = new OrbitEffect(new Vector3(1f, 20f, 3f), Axis.X);
		PointRotationY node = new PointRotationY(1f, 20f, 3f, 0f);
		// This gives the orbit some elapsed time, so the node has moved when it is applied.
		Thread.sleep(20);
		orbit.apply(node);
		float dy = node.getPosition(Axis.Y) - 20f;
		float dz = node.getPosition(Axis.Z) - 3f;
		assertEquals(25f, dy * dy + dz * dz, 0.01f);	// radius 5 around the centre, not around x
		// An orbit about X never changes x.
		assertEquals(1f, node.getPosition(Axis.X), 0f);
	}

	@Test
	public void raceStartedAgainKeepsItsFramesAndSpeed() {
		// The race effect needs the game context, so it is initialized first.
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		RaceEffect race = new RaceEffect(0f, 0f);
		// The first start with 2 scales the speed by 0.6. A later start with 2 must not scale it
		// again.
		race.start(2);
		race.start(1);	// every action-0 message starts it again
		race.start(2);	// the frames cut on the first start are kept
		assertEquals(0.00009090909f * 0.6f, (float) ReflectionHelpers.getField(race, "scale"), 1e-12f);	// not 0.6 * 0.6
	}
}
