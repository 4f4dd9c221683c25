/*
 * Does-nothing object that satisfies both Layoutable and Dispatchable. It ignores events, and
 * since read and write touch nothing, it serializes to zero bytes.
 */
package app.message;

import app.io.DataReader;
import app.io.DataWriter;
import app.event.Layoutable;

/**
 * Нуль делегат
 *
 */
public final class NullListener implements Layoutable, Dispatchable {

    /**
     * Текстовое представление
     */
    @Override
    public final String toString() {

        return "CLASS{44}";
    }


    /**
     * Ничего не делает
     */
    @Override
    public final void handleEvent(Node2 event) {

    }


    /**
     * Чтение
     */
    @Override
    public final void read(DataReader dataInput) {

    }


    /**
     * Запись
     */
    @Override
    public final void write(DataWriter dataOutput) {

    }
}
