/*
 * Spreads writes round-robin over poolSize SegmentStores, advancing the cursor before each write,
 * so consecutive puts land in different stores and no store is ever reset. get searches from the
 * cursor backwards and wraps around, so the most recently written store is checked first. The ring
 * size comes from MemoryCache under the "RMSCOL" key and defaults to 5. put and get are
 * overridable; AsyncCachedStorePool layers its cache on them.
 */
package Platform.storage;

import app.message.value.IntValue;
import app.store.MemoryCache;
import app.event.EventType;

public class StorePool
{
    static int key = EventType.lookup("RMSCOL");
    private int poolSize = 5;

    private final SegmentStore stores[];

    private int cursor = 0;

    public final byte version;

    /**
     * A failed or mistyped lookup keeps poolSize at 5; SegmentStore.setContext must already have
     * been called.
     */
    public StorePool(String name, byte version)
    {
        // ASK MEMORY CACHE FOR PARAMETERS
        try
        {
            IntValue n = (IntValue) MemoryCache.sharedCache.get(new Integer(key));

            if(n == null)
                n = new IntValue(5);

            poolSize = n.value;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        this.version = version;
        stores = new SegmentStore[poolSize];

        for(int i = 0; i < poolSize; i++)
        {
            stores[i] = new SegmentStore(name + "x" + i, version);
        }
    }

    /**
     * Because the cursor starts at 0 and advances first, the first put goes to store 1. With
     * poolSize 5, the sixth goes to store 0.
     */
    public void put(String key, byte[] data)
    {
        cursor = (cursor + 1) % poolSize;

        stores[cursor].put(key, data);
    }

    /**
     * Example: with poolSize 5 and cursor 3, stores are searched 3, 2, 1, 0, 4. A key rewritten
     * into a newer store is found there before its older copy.
     */
    public byte[] get(String key)
    {
        byte[] b = null;

        for(int i = cursor; i >= 0; i--)
        {
            b = stores[i].get(key);

            if(b != null)
                return b;
        }

        for(int i = poolSize - 1; i > cursor; i--)
        {
            b = stores[i].get(key);

            if(b != null)
                return b;
        }

        return null;
    }
}
