package app.serial2;

import app.action.Action;
import app.event.EventType;
import app.event.Layoutable;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.text.style.AppContext;

import java.io.IOException;

/** Base of every UI element: a style, a position and size in its parent, a message handler and a stream body. */
public abstract class Widget implements Layoutable, Action {
	public AppContext style;
	public int posX;
	public int posY;
	public int width;
	public int height;

	public Widget(AppContext style) {
		this.style = style;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public final int getRight() {
		return posX + getWidth();
	}

	public final int getBottom() {
		return posY + getHeight();
	}

	/** Gap between this widget's box and the given one along both axes, 0 when they overlap. */
	public final int distanceTo(int left, int top, int right, int bottom) {
		// Example: box x 10..30 and a given box at left 40 gives dx 10; overlapping spans give 0.
		int dx = right <= posX ? posX - right : left >= getRight() ? left - getRight() : 0;
		int dy = bottom <= posY ? posY - bottom : top >= getBottom() ? top - getBottom() : 0;
		// The gaps along x and y are added, not combined as a straight-line distance.
		return dx + dy;
	}

	public final boolean contains(int x, int y) {
		// Left and top edges are inside, right and bottom edges are not.
		return x >= posX && x < getRight() && y >= posY && y < getBottom();
	}

	/** The style sees each message first: text in a link style can take the focus, and runs its action on ACTIVATE. */
	@Override
	public void handleEvent(Node2 event) {
		if (style != null) {
			// FOCUSABLE is marked HANDLED first, and the style still sees the same message
			// afterwards.
			if (event.code == EventType.FOCUSABLE && style.accepts(true)) {
				event.wrapper = EventType.HANDLED;
			}
			style.visit(event);
		}
	}

	/** As a script node a widget takes the message (a property event from ObjectAction). */
	@Override
	public void execute(Node2 event) {
		handleEvent(event);
	}

	@Override
	public void read(DataReader reader) throws IOException {
	}

	@Override
	public void write(DataWriter writer) throws IOException {
	}
}
