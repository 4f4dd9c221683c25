package app.message;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

/**
 * Класс просто пихающий массив байт в тело потока
 */
public final class ByteBlob implements Dispatchable {

    /**
	 * Тут массив байтов
	 */
    public byte bytes[] = null;


    /**
	 * Пустой конструктор
	 */
    public ByteBlob() {

        bytes = null;
    }


    /**
	 * Просто массив байтов
	 */
    public ByteBlob(byte b[]) {

        bytes = b;
    }


    /**
     * Чтение блока
     * Просто читает в массив байтов
     */
    @Override
    public final void read(DataReader reader) throws IOException {

        int length = reader.readInt();
        // A length of zero or less reads back as null, so an empty array and null look the same
        // after a round trip.
        if (length > 0) {
            bytes = reader.readByteArray(length);
        } else {
            bytes = null;
        }
    }


    /**
     * Запись блока
     * Просто пишет байты их массива
     */
    @Override
    public final void write(DataWriter writer) throws IOException {

        // Null and empty arrays are both written as a bare length 0 with no body.
        if (bytes == null || bytes.length <= 0) {
            writer.writeInt(0);
        } else {
            writer.writeInt(bytes.length);
            writer.writeBytes(bytes);
        }
    }


    /**
	 * Текстовое представление
	 */
    @Override
    public final String toString() {

        String s = "CLASS{15}( ";
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                // Bytes are appended as signed decimals with no separator, so the text cannot be
                // split back into values.
                s += bytes[i];
            }
        }
        return s + ")";
    }

}
