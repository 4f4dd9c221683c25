package tordania.core;

import android.opengl.Matrix;

/** Game clock in milliseconds; it stands still while the activity is paused. */
public final class Clock {
	private static final float[] identity = new float[16];
	private static long pausedAt = -1;
	private static long pausedTotal = 0;

	static {
		Matrix.setIdentityM(identity, 0);
	}

	public static long now() {
		// While paused the clock returns the moment of the pause.
		return pausedAt >= 0 ? pausedAt : System.currentTimeMillis() - pausedTotal;
	}

	public static boolean isRunning() {
		return pausedAt < 0;
	}

	static void pause() {
		if (pausedAt < 0) pausedAt = now();
	}

	static void resume() {
		if (pausedAt >= 0) {
			// pausedAt is game time, so this keeps earlier pauses too: total 100, paused at real
			// 1000 (game 900), resumed at 1500 gives 600.
			pausedTotal = System.currentTimeMillis() - pausedAt;
			pausedAt = -1;
		}
	}

	/**
	 * Argument order is min, max, then the value.
	 */
	public static int clamp(int min, int max, int value) {
		return value < min ? min : (value > max ? max : value);
	}

	public static float clamp(float min, float max, float value) {
		return value < min ? min : (value > max ? max : value);
	}

	/** A shared 4x4 identity matrix; callers must not change it. */
	public static float[] getIdentityMatrix() {
		return identity;
	}
}
