/*
 * A cell position serialized together with an inherited pair of numbers from Point. Reading and
 * writing use the same order, cellX, cellY, then the base x and y, so the two stay symmetric.
 */
package app.message;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

/**
 * Класс для ячейки
 */
public final class Cell extends Point {

    /** Координата X ячейки **/
    public int cellX = 0;

    /** Координата Y ячейки **/
    public int cellY = 0;


    /**
	 * Чтение/Запись
	 */
    @Override
    public final void read(DataReader dataInput) throws IOException {

        cellX = dataInput.readInt();
        cellY = dataInput.readInt();
        // Base fields come after the cell coordinates, matching the order used in write.
        super.read(dataInput);
    }


    /**
     * Чтение/Запись
     */
    @Override
    public final void write(DataWriter dataOutput) throws IOException {

        dataOutput.writeInt(cellX);
        dataOutput.writeInt(cellY);
        super.write(dataOutput);
    }


    /**
	 * Конструктор пустой ячейки
	 * 
	 */
    public Cell() {

        super();
        cellX = cellY = 0;
    }


    /**
     * Конструктор ячейки с размерами
     */
    public Cell(int cx, int cy, int pw, int ph) {

        // pw and ph are stored in Point's x and y.
        super(pw, ph);
        cellX = cx;
        cellY = cy;
    }


    /**
     * Текстовое представление
     */
    @Override
    public final String toString() {

        // Shows the cell coordinates first, then the inherited x and y.
        return "CLASS{24}[(" + cellX + "," + cellY + ")" + x + "," + y + "]";
    }

}
