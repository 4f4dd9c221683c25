package Platform.dialog;

/** Told the result of a text entry: the entered String (keyboard input) or the MessageDialog that was closed. */
public interface ResultListener {
	/**
	 * Callers tell the two kinds apart by type: a String or a MessageDialog.
	 */
	void onResult(Object result);
}
