/*
 * Spreads entries over a ring of poolSize SegmentStores, filling one store until it holds more
 * than 30000 bytes and then moving to the next, which is emptied first. This makes the oldest
 * store's data disappear as the ring turns. get searches from the current store backwards and
 * wraps around, newest first. The ring size comes from MemoryCache under the "RMSCOL" event key
 * and defaults to 5. SegmentStore.setContext must have been called before construction.
 */
package Platform.storage;

import app.message.value.IntValue;
import app.store.MemoryCache;
import app.event.EventType;

public final class RotatingStorePool
{
    static int key = EventType.lookup("RMSCOL");
    private int poolSize = 5;

    private final SegmentStore stores[];

    private int cursor = 0;

    public final byte version;

    /**
     * If the lookup throws or the cast fails, poolSize keeps its default of 5. Each store gets the
     * name plus "x" and its index, for example name "img" gives "imgx0" through "imgx4".
     */
    public RotatingStorePool(String name, byte version)
    {
        // ASK MEMORY CACHE FOR PARAMETERS
        try
        {
            IntValue n = (IntValue) MemoryCache.sharedCache.get(new Integer(key));

            if (n == null)
                n = new IntValue(5);

            poolSize = n.value;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        this.version = version;
        stores = new SegmentStore[poolSize];

        for (int i = 0; i < poolSize; i++)
        {
            stores[i] = new SegmentStore(name + "x" + i, version);
        }
    }

    public final void resetAll()
    {
        for (int i = 0; i < poolSize; i++)
        {
            stores[i].reset();
        }
    }

    /**
     * Fullness is checked before writing, so a store can end above 30000 bytes by one entry.
     * Example: with poolSize 5, cursor 4 and store 4 at 30500 bytes, cursor wraps to 0 and store 0
     * is reset, losing every key it held, before the write.
     */
    public final void put(String key, byte[] data)
    {
        // CHECK FULLNESS OF CURRENT STORE
        if (stores[cursor].getTotalBytes() > 30000)
        {
            // MOVE TO NEXT STORE
            cursor = (cursor + 1) % poolSize;

            // MAKE SURE NEXT STORE IS EMPTY
            stores[cursor].reset();
        }

        stores[cursor].put(key, data);
    }

    /**
     * Search order runs from newest to oldest store. For example, with poolSize 5 and cursor 2 the
     * order is 2, 1, 0, 4, 3. The first store that has the key wins, so a newer copy in a later
     * store hides older ones.
     */
    public final byte[] get(String key)
    {
        byte[] b = null;

        for (int i = cursor; i >= 0; i--)
        {
            b = stores[i].get(key);

            if (b != null)
                return b;
        }

        for (int i = poolSize - 1; i > cursor; i--)
        {
            b = stores[i].get(key);

            if (b != null)
                return b;
        }

        return null;
    }
}
