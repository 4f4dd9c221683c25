/*
 * Wraps an inner style with a type byte. The byte does not change formatting or input handling,
 * but it is written before the inner style and counts in equality and hash.
 */
package app.style;

import java.io.IOException;
import app.io.DataReader;
import app.io.DataWriter;
import app.text.style.AppContext;
import app.text.style.StandardFormat;

/** A wrapper style tagged with a type byte (0 script text, 2 plain added text). */
public final class TypedStyle extends WrappedStyle {
	public byte type;

	public TypedStyle(byte type) {
		// With no inner style given, the shared StandardFormat.standard1 is used.
		this(type, StandardFormat.standard1);
	}

	public TypedStyle(byte type, AppContext inner) {
		super(inner);
		this.type = type;
	}

	@Override
	public AppContext copy() {
		return new TypedStyle(type, inner);
	}

	@Override
	public void read(DataReader in) throws IOException {
		type = in.readByte();
		super.read(in);
	}

	@Override
	protected void writeFields(DataWriter out) throws IOException {
		out.writeByte(type);
		super.writeFields(out);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && ((TypedStyle) obj).type == type;
	}

	@Override
	public int hashCode() {
		// The type is added rather than XORed; type 2 raises the wrapped hash by 2.
		return super.hashCode() + type;
	}
}
