/*
 * Tests WorldMapScreen against sector messages and its frame pump. newMap loads scene group 3 onto
 * a test canvas and gives the screen a cell block of 81 empty slots. One test sends the same
 * sector twice and checks that the second polarity replaces the first; the other stops and
 * restarts an EventLoop and counts the new PumpTask threads.
 */
package tordania.scene2;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.message.Node2;
import app.message.ObjectList;
import app.protocol.variant.VariantBlock;
import app.protocol.variant.VariantValue;
import app.ui.UiHost;
import tordania.effects2.BorderedFrame;
import tordania.layout.EventLoop;
import tordania.scene4.SceneLoader;

/** The world map takes the sectors' polarities the server sends. */
@RunWith(RobolectricTestRunner.class)
public class WorldMapScreenTest {

	/**
	 * Message fields are ordered x, y, polarity, then a name; polarity is the value the test later
	 * reads back through getSector.
	 */
	private static Node2 sector(int x, int y, int polarity) {
		ObjectList list = new ObjectList();
		list.addInt(x);
		list.addInt(y);
		list.addInt(polarity);
		list.addString("North");
		return new Node2(0, WorldMapScreen.MSG_SECTOR_ADD, list);
	}

	/** A world map over the packaged group 3, with an empty 9x9 cell block. */
	private static WorldMapScreen newMap() throws Exception {
		UiHost.canvas();
		new SceneLoader().loadGroup(3);
		VariantBlock block = new VariantBlock();
		// Block 2 gets 9 * 9 = 81 null slots for the cells.
		block.blocks[2].items = new VariantValue[9 * 9];
		return new WorldMapScreen(block);
	}

	@Test
	public void aSectorWhosePolarityChangesTakesTheNewOne() throws Exception {
		WorldMapScreen map = newMap();
		map.onMessage(sector(0, 0, 0));
		// Same coordinates with polarity 1, so the list must hold one entry, not two.
		map.onMessage(sector(0, 0, 1));
		List<?> sectors = ReflectionHelpers.getField(map, "sectorPolarities");
		assertEquals(1, sectors.size());
		assertEquals(1, ((BorderedFrame) sectors.get(0)).getSector());
	}

	@Test
	public void thePumpStoppedAndStartedAgainRunsOnce() throws Exception {
		WorldMapScreen map = newMap();
		// The private lastFrameTime4 field is set to the current time by reflection before the
		// pump starts.
		ReflectionHelpers.setField(map, "lastFrameTime4", System.currentTimeMillis());
		// Threads already alive are recorded so only pumps started by this test are counted.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		EventLoop loop = new EventLoop();
		loop.setListener(map);
		loop.start();
		Thread.sleep(50);
		// the map hidden and shown again while the pump sleeps
		loop.stop();
		loop.start();
		// After 300 ms, a pump left over from the first start would still be alive and counted as
		// a second one.
		Thread.sleep(300);
		int pumps = 0;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (before.contains(thread.getKey())) continue; // pumps left by other tests
			for (StackTraceElement frame : thread.getValue()) {
				// A thread counts once as soon as any stack frame is in PumpTask.
				if (frame.getClassName().equals("tordania.layout.PumpTask")) {
					pumps++;
					break;
				}
			}
		}
		// The loop is stopped before the assertion, so it stops whether or not the assertion
		// passes.
		loop.stop();
		assertEquals(1, pumps);
	}
}
