/*
 * Checks the keyed stores that are backed by the application context. The first test writes
 * through SegmentStore, ObjectStore, StorePool and RotatingStorePool, then reads the values back
 * through fresh instances with the same names, so the data must outlive the objects that wrote it.
 * The second test checks that putting null removes a key and that writing the key again does not
 * count it twice.
 */
package Platform.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.message.value.JsonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Before
	public void context() {
		// Each store needs the context set before it is built.
		SegmentStore.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void storesAndPoolsKeepKeyedBytesAcrossANewInstance() {
		SegmentStore store = new SegmentStore("t", (byte) 1);
		store.put("a", new byte[] { 1 });
		store.put("b", new byte[] { 2, 2 });
		new ObjectStore("o").save("k", new JsonData("v"));
		new StorePool("p", (byte) 1).put("k", new byte[] { 3 });
		new RotatingStorePool("r", (byte) 1).put("k", new byte[] { 4 });

		SegmentStore again = new SegmentStore("t", (byte) 1);
		assertArrayEquals(new byte[] { 1 }, again.get("a"));
		assertArrayEquals(new byte[] { 2, 2 }, again.get("b"));
		assertEquals("v", ((JsonData) new ObjectStore("o").load("k")).text);
		assertArrayEquals(new byte[] { 3 }, new StorePool("p", (byte) 1).get("k"));
		assertArrayEquals(new byte[] { 4 }, new RotatingStorePool("r", (byte) 1).get("k"));
	}

	@Test
	public void aKeyRemovedAndWrittenAgainIsCountedOnce() {
		SegmentStore store = new SegmentStore("c", (byte) 1);
		store.put("a", new byte[] { 1 });
		store.put("b", new byte[] { 2 });
		// A null value removes key a, as the next check shows.
		store.put("a", null);
		assertNull(store.get("a"));
		store.put("a", new byte[] { 3 });
		// Keys a and b: the re-added a counts once, giving 2.
		assertEquals(2, store.getCount());
		assertEquals(2, store.getKeys().length);
	}
}
