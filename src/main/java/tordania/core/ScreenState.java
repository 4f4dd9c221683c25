package tordania.core;

/** Counts changes of the screen size, so views can tell when to lay out again. */
public final class ScreenState {
	private static int state = 0;

	public static int current() {
		return state;
	}

	static void changed() {
		// Views compare this against the value they last laid out with.
		state++;
	}
}
