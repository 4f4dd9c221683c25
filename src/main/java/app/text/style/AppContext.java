package app.text.style;

import java.io.IOException;
import app.io.DataReader;
import app.io.DataWriter;
import app.io.FormatException;
import app.message.Dispatchable;
import app.message.Node2;
import app.style.ColorStyle;
import app.style.FormatWrapper;
import app.style.ScriptStyle;
import app.style.TypedStyle;
import style.StyleSheet;

/** A text style: resolves to a concrete SimpleFormat against a style sheet; write puts a type byte before the fields, readStyle reads both. */
public abstract class AppContext implements Dispatchable {
	public abstract SimpleFormat apply(StyleSheet sheet);

	public abstract Ads resolveFor(StyleSheet sheet);

	/** Runs the style's link action, if any, for the message (a tap on text drawn in it). */
	public void visit(Node2 event) {}

	public boolean isEmpty() { return false; }

	/** True when text in this style takes input (a link). */
	public boolean accepts(boolean sendFormat) { return false; }

	public abstract AppContext copy();

	protected abstract void writeFields(DataWriter out) throws IOException;

	@Override
	public final void write(DataWriter out) throws IOException {
		// These codes must match the cases in readStyle; FormatWrapper is written as 6.
		out.writeByte(this instanceof SimpleFormat ? 1 : this instanceof StandardFormat ? 2 : this instanceof TypedStyle ? 3
				: this instanceof ScriptStyle ? 4 : this instanceof ColorStyle ? 5 : 6);
		writeFields(out);
	}

	public static AppContext readStyle(DataReader in) throws IOException {
		AppContext style;
		byte type = in.readByte();
		// An unknown type byte throws FormatException before anything more is read.
		switch (type) {
			case 1: style = new SimpleFormat(); break;
			case 2: style = new StandardFormat(); break;
			// The constructor arguments are placeholders; read overwrites every field.
			case 3: style = new TypedStyle((byte) 0); break;
			case 4: style = new ScriptStyle(null, null, null); break;
			case 5: style = new ColorStyle(0, null); break;
			case 6: style = new FormatWrapper(null, null); break;
			default: throw new FormatException("AppContext type " + type);
		}
		style.read(in);
		return style;
	}
}
