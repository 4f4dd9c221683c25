/*
 * Keeps style sheets by integer id in memory and mirrors them into an ObjectStore under keys made
 * of "s" plus the id. The constructor reloads saved sheets and guarantees an entry for id 0.
 * handleEvent then answers nodes whose code matches one of the command codes, reading an id from
 * an IntValue or from numeric JsonData text. Commands that change a sheet (add, remove, and value
 * with a sheet) save or clear storage and then call applyPendingResume. The current id starts at 0
 * and is never reassigned here.
 */
package app.store;

import Platform.storage.ObjectStore;

import app.main.GameController;
import app.message.Dispatchable;
import app.message.Node2;
import app.message.ObjectList;
import app.message.value.BoolValue;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.event.EventType;
import style.DefaultStyleSheet;
import style.StyleSheet;

import java.util.Enumeration;
import java.util.Hashtable;

public final class StyleRegistry extends CommandHandler {

    /**
     * Command codes are resolved once from their names; handleEvent compares node.code against
     * them.
     */
    public static final int
            valueKey = EventType.codeOf("value"),
            addKey = EventType.codeOf("add"),
            getKey = EventType.codeOf("get"),
            getIdKey = EventType.codeOf("getId"),
            removeKey = EventType.codeOf("remove"),
            idKey = EventType.codeOf("id"),
            ifKey = EventType.codeOf("if");

    private final Hashtable styles = new Hashtable();
    private Integer currentId = new Integer(0);
    private final ObjectStore storage = new ObjectStore("Style");

    public StyleRegistry(int code) {
        super(code);
        String[] keys = storage.listKeys();
        for (int i = 0; i < keys.length; i++) {
            try {
                // A saved key such as "s12" gives id 12; keys that fail to parse are skipped.
                int id = Integer.parseInt(keys[i].substring(1));
                StyleSheet style = (StyleSheet) storage.load(keys[i]);
                if (style != null) {
                    styles.put(new Integer(id), style);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Guarantees the current id 0 resolves after startup, even when no sheet was saved.
        if (!styles.containsKey(currentId)) {
            styles.put(currentId, new DefaultStyleSheet());
        }
    }

    public final boolean hasStyle(int id) {
        // True only for an id present in the map.
        return (StyleSheet) styles.get(new Integer(id)) != null;
    }

    public final int getCurrentId() {
        return currentId.intValue();
    }

    public final StyleSheet getStyle(int id) {
        StyleSheet styleSheet = (StyleSheet) styles.get(new Integer(id));
        // Unknown ids fall back to id 0.
        return styleSheet == null ? (StyleSheet) styles.get(new Integer(0)) : styleSheet;
    }

    public final StyleSheet getCurrentStyle() {
        // Reads currentId directly, so no fallback applies.
        return (StyleSheet) styles.get(currentId);
    }

    private static void applyPendingResume() {
        GameController.pendingAction = 21;
        GameController.resumeGame();
    }

    @Override
    public final void handleEvent(Node2 node) {
        if (node.code == addKey) {
            // payload is a pair: [style id, style]
            if (node.payload instanceof ObjectList && ((ObjectList) node.payload).size() == 2) {
                // Any other payload shape falls through to the return with no change.
                Dispatchable key = ((ObjectList) node.payload).get(0);
                Dispatchable value = ((ObjectList) node.payload).get(1);
                int k = 0;
                try {
                    if (key instanceof IntValue) {
                        k = ((IntValue) key).value;
                    } else if (key instanceof JsonData) {
                        // Non-numeric text such as "abc" throws, and the add is dropped silently.
                        k = Integer.parseInt(((JsonData) key).text);
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }

                // Only StyleSheet values are kept; the map and storage both get key k, e.g. id
                // 3 is saved as "s3".
                if (value instanceof StyleSheet) {
                    StyleSheet style = (StyleSheet) value;
                    styles.put(new Integer(k), style);
                    storage.save("s" + k, style);

                    // Reached only when a sheet was stored; a non-sheet value changes nothing and
                    // skips the resume.
                    applyPendingResume();
                }
            }
            return;
        }

        if (node.code == getKey) {
            try {
                int k = 0;
                if (node.payload instanceof IntValue) {
                    k = ((IntValue) node.payload).value;
                } else if (node.payload instanceof JsonData) {
                    k = Integer.parseInt(((JsonData) node.payload).text);
                } else {
                    return;
                }
                // Unlike getStyle, there is no fallback: a missing id sets wrapper to null, and an
                // unsupported payload leaves wrapper untouched.
                node.wrapper = styles.get(new Integer(k));
                return;
            } catch (Exception e) {
                return;
            }
        }

        if (node.code == ifKey) {
            try {
                int k = 0;
                if (node.payload instanceof IntValue) {
                    k = ((IntValue) node.payload).value;
                } else if (node.payload instanceof JsonData) {
                    k = Integer.parseInt(((JsonData) node.payload).text);
                } else {
                    return;
                }
                // Reports presence as a BoolValue, for example true for id 0 unless it was
                // removed.
                node.wrapper = new BoolValue(styles.get(new Integer(k)) != null);
                return;
            } catch (Exception e) {
                return;
            }
        }

        if (node.code == getIdKey) {
            Dispatchable value;
            if ((value = (Dispatchable) node.payload) instanceof StyleSheet) {
                StyleSheet v = (StyleSheet) value;
                // Linear search by equals; if several ids hold equal sheets, which one is returned
                // depends on Hashtable enumeration order. No match sets wrapper to null, and a
                // non-sheet payload leaves it untouched.
                Enumeration enumeration = styles.keys();
                while (enumeration.hasMoreElements()) {
                    Integer key = (Integer) enumeration.nextElement();
                    if (((StyleSheet) styles.get(key)).equals(v)) {
                        node.wrapper = new IntValue(key.intValue());
                        return;
                    }
                }
                node.wrapper = null;
            }
            return;
        }

        // Removes from memory and overwrites the saved copy with null, which the constructor
        // skips when loading.
        if (node.code == removeKey) {
            int k = 0;
            try {
                if (node.payload instanceof IntValue) {
                    k = ((IntValue) node.payload).value;
                } else if (node.payload instanceof JsonData) {
                    k = Integer.parseInt(((JsonData) node.payload).text);
                } else {
                    return;
                }
            } catch (Exception e) {
                return;
            }
            // There is no check that the id existed, so the storage write and the resume run
            // either way. Id 0 can be removed too, after which getCurrentStyle returns null until
            // a value event stores a sheet.
            styles.remove(new Integer(k));
            storage.save("s" + k, null);
            applyPendingResume();
            return;
        }

        if (node.code == idKey) {
            Enumeration enumeration = styles.keys();
            ObjectList objectList = new ObjectList();
            while (enumeration.hasMoreElements()) {
                // Ids come out in Hashtable order, not sorted.
                objectList.addInt((Integer) enumeration.nextElement());
            }
            node.wrapper = objectList;
        } else {
            // A StyleSheet payload replaces and saves the current style; in every case the
            // current style is returned.
            if (node.code == valueKey) {
                if (node.payload instanceof StyleSheet) {
                    // With currentId 0, this writes key "s0".
                    styles.put(currentId, (StyleSheet) node.payload);
                    storage.save("s" + currentId.intValue(), (StyleSheet) node.payload);
                    applyPendingResume();
                }
                node.wrapper = (StyleSheet) styles.get(currentId);
            }
        }
    }
}
