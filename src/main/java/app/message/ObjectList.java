/*
 * Ordered list of Dispatchable values, serialized as a count followed by each value through
 * NumberSerializer. Typed getters cast elements to IntValue or JsonData. execute runs any Command
 * elements and publishes the collected results on the node.
 */
package app.message;

import app.ui.script.Command;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.action.ChainedAction;
import java.io.IOException;
import java.util.Vector;

/**
 * Простой список объектов
 */
public final class ObjectList implements ChainedAction {

    /** Информация о количества объектов в списке **/
    public final int size() {

        return items.size();
    }


    /** добавление объекта в список */
    public final ObjectList add(Dispatchable i) {

        items.addElement(i);
        return this;
    }


    /** получение объекта в списке */
    public final Dispatchable get(int i) {

        // Indexes at or past the end give null; a negative index makes elementAt throw.
        return items.size() <= i ? null : (Dispatchable) items.elementAt(i);
    }


    /**
     * Выполняет команды списка и кладёт в узел список результатов
     */
    @Override
    public final void execute(Node2 realScreen) {

        // A new list collects the results; items itself is left unchanged.
        ObjectList objectlist1 = new ObjectList();
        for (int i = 0; i < items.size(); i++) {
            // Elements are processed by index. A Command is executed first and its wrapper is then
            // taken as its result, while any other element is passed through as is.
            if (items.elementAt(i) instanceof Command) {
                ((Command) items.elementAt(i)).execute(realScreen);
                objectlist1.add((Dispatchable) ((Command) items.elementAt(i)).wrapper);
            } else {
                objectlist1.add((Dispatchable) items.elementAt(i));
            }
        }
        // The caller reads the results from the node's wrapper field.
        realScreen.wrapper = objectlist1;
    }


    /** добавление в  список строковых значений */
    public final void addString(String I) {

        add(new JsonData(I));
    }


    /** добавление в список целочисленных значений */
    public final void addInt(int I) {

        add(new IntValue(I));
    }


    /**
     * получение целочисленного значения в списке
     */
    public final Integer getIntegerAt(int i) {

        // Returns null past the end; an element that is not an IntValue throws ClassCastException.
        return items.size() <= i ? null : new Integer(((IntValue) items.elementAt(i)).value);
    }


    /**
	 * Чтение списка
	 */
    @Override
    public final void read(DataReader reader) throws IOException {

        // Clearing first means a read replaces the list instead of appending; a count of zero or
        // less leaves it empty.
        items.removeAllElements();
        int i = reader.readInt();
        for (int j = 0; j < i; j++) {
            items.addElement(NumberSerializer.readValue(reader));
        }
    }


    /**
	 * Запись списка
	 */
    @Override
    public final void write(DataWriter writer) throws IOException {

        writer.writeInt(items.size());
        for (int i = 0; i < items.size(); i++) {
            NumberSerializer.writeValue(writer, (Dispatchable) items.elementAt(i));
        }
    }


    /**
     * получение целочисленного значения, 0 если элемента нет
     */
    public final int getIntValueAt(int i) {

        // Returns 0 past the end, so a missing element is indistinguishable from a stored 0.
        return items.size() <= i ? 0 : ((IntValue) items.elementAt(i)).value;
    }


    /**
     * получение строковой информации
     */
    public final String getStringAt(int i) {

        // Returns null past the end; the element must be a JsonData.
        return items.size() <= i ? null : ((JsonData) items.elementAt(i)).text;
    }


    /**
     * to string
     */
    @Override
    public final String toString() {

        String s = "";
        int i = 0;
        // The loop stops one short so the last element is appended without a comma; three elements
        // a, b, c give "a,b,c", and an empty list gives "".
        for (i = 0; i < items.size() - 1; i++) {
            s += (items.elementAt(i) + ",");
        }
        if (items.size() > 0) {
            s += items.elementAt(i);
        }
        return s;
    }


    /** список значений */
    private Vector items;


    /**
	 * Конструктор
	 */
    public ObjectList() {

        super();
        items = new Vector();
    }
}
