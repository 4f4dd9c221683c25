package app.style;

import java.io.IOException;
import app.io.DataReader;
import app.io.DataWriter;
import app.text.style.AppContext;
import app.text.style.SimpleFormat;
import style.StyleSheet;

/** A style whose format is replaced by a fixed base format; links and the rest still go to the inner style. */
public final class FormatWrapper extends WrappedStyle {
	public SimpleFormat base;

	public FormatWrapper(SimpleFormat base, AppContext inner) {
		super(inner);
		this.base = base;
	}

	@Override
	public SimpleFormat apply(StyleSheet sheet) {
		// The inner style's format is never asked; visit and accepts still go to inner.
		return base;
	}

	@Override
	public AppContext copy() {
		return new FormatWrapper(base, inner);
	}

	@Override
	public void read(DataReader in) throws IOException {
		// base is read with its own type byte and must be a SimpleFormat; base.write puts that
		// byte.
		base = (SimpleFormat) AppContext.readStyle(in);
		super.read(in);
	}

	@Override
	protected void writeFields(DataWriter out) throws IOException {
		base.write(out);
		super.writeFields(out);
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals checks the exact class first, so this cast cannot fail.
		return super.equals(obj) && base.equals(((FormatWrapper) obj).base);
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ base.hashCode();
	}
}
