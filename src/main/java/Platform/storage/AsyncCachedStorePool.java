/*
 * Keeps an in-memory, size-bounded cache in front of StorePool and writes small entries to it from
 * a background thread. The limit is a tenth of C_Canvas.getMaxMemory(). Small puts replace the
 * cached entry, evict the oldest entries until the new bytes fit, and queue the entry for run(),
 * which passes it to StorePool.put. Puts of at least a third of the limit skip the cache and are
 * written at once. get serves hits from the cache and stores small misses there. The cache map is
 * guarded by its own monitor, and the queue by the Vector's monitor.
 */
package Platform.storage;

import Platform.Browser.C_Canvas;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AsyncCachedStorePool extends StorePool implements Runnable
{
    /**
     * Byte budget for cached data; cacheBytes is the running total of data.length over every entry
     * now in the cache map.
     */
    long cacheLimit = C_Canvas.getMaxMemory() / 10;
    long cacheBytes = 0;

    private final Hashtable<String, CacheEntry> cache = new Hashtable<String, CacheEntry>();
    private final Vector<CacheEntry> writeQueue = new Vector<CacheEntry>();

    public AsyncCachedStorePool(String name, byte version)
    {
        super(name, version);

        new Thread(this).start();
    }

    /**
     * Removes least recently used entries until n more bytes fit under cacheLimit. For example,
     * with limit 1000, cacheBytes 900 and n 200, it removes entries until cacheBytes is at most
     * 800. Callers hold the cache lock. Evicted entries stay in writeQueue if still queued,
     * because the queue holds its own references, so they are still written.
     */
    private void evict(long n)
    {
        CacheEntry lru;
        CacheEntry temp;
        Enumeration<CacheEntry> enu;

        while( cacheBytes + n > cacheLimit )
        {
            // Still over the limit with nothing left to remove; it throws instead of looping
            // forever.
            if( cache.isEmpty() )
                throw new NullPointerException("cHash.isEmpty()");

            enu = cache.elements();

            lru = enu.nextElement();

            //Find the Least Recently Used
            while( enu.hasMoreElements() )
            {
                temp = enu.nextElement();

                if(temp.timestamp < lru.timestamp )
                {
                    lru = temp;
                }
            }

            cache.remove(lru.name);

            cacheBytes -= lru.data.length;
        }
    }

    /**
     * data must not be null, since data.length is read. An existing entry of this name is dropped
     * first, so its bytes are not counted twice.
     */
    @Override
    public final void put(final String name, byte[] data)
    {
        CacheEntry temp = null;

        synchronized(cache)
        {
            temp = cache.get(name);

            if(temp != null)
            {
                cache.remove(temp.name);
                cacheBytes -= temp.data.length;
            }

            // Example: with a 30,000,000-byte limit, data of 10,000,000 bytes or more takes this
            // synchronous path. get uses the same threshold, so such values are never cached.
            if(data.length >= cacheLimit / 3)
            {
                // An older entry of this name still queued would be written after this one.
                synchronized(writeQueue)
                {
                    for(int i = writeQueue.size() - 1; i >= 0; --i)
                        if(writeQueue.elementAt(i).name.equals(name))
                            writeQueue.removeElementAt(i);
                }
                // Written on the caller's thread while both locks are released only after return,
                // so the cache lock is held during the disk write.
                super.put(name, data);

                return;
            }

            evict(data.length);

            temp = new CacheEntry(name, data);

            cacheBytes += data.length;

            cache.put(name, temp);
        }

        // Queued after the cache lock is released; Vector.addElement locks the same monitor that
        // run() uses.
        writeQueue.addElement(temp);
    }

    /**
     * A hit refreshes the entry's timestamp so evict sees it as recently used. A miss reads
     * through StorePool and caches the result if it is under a third of the limit. Returns null
     * when neither has the name.
     */
    @Override
    public final byte[] get(String name)
    {
        byte[] data = null;

        synchronized(cache)
        {
            CacheEntry ce = cache.get(name);

            if(ce != null)
            {
                ce.timestamp = System.currentTimeMillis();

                data = ce.data;
            }
            else
            {
                data = super.get(name);

                if(data == null)
                    return null;

                if( data.length < cacheLimit / 3 )
                {
                    evict(data.length);

                    cacheBytes += data.length;

                    cache.put(name, new CacheEntry(name, data));
                }
            }
        }

        return data;
    }

    /**
     * Endless writer loop started by the constructor: it polls every 100 ms and then takes the
     * oldest queued entry under the queue lock. The disk write happens outside that lock, so put
     * is not blocked by it. Any exception is printed and the loop goes on.
     */
    @Override
    public final void run()
    {
        while(true)
        {
            try
            {
                while(writeQueue.isEmpty())
                {
                    Thread.sleep(100);
                }

                CacheEntry item;
                synchronized(writeQueue)
                {
                    item = writeQueue.firstElement();

                    writeQueue.removeElementAt(0);
                }

                super.put(item.name, item.data);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
