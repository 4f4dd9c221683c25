/*
 * Binary file header that starts with a version byte. Only version 0 is accepted. read fills the
 * title, author, picture count and flags. write emits them in the same order.
 */
package app.message;

import Platform.graphics.ScaledBitmap;
import app.serial.Diagnostics;
import app.event.Layoutable;
import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

/**
 * Заголовок файла
 */
public final class FileHeader implements Dispatchable , Layoutable {

    /**
     * No-op handler for Layoutable; the header reacts to no events.
     */
    @Override
    public final void handleEvent(Node2 realScreen) {
    }


    /**
	 * Чтение файла
	 */
    @Override
    public final void read(DataReader reader) throws IOException {

        // Any leading byte other than 0 is logged and reading stops there, leaving every field
        // unchanged.
        if (reader.readByte() != 0) {
            Diagnostics.logMessage(this, "Не узнаю версию файла");
            return;
        }
        title = reader.readString();
        author = reader.readString();
        files = reader.readByte();
        // A fresh, empty picture array sized by the count just read; write does not store it.
        images = new ScaledBitmap[files];
        flags = reader.readShort();
    }


    /**
     * Запись файла
     */
    @Override
    public final void write(DataWriter writer) throws IOException {

        writer.writeByte(0);
        writer.writeString(title);
        writer.writeString(author);
        writer.writeByte(files);
        writer.writeShort(flags);
    }

    /**
	 * Просто обычный toString
	 */
    @Override
    public final String toString() {

        return "CLASS{28}";
    }

    /**
     * Picture count and flags; write narrows files to a byte and flags to a short.
     */
    int files, // количество файлов картинок
    flags; // флаги

    String title, // Заголовок
    author; // автор

    ScaledBitmap images[];
}
