/*
 * Saves node payloads to an ObjectStore under the event name of the node code.
 */
package app.store;

import Platform.storage.ObjectStore;

import app.message.Dispatchable;
import app.message.Node2;
import app.event.EventType;

public final class PersistentStore extends CommandHandler {

    public PersistentStore(int code) {
        super(code);
    }

    ObjectStore store = new ObjectStore("UTMEM2"); 

    @Override
    public final void handleEvent(Node2 node) {
        String key = EventType.nameOf(node.code);
        // The load comes before the save, so wrapper gets the value stored by an earlier call, not
        // this payload; with nothing stored, wrapper is left as is.
        Dispatchable dispatchable = store.load(key);
        if (dispatchable != null) {
            node.wrapper = dispatchable;
        }

        if (node.payload != null) {
            store.save(key, (Dispatchable) node.payload);
        }
    }

    @Override
    public final String toString() {
        return "CLASS{43}";
    }
}
