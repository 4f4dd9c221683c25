/*
 * Checks text measuring and styles on a UiHost canvas. Width grows with the text and line height
 * is positive. ellipsizeLeft trims a line to fit a width by keeping its start and adding the
 * marker. A TypedStyle over a ColorStyle takes the override colour but keeps the inner format's
 * alignment, and it reads back equal at version 55.
 */
package app.text.style;

import static org.junit.Assert.*;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.ClipCanvas;
import app.style.ColorStyle;
import app.style.TypedStyle;
import app.ui.UiHost;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import style.DefaultStyleSheet;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextStyleTest {

	@Test
	public void measuresAndEllipsizesText() {
		ClipCanvas canvas = new UiHost().controller.screenInfo;
		canvas.setTexture(new DefaultStyleSheet(), 0);
		canvas.setStyle(StandardFormat.standard1);
		String text = "a rather long line of chat text";
		int full = ClipCanvas.textWidth(StandardFormat.standard1, text);
		assertTrue(full > ClipCanvas.textWidth(StandardFormat.standard1, "a rather"));
		assertTrue(ClipCanvas.lineHeightOf(StandardFormat.standard1) > 0);

		// Half the full width forces a cut; the kept part must be a prefix of the text, and the
		// whole result, marker included, must fit the limit.
		String cut = canvas.ellipsizeLeft(text, "..", full / 2);
		assertTrue(cut.endsWith("..") && text.startsWith(cut.substring(0, cut.length() - 2)));
		assertTrue(canvas.textWidth(cut) <= full / 2);
		// At the full width nothing is cut, so the text comes back unchanged.
		assertEquals(text, canvas.ellipsizeLeft(text, "..", full));
	}

	@Test
	public void aColourOverrideKeepsTheInnerFormatAndSurvivesTheStream() throws Exception {
		AppContext style = new TypedStyle((byte) 2, new ColorStyle(0x3f190e, StandardFormat.standard2));
		SimpleFormat format = ClipCanvas.defaultFormatOf(style);
		assertEquals(0x3f190e, format.colorText);
		assertEquals(ClipCanvas.defaultFormatOf(StandardFormat.standard2).align, format.align);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		style.write(new DataWriter(bytes, (byte) 55));
		AppContext back = AppContext.readStyle(new DataReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 55));
		assertEquals(style, back);
	}
}
