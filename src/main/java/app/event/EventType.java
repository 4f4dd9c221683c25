/*
 * Maps message kinds, codes and key names to numbers in both directions. At class load every
 * public static int constant is entered under its own name, then each NAMES entry gets the next
 * number from 1000, and codeOf numbers any further unknown name on demand. Kinds use 0 to 27 and
 * codes 50 to 149, so the two ranges never overlap. The two maps and the counter are shared static
 * state that codeOf and nameOf lock the class to use.
 */
package app.event;

import app.message.value.IntValue;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * The message kinds and codes (Node2.kind / Node2.code) and the names of keys: one table of numbers shared by the
 * client and the game-server stand-in. Names on one line with "=" of another are the same message seen by
 * different receivers. Names that are not constants ("BCK", "value"...) get the numbers of NAMES, from 1000.
 */
public final class EventType {
    /**
     * Name to number: every alias of a constant and every counted name has its own entry here.
     */
    private static final HashMap<String, Integer> ids = new HashMap<String, Integer>();
    /**
     * Number to name: holds only the first name put for each number, so there is one entry per
     * number however many aliases share it.
     */
    private static final HashMap<Integer, String> names = new HashMap<Integer, String>();

    // kinds (who a message is for)
    public static final int NONE = 0, DEFAULT_VALUE = 0;
    /**
     * An alias line gives two fields one number: ids maps both KIND_ROOT and ROOT to 1, while
     * nameOf(1) returns whichever of them the static block reached first.
     */
    public static final int KIND_ROOT = 1, ROOT = KIND_ROOT;
    public static final int BROADCAST = 2, ANY = BROADCAST;
    public static final int GLOBAL = 3;
    public static final int POINTER = 4, TOUCH = POINTER;
    public static final int KEYBOARD = 5;
    public static final int CHILD = 6;
    public static final int DEFAULT = 7, DEFAULT_KIND = DEFAULT, DEFAULT_MODE = DEFAULT;
    public static final int SYSTEM = 8;
    public static final int COMMAND = 9;
    public static final int TYPE_CLIENT = 10;
    public static final int QUERY = 11;
    public static final int KIND_FOCUSED = 12;
    public static final int KIND_STACK = 13;
    public static final int KIND_LAYOUT = 14;
    public static final int LAYOUT_KIND = 15;
    public static final int SELECT_KIND = 16;
    public static final int KIND_PARENT = 17;
    public static final int KIND_PRIMARY = 18;
    public static final int KIND_SECONDARY = 19;
    public static final int KIND_PROPERTY = 20;
    public static final int TARGETED = 21;
    public static final int CAMERA_KIND = 22;
    public static final int DIALOG_KIND = 23;
    public static final int jsonSource = 24;
    public static final int boolSource = 25;
    public static final int DEFAULT_LAYOUT = 26;
    public static final int Y = 27;

