/*
 * A MenuItem for the tests whose bounds and alignment come from the constructor; it still passes
 * each event on to MenuItem, then keeps the last event code and counts draws that carry a
 * ClipCanvas and clicks.
 */
package app.main;

import app.event.EventType;
import app.message.ClipCanvas;
import app.message.Node2;
import app.serial2.Widget;
import app.ui.menu.MenuItem;

/** A screen for the tests: records the messages it gets. */
class ProbeScreen extends MenuItem {
	/**
	 * Stays at -1 until the first event arrives.
	 */
	int lastCode = -1;
	int draws;
	int clicks;

	ProbeScreen(int id, int x, int y, int width, int height, int alignment) {
		typeId = id;
		posX = x;
		posY = y;
		this.width = width;
		this.height = height;
		this.alignment = (byte) alignment;
	}

	@Override
	public void handleEvent(Node2 event) {
		super.handleEvent(event);
		lastCode = event.code;
		if (event.code == EventType.DRAW && event.payload instanceof ClipCanvas) draws++;
		if (event.code == EventType.CLICK) clicks++;
	}

	@Override
	public Widget getDefaultTile() {
		return null;
	}

	@Override
	public Widget getFocusedTile() {
		return null;
	}
}
