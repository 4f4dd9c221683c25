/*
 * Map from integer keys to Dispatchable values, serialized as a compact count followed by key and
 * value pairs. String keys are turned into integer codes by EventType.codeOf. A static template
 * registry is loaded from a SegmentStore when the class initializes, and saveTemplate writes back
 * to it. createWidget resolves a key's value through templates and ChainedAction execution, then
 * turns it into a Widget.
 */
package app.message;

import Platform.storage.SegmentStore;
import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.value.DoubleValue;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.message.value.LongValue;
import app.message.value.BoolValue;
import app.action.ChainedAction;
import app.text.style.AppContext;
import app.serial2.Widget;
import app.ui.panel.TextPanel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class PropertyMap implements Dispatchable {

    /**
     * Конструктор из пар ключ-значение
     */
    public PropertyMap(Object... objs) {

        super();

        final int size = objs.length;
        // An odd count means a key without a value; for example ("a", 5, 7, "x") is valid and maps
        // codeOf("a") to IntValue 5 and 7 to JsonData "x".
        if (size % 2 == 1) {
            throw new IllegalArgumentException("The number of parameters must be even");
        }

        for (int i = 0; i < size; i += 2) {

            final Object key = objs[i];
            final Object value = objs[i + 1];

            Integer k;
            if (key instanceof Integer) {
                k = (Integer) key;
            } else if (key instanceof String) {
                k = new Integer(EventType.codeOf((String) key));
            } else {
                // Keys must be Integer or String; anything else is rejected.
                throw new IllegalArgumentException("The parameter is incorrect. key=" + key);
            }

            // Values of an unrecognized type, and null values, are skipped without an error.
            if (value instanceof String) {
                putString(k, (String) value);
            } else if (value instanceof Number) {
                putNumber(k, (Number) value);
            } else if (value instanceof Dispatchable) {
                putValue(k, (Dispatchable) value);
            } else if (value instanceof Boolean) {
                putValue(k, new BoolValue(((Boolean) value).booleanValue()));
            }
        }

    }


    /**
     * Шаблоны, загруженные из хранилища
     */
    private static final Map templates = new HashMap();

    /**
     * Static fields are initialized in textual order before the static block, so both the map and
     * the store exist when loading starts.
     */
    private static SegmentStore templateStore = new SegmentStore("Template", (byte) 55);

    static {
        for (String key : templateStore.getKeys()) {
            final byte code[] = templateStore.get(key);
            try {
                // Each stored record holds tables followed by one value, so readTables must run
                // before readValue.
                final DataReader reader = new DataReader(new ByteArrayInputStream(code), (byte) 55);
                reader.readTables();
                final Dispatchable value = NumberSerializer.readValue(reader);
                // The store key is parsed as the template id; Integer.parseInt throws on a
                // non-numeric key, and only IOException is caught here.
                templates.put(new TemplateKey(Integer.parseInt(key)), value);
            } catch (IOException e) {
                // A record that fails to decode is skipped, and the rest still load.
                e.printStackTrace();
            }
        }
    }


    private PropertyMap putNumber(Integer key, Number value) {

        // null keys or values are rejected rather than stored.
        if (key == null || value == null) {
            throw new IllegalArgumentException();
        }
        if (value instanceof Integer) {
            values.put(key, new IntValue(value.intValue()));
        } else if (value instanceof Long) {
            values.put(key, new LongValue(value.longValue()));
        } else {
            // Numbers other than Integer and Long are kept as doubles.
            values.put(key, new DoubleValue(value.doubleValue()));
        }
        return this;
    }


    private PropertyMap putString(Integer key, String value) {

        if (key == null || value == null) {
            throw new IllegalArgumentException();
        }
        values.put(key, new JsonData(value));
        return this;
    }


    /**
     * Копия значения через сериализацию
     */
    public static Dispatchable copy(Dispatchable pattern) throws IOException {

        Dispatchable dispatchable = null;

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataWriter writer = new DataWriter(baos, (byte) 55);
        NumberSerializer.writeValue(writer, pattern);
        // The writer is flushed before its buffer and the stream bytes are combined.
        writer.flush();
        // The writer's own bytes come first and the stream bytes follow, the layout readTables and
        // readValue expect.
        final DataReader reader = new DataReader(new ByteArrayInputStream(concat(writer.toByteArray(), baos.toByteArray())), (byte) 55);
        reader.readTables();
        dispatchable = NumberSerializer.readValue(reader);

        return dispatchable;
    }


    public static void saveTemplate(TemplateKey templateId, Dispatchable pattern) {

        // The in-memory registry is updated even if persisting below fails.
        templates.put(templateId, pattern);

        try {
            // Serialization the pattern to segmentStore

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataWriter writer = new DataWriter(baos, (byte) 55);
            NumberSerializer.writeValue(writer, pattern);
            // The template id as a decimal string is the store key, matching the parseInt in the
            // static loader.
            templateStore.put(Integer.toString(templateId.id), concat(writer.toByteArray(), baos.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static boolean hasTemplate(TemplateKey templateId) {

        return templates.containsKey(templateId);
    }


    private static byte[] concat(final byte a[], final byte b[]) {

        byte c[] = a;
        // With one side null the other is returned unchanged; otherwise a new array holds a then
        // b, so [1,2] and [3] give [1,2,3].
        if (a == null) {
            c = b;
        } else if (b != null) {
            c = new byte[a.length + b.length];
            System.arraycopy(a, 0, c, 0, a.length);
            System.arraycopy(b, 0, c, a.length, b.length);
        }
        return c;
    }


    public final PropertyMap putValue(Integer key, Dispatchable value) {

        if (key == null || value == null) {
            throw new IllegalArgumentException();
        }
        values.put(key, value);
        return this;
    }


    public final PropertyMap putValueByName(String key, Dispatchable value) {

        // The name becomes the integer code that read and write use as the key.
        return putValue(new Integer(EventType.codeOf(key)), value);
    }


    public final PropertyMap putNumberByName(String key, Number value) {

        return putNumber(new Integer(EventType.codeOf(key)), value);
    }


    public final PropertyMap putStringByName(String key, String value) {

        return putString(new Integer(EventType.codeOf(key)), value);
    }


    /**
	 * Получение значения по имени ключа
	 */
    public final Dispatchable getByName(String key) {

        // Returns null when no value is stored under the name's code.
        return (Dispatchable) values.get(new Integer(EventType.codeOf(key)));
    }


    /**
     * Создаёт виджет для значения по ключу
     */
    public final Widget createWidget(Integer key, AppContext filter) {

        Object value = values.get(key);

        // Template references are replaced by the registered pattern; an unknown id yields null.
        if (value instanceof TemplateKey) { // значение ссылается на шаблон
            value = templates.get((TemplateKey) value);
        }

        if (value instanceof ChainedAction) { // действие строит итоговое значение в узле
            // The action runs on a blank node and leaves its result in wrapper.
            Node2 realScreen = new Node2();
            ((ChainedAction) value).execute(realScreen);
            value = realScreen.wrapper;
        }

        Widget result = null;
        if (value instanceof JsonData) {
            // Text values become a text panel rather than a copy.
            result = new TextPanel(value.toString(), filter);
        } else {

            try {
                // Other values are deep-copied through serialization so each call gets its own
                // widget; a failed copy or a value that is not a Widget falls back to a
                // placeholder panel.
                result = (Widget) copy((Dispatchable) value);
            } catch (Exception e) {
                e.printStackTrace();
                result = new TextPanel("?Exception?", filter);
            }
        }

        return result;
    }


    /**
     * Изменение
     */
    public final void setChanged(boolean flag) {

        changed = flag;
    }


    /**
     * Изменение
     */
    public final boolean isChanged() {

        return changed;
    }


    /**
	 * Чтение
	 */
    @Override
    public final void read(DataReader dataInput) throws IOException {

        // Clearing first makes read replace the contents instead of merging.
        values.clear();
        final int size = dataInput.readCompactInt();
        for (int i = 0; i < size; i++) {

            // Keys are autoboxed back to Integer when put, matching the Integer keys used
            // elsewhere.
            final int key = Integer.valueOf(dataInput.readInt());
            final Dispatchable value = NumberSerializer.readValue(dataInput);
            values.put(key, value);
        }
    }


    /**
     * Запись
     */
    @Override
    public final void write(DataWriter dataOutput) throws IOException {

        final Set entries = values.entrySet();

        dataOutput.writeCompactInt(entries.size());
        // Entries are written in HashMap iteration order, so the byte order is unspecified, but
        // read does not depend on it.
        for (Iterator iter = entries.iterator(); iter.hasNext();) {
            final Entry entry = (Entry) iter.next();
            dataOutput.writeInt(((Integer) entry.getKey()).intValue());
            NumberSerializer.writeValue(dataOutput, (Dispatchable) entry.getValue());
        }
    }


    /**
     * Текстовое представление
     */
    @Override
    public final String toString() {

        return values.toString();
    }

    private final Map values = new HashMap();

    /**
     * Changes made through the put methods do not set this; only setChanged does.
     */
    private boolean changed = false;
}
