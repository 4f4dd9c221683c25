/*
 * Pair of integers x and y that implements Sized and Dispatchable. It serializes as two ints, x
 * first.
 */
package app.message;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

public class Point implements Dispatchable, Sized {

    public int x = 0;
    public int y = 0;

    public Point() {

        super();
        x = y = 0;
    }

    public Point(int x, int y) {

        super();
        this.x = x;
        this.y = y;
    }

    @Override
    public int getX() {

        return x;
    }

    @Override
    public int getY() {

        return y;
    }

    @Override
    public void read(DataReader reader) throws IOException {

        // Order matches write; Cell reads its own fields before calling this.
        x = reader.readInt();
        y = reader.readInt();
    }

    @Override
    public void write(DataWriter writer) throws IOException {

        writer.writeInt(x);
        writer.writeInt(y);
    }

    @Override
    public String toString() {

        // Prefix followed by Object's default text.
        return "CLASS{27}" + super.toString();
    }
}
