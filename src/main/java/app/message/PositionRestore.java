/*
 * Snapshot of a node target's work width and height, taken at construction. run writes them back.
 * For ALIGNMENT nodes it also checks and restores the IntValue payload that mirrors the width. It
 * must be constructed before the sizes are changed.
 */
package app.message;

import app.serial.Diagnostics;
import app.event.EventType;
import app.message.value.IntValue;
import app.CrashReport;

/**
 * Запоминает размеры рабочей области узла и восстанавливает их при запуске.
 */
public final class PositionRestore implements Runnable {

    /**
     * конструктор
     */
    public PositionRestore(Node2 r) {

        node = r;
        try {
            // With a null target the exception is logged, and savedX and savedY stay 0.
            savedX = node.target.screenWidth;
            savedY = node.target.screenHeight;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.logger.logException(e);
        }
        if (node.code == EventType.ALIGNMENT) {
            Object d = node.payload;
            // A mismatch between the saved width and the payload is only logged; construction
            // continues.
            if (d instanceof IntValue && savedX != ((IntValue) d).value) {
                Diagnostics.logMessage(this, "ошибка в xcP.SetRestrictions() при ALIGNMENT значения не совпали cEB.iW=" + savedX + "  cParametres=" + ((IntValue) d).value);
            }
        }
    }

    @Override
    public final void run() {

        try {
            // Restores the sizes captured at construction, undoing setSize, scaleSize or
            // shrinkSize.
            node.target.screenWidth = savedX;
            node.target.screenHeight = savedY;

        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.logger.logException(e);
        }
        if (node.code == EventType.ALIGNMENT) {
            Object d = node.payload;
            // Keeps the ALIGNMENT payload equal to the restored width again.
            if (d instanceof IntValue) {
                ((IntValue) d).value = savedX;
            }
        }
    }

    /** первоначальное сохранения позицию по Х **/
    int savedX;

    /** первоначальное сохранения позицию по У **/
    int savedY;

    /** сылка на узел **/
    final Node2 node;
}
