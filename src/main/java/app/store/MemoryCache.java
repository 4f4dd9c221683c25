/*
 * Keeps values in memory by node code: a payload is stored and echoed back, while a null payload
 * fetches the stored value, or null.
 */
package app.store;

import app.message.Node2;

import java.util.Hashtable;

public final class MemoryCache extends CommandHandler {

    private final Hashtable cache = new Hashtable();
    public static Hashtable sharedCache;

    public MemoryCache(int code) {
        super(code);
        // Repointed to the newest instance's cache on each construction.
        sharedCache = cache;
    }

    @Override
    public final void handleEvent(Node2 node) {
        Integer key = new Integer(node.code);
        if (node.payload != null) {
            cache.put(key, node.payload);
            node.wrapper = node.payload;
        } else {
            node.wrapper = cache.get(key);
        }
    }
}
