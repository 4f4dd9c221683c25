package Platform.ui;

/** One entry of a map view's grid: its cell x, y and its place in the grid as read. */
final class KeyMapping {
	final byte x;
	final byte y;
	/**
	 * A char, so the grid position is unsigned, 0 to 65535.
	 */
	final char index;

	KeyMapping(byte x, byte y, char index) {
		this.x = x;
		this.y = y;
		this.index = index;
	}
}
