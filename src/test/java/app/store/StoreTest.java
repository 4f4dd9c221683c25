/*
 * Exercises the stores through Node2 queries. ask sends a code with an optional payload and
 * returns what the store put in wrapper. A payload stores a value and a null payload reads it
 * back. PersistentStore keeps values beyond the instance that wrote them, once SegmentStore has
 * the Robolectric application.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Platform.storage.SegmentStore;
import app.event.EventType;
import app.message.Node2;
import app.message.PropertyMap;
import app.message.value.BoolValue;
import app.message.value.DoubleValue;
import app.message.value.JsonData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
  @Before
  public void setUp() {
    SegmentStore.setContext(RuntimeEnvironment.getApplication());
  }

  static Object ask(CommandHandler store, int code, Object payload) {
    Node2 n = new Node2(store.kind, code, payload);
    store.handleEvent(n);
    return n.wrapper;
  }

  @Test
  public void memoryCacheKeepsValues() {
    MemoryCache cache = new MemoryCache(1);
    JsonData v = new JsonData("kept");
    assertSame(v, ask(cache, 7, v));
    assertSame(v, ask(cache, 7, null));
    // Code 8 was never stored, so the read gives null.
    assertNull(ask(cache, 8, null));
  }

  @Test
  public void persistentStoreKeepsValuesAcrossInstances() {
    int code = EventType.codeOf("score");
    ask(new PersistentStore(2), code, new JsonData("1200"));
    // A fresh PersistentStore of kind 2 reads back the value the first instance stored under the
    // same code.
    assertEquals("1200", ((JsonData) ask(new PersistentStore(2), code, null)).text);
  }

  @Test
  public void propertyMapKeepsBooleansAndDoubles() {
    // Alternating names and values: Boolean.TRUE comes back as a BoolValue and 0.1 as a
    // DoubleValue.
    PropertyMap map = new PropertyMap("flag", Boolean.TRUE, "ratio", 0.1);
    assertTrue(((BoolValue) map.getByName("flag")).value);
    assertEquals(0.1, ((DoubleValue) map.getByName("ratio")).value, 0.0);
  }
}
