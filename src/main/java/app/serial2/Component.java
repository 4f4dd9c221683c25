package app.serial2;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.text.style.AppContext;

import java.io.IOException;

/** A widget that can stretch to the space its parent has left in the message's target. */
public abstract class Component extends Widget {
	public boolean fillsWidth = false;
	public boolean fillsHeight = false;

	public Component(AppContext style) {
		super(style);
	}

	public final void fillWidth() {
		fillsWidth = true;
	}

	public final void fillHeight() {
		fillsHeight = true;
	}

	/** Height set by the content, not by the space left. */
	public final boolean hasFixedHeight() {
		return !fillsHeight;
	}

	public int computeWidth(Node2 event) {
		// With no target the widget keeps its own width; only a filling widget takes the target's.
		return fillsWidth && event.target != null ? event.target.screenWidth : width;
	}

	public int computeHeight(Node2 event) {
		return fillsHeight && event.target != null ? event.target.screenHeight : height;
	}

	/** Hands the message to a child widget moved to the child's position. */
	public final void dispatchTo(Node2 event, Widget child) {
		if (child != null) {
			// The child sees coordinates relative to itself; the finally restores them even when
			// the child throws.
			event.translate(child.posX, child.posY);
			try {
				child.handleEvent(event);
			} finally {
				event.translate(-child.posX, -child.posY);
			}
		}
	}

	@Override
	public void read(DataReader reader) throws IOException {
		super.read(reader);
		// One flag byte after the Widget fields: bit 0 fills width, bit 1 fills height, as write
		// packs it.
		byte fills = reader.readByte();
		fillsWidth = (fills & 1) != 0;
		fillsHeight = (fills & 2) != 0;
	}

	@Override
	public void write(DataWriter writer) throws IOException {
		super.write(writer);
		writer.writeByte((fillsWidth ? 1 : 0) | (fillsHeight ? 2 : 0));
	}
}