    // codes (what a message asks)
    public static final int PAINT = 50, CODE_PAINT = PAINT, DRAW = PAINT, ANCHOR = PAINT, RENDER = PAINT, CODE_TOP_CHANGED = PAINT;
    public static final int LAYOUT = 51, ALIGN = LAYOUT, MEASURE = LAYOUT;
    public static final int CODE_POINTER_PRESS = 52, PRESS = CODE_POINTER_PRESS, POINTER_PRESSED = CODE_POINTER_PRESS,
            TOUCH_DOWN = CODE_POINTER_PRESS, TOUCH_START = CODE_POINTER_PRESS, ACTIVATE = CODE_POINTER_PRESS;
    public static final int CODE_POINTER_MOVE = 53, DRAG = CODE_POINTER_MOVE, POINTER_DRAGGED = CODE_POINTER_MOVE,
            TOUCH_MOVE = CODE_POINTER_MOVE, SCROLL = CODE_POINTER_MOVE;
    public static final int CODE_POINTER_RELEASE = 54, RELEASE = CODE_POINTER_RELEASE, POINTER_RELEASED = CODE_POINTER_RELEASE,
            TOUCH_UP = CODE_POINTER_RELEASE;
    public static final int CODE_KEY_EVENT = 55, INPUT = CODE_KEY_EVENT, KEY_PRESSED = CODE_KEY_EVENT;
    public static final int CODE_RESIZE = 56;
    public static final int CODE_ADD_DIALOG = 57;
    public static final int CODE_REMOVE_SCREEN = 58;
    public static final int CODE_POP_SCREEN = 59;
    public static final int CODE_CLOSE = 60, CLOSE = CODE_CLOSE;
    public static final int CLICK = 61, ACTION = CLICK;
    public static final int ENTER = 62;
    public static final int SET_CONTENT = 63, CODE_CONTENT = SET_CONTENT;
    public static final int SET_CONTENT_ALT = 64;
    public static final int ADD_CHILD = 65;
    public static final int RELINK_CHILD = 66;
    public static final int POP_CHILD = 67;
    public static final int CLEAR_CHILDREN = 68;
    public static final int REMOVE = 69;
    public static final int NOOP = 70;
    public static final int ALIGNMENT = 71;
    public static final int SET_VALUE = 72, ASSIGN = SET_VALUE, VALUE_SET = SET_VALUE;
    public static final int VALUE_CHANGE = 73;
    public static final int VALUE_CHANGED = 74, CHANGED = VALUE_CHANGED;
    public static final int CAPTURE = 75;
    public static final int SCROLL_TO = 77;
    public static final int SCROLL_TO_END = 78;
    public static final int SCROLL_TO_START = 79;
    public static final int SELECT = 81, SELECT_ITEM = SELECT;
    public static final int SELECTION_QUERY = 82;
    public static final int NEXT_SELECTION = 83;
    public static final int NAVIGATE = 84;
    public static final int NAV_BACK = 85;
    public static final int NAV_FORWARD = 86;
    public static final int SWIPE_LEFT = 87, LEFT_ACTION = SWIPE_LEFT;
    public static final int SWIPE_RIGHT = 88, RIGHT_ACTION = SWIPE_RIGHT;
    public static final int UPDATE = 89, REFRESH = UPDATE;
    public static final int TICK = 90, BEGIN_FRAME = TICK;
    public static final int SETUP = 91;
    public static final int INIT = 92;
    public static final int CLEAR = 93;
    public static final int FLUSH = 94;
    public static final int RESET = 95;
    public static final int RESET_ORIGIN = 96;
    public static final int PAINT_INNER = 97;
    public static final int DRAW_OVERLAY = 98;
    public static final int REPAINT = 99;
    public static final int REQUEST_INPUT = 100;
    public static final int REQUEST_FOCUS = 101, FOCUSABLE = REQUEST_FOCUS;
    public static final int RESULT_QUERY = 102, CODE_QUERY = RESULT_QUERY;
    public static final int INSERT = 103, TEXT_APPEND = INSERT;
    public static final int ADD_MESSAGE = 104;
    public static final int CODE_SELF_REF = 105;
    public static final int TOGGLE = 106;
    public static final int SKIP = 107;
    public static final int OPEN_REQUEST = 108;
    public static final int SHOW_DIALOG = 109;
    public static final int SHOW_ADS = 110;
    public static final int LOAD_URL = 111;
    public static final int SCREEN_CHANGED = 112;
    public static final int VIEW_CHANGED = 113;
    public static final int COLLECT_NAMES = 114;
    public static final int TEMPLATE_LOAD = 115, CODE_MESSAGE = TEMPLATE_LOAD;
    public static final int SET_ANCHOR = 116;
    public static final int SET_ALIGNMENT = 117;
    public static final int SET_ENABLED = 118;
    public static final int SET_LABEL = 119;
    public static final int SET_LIMIT = 120;
    public static final int MIN_VALUE = 121;
    public static final int MAX_VALUE = 122;
    public static final int GENERAL = 123;
    public static final int DATA = 124;
    public static final int NOTHING_TO_UNDO = 125;
    public static final int CODE_RELOAD = 126;
    public static final int CODE_RELOAD_ALT = 127;
    public static final int CODE_DISMISS = 128;
    public static final int CODE_PRIMARY_VIEW = 129;
    public static final int CODE_SECONDARY_VIEW = 130;
    public static final int CODE_FIRST_SLOT = 131;
    public static final int CODE_SECOND_SLOT = 132;
    public static final int CODE_THIRD_SLOT = 133;
    public static final int CODE_CAMERA_LISTENER = 134;
    public static final int CODE_CAMERA_HANDLER = 135;
    public static final int DIALOG_ID = 136;
    public static final int jsonTarget = 137;
    public static final int boolTarget = 138;
    public static final int MUSIC = 139;
    public static final int EFFECTS = 140;
    public static final int ONE_SHOT_EFFECTS = 141;
    public static final int PLAY_EFFECT = 142;
    public static final int PLAY_EFFECT_ONCE = 143;
    public static final int MUTE = 144;
    public static final int SHARE_POST = 145;
    public static final int PUSH = 146;
    public static final int OPEN_URL = 147;
    public static final int ACCOUNTS = 148;
    public static final int CRASH_LOG = 149;

