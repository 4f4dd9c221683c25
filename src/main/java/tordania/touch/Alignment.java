package tordania.touch;

/** The screen corner (or centre) a touch widget is anchored to. */
public enum Alignment {
	/**
	 * Reordering these changes each constant's ordinal() and its values() index.
	 */
	Center, UpperLeft, UpperRight, LowerLeft, LowerRight
}
