/*
 * A wrapper style that makes text a link: accepts always answers true, and visit runs the ItemData
 * action instead of passing the message to the inner style. The name and action are written before
 * the inner style.
 */
package app.style;

import java.io.IOException;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;
import app.message.Node2;
import app.message.NumberSerializer;
import app.text.style.AppContext;
import app.ui.script.ItemData;

/** A link style: text drawn in it runs the action when visited (tapped); the name tells links apart. */
public final class ScriptStyle extends WrappedStyle {
	public String name;
	public ItemData action;

	public ScriptStyle(AppContext inner, String name, ItemData action) {
		super(inner);
		this.name = name;
		this.action = action;
	}

	@Override
	public void visit(Node2 event) {
		// With a null action the link does nothing, and the message still does not reach the inner
		// style.
		if (action != null) {
			action.execute(event);
		}
	}

	@Override
	public boolean accepts(boolean sendFormat) {
		return true;
	}

	@Override
	public AppContext copy() {
		return new ScriptStyle(inner, name, action);
	}

	@Override
	public void read(DataReader in) throws IOException {
		name = in.readString();
		action = (ItemData) NumberSerializer.readValue(in);
		super.read(in);
	}

	@Override
	protected void writeFields(DataWriter out) throws IOException {
		out.writeString(name);
		NumberSerializer.writeValue(out, (Dispatchable) action);
		super.writeFields(out);
	}

	@Override
	public boolean equals(Object obj) {
		// Only the name and inner style count, so two links with the same name but different
		// actions compare equal.
		return super.equals(obj) && name.equals(((ScriptStyle) obj).name);
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ name.hashCode();
	}
}
