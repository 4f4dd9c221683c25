package app.render.sprite.align;

import app.io.DataWriter;
import app.message.Node2;
import app.message.PositionRestore;
import app.serial2.Widget;
import app.sprite.SpriteList;
import app.ui.layout.Frame;

import java.io.IOException;

/** A frame's layout strategy: places the children and gives the content size. */
public abstract class Alignment {
	/** Content size set by the frame's background (0 when none). */
	protected int offsetWidth, offsetHeight;
	/**
	 * Results of the last layout, read back through getWidth and getHeight.
	 */
	protected int width, height;

	public final void setOffset(int w, int h) {
		offsetWidth = w;
		offsetHeight = h;
	}

	public abstract void layout(SpriteList children, Frame frame, Node2 event, int hMargins, int vMargins, byte align);

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * Writes nothing by default; layouts with settings write them in the order their constructor
	 * reads them.
	 */
	public void write(DataWriter out) throws IOException {
	}

	/** Width the children may use: the background's, else what the target has left (the frame has taken its margins off already). */
	protected final int available(Node2 event, int hMargins) {
		// A negative screen width clamps to 0, so children never get a negative width.
		return offsetWidth > 0 ? offsetWidth : Math.max(0, event.target.screenWidth);
	}

	/** Lets the child lay itself out (the same message) within the given width. */
	protected static void measure(Widget child, Node2 event, int w, int h) {
		// The finally block restores the size even when handleEvent throws, so the next child sees
		// the original size.
		PositionRestore restore = event.setSize(w, h);
		try {
			child.handleEvent(event);
		} finally {
			restore.run();
		}
	}
}
