/*
 * Holds encoded image bytes and derives from them, without full decoding, the image size and a
 * sample step that scales it down. Bytes arrive through the byte constructor, loadResource or
 * read, and each path reads the bounds again. decode then builds a Bitmap at the chosen step, and
 * getX and getY report the scaled size. read and write share one layout: a format byte, a length
 * int, then the bytes.
 */
package Platform.graphics;

import app.serial.Diagnostics;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.Estimable;
import app.message.Formatted;
import app.message.Point;
import app.message.Sized;
import app.CrashReport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class ScaledBitmap extends Point implements Sized, Formatted, Estimable
{

    /**
     * Divisor applied to both sides; 1 means full size.
     */
    private int sampleSize = 1;

    private int width = 0;

    private int height = 0;

    private byte format = 0;

    
    byte data[];


    public ScaledBitmap()
    {
        super();
        data = null;
    }

    public ScaledBitmap(byte data[], int dw, int dh)
    {
        super();
        this.data = data;
        decodeBounds();


        // Overrides the screen-based step from decodeBounds with the smallest step that fits dw by
        // dh, e.g. 4000x3000 into 810x1440 stops at 5, giving 800x600.
        for (sampleSize = 1; ((width / sampleSize) > dw || (height / sampleSize) > dh); ++sampleSize);

    }

    // размеры изображения и шаг выборки под экран
    private void decodeBounds()
    {
        if(data!=null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds only the dimensions are read and no bitmap is built.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            width = options.outWidth;
            height = options.outHeight;


            // The larger screen side bounds both image sides, so the step grows until each side
            // divided by it fits within that size.
            int maxSize = Math.max(GameController.instance.screenInfo.getWidth(), GameController.instance.screenInfo.getHeight());

            for (sampleSize = 1; (width / sampleSize) > maxSize || (height / sampleSize) > maxSize; ++sampleSize);
        }
    }

    @Override
    public final int getX()
    {
        return width / sampleSize;
    }

    public final void recycleBitmap(Bitmap image)
    {
        // The bitmap is recycled only when this object holds bytes.
        if (data != null)
        {
            image.recycle();
           
        }
    }

    public final void loadResource(String filename) throws IOException
    {
        InputStream is = null;
        try
        {
            is = Platform.Resources.openStream("/" + filename);
            data = new byte[is.available()];
            is.read(data);

        }
        catch (IOException e)
        {
            // Logs with a message that ends in the requested path, then rethrows so callers see
            // the failure.
            Diagnostics.logExceptionWithMessage(this, e, "\u0418\u043c\u044f \u0437\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043c\u043e\u0433\u043e \u0444\u0430\u0439\u043b\u0430: /" + filename);
            throw e;
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        decodeBounds();
    }

    @Override
    public final int getY()
    {
        return height / sampleSize;
    }

    @Override
    public final byte getFormat()
    {
        return format;
    }

    @Override
    public final void read(DataReader cursor) throws IOException
    {
        format = cursor.readByte();
        int size = cursor.readInt();
        // A zero length leaves earlier bytes and bounds as they were; any exception while reading
        // the bytes is logged and not rethrown.
        if (size > 0)
        {
            try
            {
                data = new byte[size];
                cursor.readInto(data, size);
                decodeBounds();
            }
            catch (Exception e) {e.printStackTrace();CrashReport.logger.logException(e);}
        }
    }

    @Override
    public final void write(DataWriter cursor) throws IOException
    {
        cursor.writeByte(format);
        // Null bytes are written as length 0 with no body, which read treats as no data.
        cursor.writeInt(data == null ? 0 : data.length);
        if (data != null) cursor.writeBytes(data);
    }

    @Override
    public final long estimateSize()
    {
        return 16 + 4 + (data.length);
    }

    public final int getSampleSize()
    {
        return sampleSize;
    }


    public final boolean hasData()
    {
        return (data != null);
    }

    public final Bitmap decode()
    {
        if (data != null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // The stored step sets how much the decoder shrinks the bitmap.
            options.inSampleSize = sampleSize;

            return BitmapFactory.decodeByteArray(data, 0, data.length, options);


        }
        return null;
    }

    @Override
    public final String toString()
    {
        return "CLASS{84}" + super.toString();
    }

}
