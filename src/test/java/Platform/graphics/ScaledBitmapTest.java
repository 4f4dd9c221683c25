/*
 * Round-trips a ScaledBitmap through NumberSerializer. A 40x20 PNG is wrapped for a 480x800
 * screen, written with a DataWriter and read back with a DataReader given the same byte. The
 * result must keep its width, its height and the PNG's byte count. A canvas is sized to 480x800
 * before the image is made.
 */
package Platform.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.NumberSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ScaledBitmapTest {

	@Test
	public void anImageWrittenReadsBackWithItsSize() throws Exception {
		System.setProperty("game.server", "socket://localhost:1");
		new Platform.Browser.C_Canvas(Robolectric.buildActivity(MainActivity.class).setup().get()).onSurfaceChanged(null, 480, 800);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The writer here and the reader below are given the same byte, 55.
		NumberSerializer.writeValue(new DataWriter(stream, (byte) 55), new ScaledBitmap(png.toByteArray(), 480, 800));
		ScaledBitmap read = (ScaledBitmap) NumberSerializer.readValue(new DataReader(new ByteArrayInputStream(stream.toByteArray()), (byte) 55));

		assertEquals(40, read.getX());
		assertEquals(20, read.getY());
		// The stored data is the PNG at its original length.
		assertEquals(png.size(), read.data.length);
	}
}
