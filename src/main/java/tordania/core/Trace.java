package tordania.core;

import android.util.Log;

/** Static debug log tagged with the calling class. */
public final class Trace {
	public static void debug(Class cls, String message) {
		// The tag is the class's simple name.
		Log.d(cls.getSimpleName(), message);
	}

	public static void info(Class cls, String message) {
		Log.i(cls.getSimpleName(), message);
	}
}
