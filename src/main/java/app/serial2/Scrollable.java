package app.serial2;

/** Content that tells its scroll pane to stick to its end (active) and that it is finished (complete). */
public interface Scrollable {
	/**
	 * True while the pane should stay at the end.
	 */
	boolean isActive();

	/**
	 * True once the content is finished.
	 */
	boolean isComplete();
}
