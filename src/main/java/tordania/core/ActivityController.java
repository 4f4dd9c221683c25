package tordania.core;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/** Drives a GL view at a fixed frame rate while its activity is resumed; the game clock stops while paused. */
public final class ActivityController implements Runnable {
	/**
	 * 33 ms between frames, about 30 frames per second.
	 */
	private static final long FRAME_MILLIS = 33;
	private final Activity activity;
	private final GLSurfaceView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running;

	public ActivityController(Activity activity, GLSurfaceView view) {
		this.activity = activity;
		this.view = view;
		resume();
	}

	public void pause() {
		running = false;
		handler.removeCallbacks(this);
		Clock.pause();
	}

	public void resume() {
		Clock.resume();
		// The guard stops a second resume from starting a second loop, which would double the
		// frame rate.
		if (!running) {
			running = true;
			handler.post(this);
		}
	}

	@Override
	public void run() {
		// After pause or once the activity is finishing the loop stops reposting itself.
		if (running && !activity.isFinishing()) {
			view.requestRender();
			handler.postDelayed(this, FRAME_MILLIS);
		}
	}
}
