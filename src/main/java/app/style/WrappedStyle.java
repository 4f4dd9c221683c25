/*
 * Base for styles that decorate another AppContext: every query goes to inner unless a subclass
 * overrides it. The inner style is the last field in the stream, so subclasses handle their own
 * fields first and then call super.
 */
package app.style;

import java.io.IOException;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.text.style.Ads;
import app.text.style.AppContext;
import app.text.style.SimpleFormat;
import style.StyleSheet;

/** A style around an inner style; everything not overridden goes to the inner one. */
public abstract class WrappedStyle extends AppContext {
	public AppContext inner;

	protected WrappedStyle(AppContext inner) {
		this.inner = inner;
	}

	@Override
	public SimpleFormat apply(StyleSheet sheet) {
		return inner.apply(sheet);
	}

	@Override
	public Ads resolveFor(StyleSheet sheet) {
		return inner.resolveFor(sheet);
	}

	@Override
	public void visit(Node2 event) {
		inner.visit(event);
	}

	@Override
	public boolean isEmpty() {
		return inner.isEmpty();
	}

	@Override
	public boolean accepts(boolean sendFormat) {
		return inner.accepts(sendFormat);
	}

	@Override
	public void read(DataReader in) throws IOException {
		// readStyle reads the type byte that inner.write put in front, so the inner style is
		// rebuilt as its own class.
		inner = AppContext.readStyle(in);
	}

	@Override
	protected void writeFields(DataWriter out) throws IOException {
		inner.write(out);
	}

	@Override
	public boolean equals(Object obj) {
		// The classes must match exactly, so a ColorStyle never equals a TypedStyle around the
		// same inner style; subclasses add their own fields to this test.
		return obj != null && obj.getClass() == getClass() && inner.equals(((WrappedStyle) obj).inner);
	}

	@Override
	public int hashCode() {
		return inner.hashCode() * 31 + getClass().getName().hashCode();
	}
}