    // results and payloads compared by identity or equals
    public static final IntValue HANDLED = new IntValue(-1001), DEFAULT_RESULT = new IntValue(-1002),
            DEFAULT_WRAPPER = new IntValue(-1003), ACCEPTED = new IntValue(-1004), ORIGIN_DEFAULT = new IntValue(-1005),
            ORIGIN_CENTER = new IntValue(-1006), CENTER = new IntValue(-1007), SCOPE_IN = new IntValue(-1008),
            SCOPE_OUT = new IntValue(-1009), TAP = new IntValue(-1010), POINTER_FILTER = new IntValue(-1011),
            KEY_BACK = new IntValue(-1012), BY_KEY = new IntValue(-1013), BY_POINTER = new IntValue(-1014);

    /** Keys and messages named by string in the code and in server scripts; key i has the number 1000 + i. */
    private static final String[] NAMES = {
            "BCK", "SRDBKC", "SRDFWC", "name", "msg", "value", "add", "get", "getId", "remove", "id", "if",
            "GT1LS", "GT1ST0", "GT1ST1", "GT1ST3", "RMSCOL", "updvx", "glbFrm",
            "rv0", "rv1", "rv2", "rv3", "rv4", "rm0", "rm1", "rm2", "rm3", "rm4", "ra0", "ra1", "ra2", "ra3", "ra4",
            "GT1WMC", "GT1SSM", "GT1MBG", "GT1AFB", "GT1GSS", "GT1GSP", "GT1CBW", "GT1GCF", "GT1GMT", "GT1GMN", "CSB", "CBBSCW", "mem", "UTMEM2", "style", "share"};
    /**
     * The next number codeOf hands out: NAMES fills 1000 to 1049, so the first unknown name gets
     * 1050. It must be declared above the static block, or the block would give NAMES 0 to 49, the
     * kinds' numbers, before this initializer reset the count to 1000.
     */
    private static int next = 1000;

    static {
        // getFields returns only public fields, so the private maps, the counter and NAMES stay
        // out; ids and names are declared above this block so they exist when it runs.
        for (Field f : EventType.class.getFields()) {
            // Only static int fields are entered; IntValue results such as HANDLED are not in the
            // table.
            if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())) {
                try {
                    // getInt(null) reads a static field without an instance; e.g. CLICK and ACTION
                    // both enter ids as 61.
                    put(f.getName(), f.getInt(null));
                } catch (IllegalAccessException e) {
                    // Rethrowing unchecked makes class loading fail rather than leave the table
                    // half filled.
                    throw new IllegalStateException(e);
                }
            }
        }
        // Numbered in array order: "BCK" gets 1000, "value" 1005 and "style" 1048, the number
        // GameController gets from lookupId("style").
        for (String name : NAMES) put(name, next++);
    }

    private EventType() {
    }

    private static void put(String name, int id) {
        ids.put(name, id);
        // The first name put for a number keeps it in names; a later alias only adds its ids
        // entry.
        if (!names.containsKey(id)) names.put(id, name);
    }

    /** The number of a name; a name not in the table gets the next free number. */
    public static synchronized int codeOf(String name) {
        // Known names, constants included, return their fixed number; e.g. codeOf("CLICK") is 61.
        Integer id = ids.get(name);
        if (id == null) {
            // An unknown name is numbered and entered at once, so asking again returns the same
            // number; the second new name after loading would get 1051.
            id = next++;
            put(name, id);
        }
        return id;
    }

    /** The name of a number (the first name given to it), or the number in decimal. */
    public static synchronized String nameOf(int id) {
        // Falls back to decimal text for numbers no name holds, e.g. nameOf(76) gives "76" because
        // no constant uses 76.
        String name = names.get(id);
        return name != null ? name : String.valueOf(id);
    }

    /** A name, or a number written in decimal (as in markup and "@kind.code" sources). */
    public static int parseCode(String s) {
        // A decimal number wins over a name: " 12 " parses to 12 after trimming and is never
        // entered in the table, while "value" fails parseInt and goes to codeOf as 1005; a null
        // string throws from trim.
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            // Text that is neither a number nor known, such as "12a", becomes a new entry through
            // codeOf.
            return codeOf(s.trim());
        }
    }

    /**
     * idOf, lookupId, lookup, byName and register all return codeOf(name), so each of them also
     * registers an unknown name.
     */
    public static int idOf(String name) { return codeOf(name); }

    public static int lookupId(String name) { return codeOf(name); }

    public static int lookup(String name) { return codeOf(name); }

    public static int byName(String name) { return codeOf(name); }

    public static int register(String name) { return codeOf(name); }

    /**
     * Same as parseCode, so a digit string is not registered here either.
     */
    public static int parseId(String s) { return parseCode(s); }

    /**
     * Same as nameOf; nothing is entered.
     */
    public static String describe(int id) { return nameOf(id); }
}
