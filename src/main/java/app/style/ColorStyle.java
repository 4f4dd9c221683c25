/*
 * Returns a copy of the inner style's format with colorText set to color. The copy is cached and
 * rebuilt only when the inner format object or the color changes; color is written before the
 * inner style and is part of equality and hash.
 */
package app.style;

import java.io.IOException;
import app.io.DataReader;
import app.io.DataWriter;
import app.text.style.AppContext;
import app.text.style.SimpleFormat;
import style.StyleSheet;

/** A text-colour override (0xRRGGBB) around an inner style. */
public final class ColorStyle extends WrappedStyle {
	public int color;
	private SimpleFormat base, tinted;

	public ColorStyle(int color, AppContext inner) {
		super(inner);
		this.color = color;
	}

	@Override
	public SimpleFormat apply(StyleSheet sheet) {
		SimpleFormat format = inner.apply(sheet);
		// The inner format is compared by identity, so an inner style that returns a new object on
		// each call causes a fresh copy every time.
		if (format != base || tinted == null || tinted.colorText != color) {
			base = format;
			tinted = (SimpleFormat) format.copy();
			tinted.colorText = color;
		}
		return tinted;
	}

	@Override
	public AppContext copy() {
		return new ColorStyle(color, inner);
	}

	@Override
	public void read(DataReader in) throws IOException {
		// Must read in the same order writeFields writes.
		color = in.readInt();
		super.read(in);
	}

	@Override
	protected void writeFields(DataWriter out) throws IOException {
		out.writeInt(color);
		super.writeFields(out);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && ((ColorStyle) obj).color == color;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ color;
	}
}
