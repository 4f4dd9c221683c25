package tordania.core;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.scene.Camera;
import tordania.scene.PerspectiveCamera;

/**
 * GL context generation, activity reset and frame counters, and the GL handle the canvas draws
 * with. A new context (surface created) bumps the generation, so objects tied to the old one upload
 * again; objects start at -1 so their first use always uploads.
 */
public final class GlState {
	private static int contextId = 0;
	private static int resetCount = 0;
	private static int frame = 0;

	public AndroidGL20 handle = new AndroidGL20();

	public static int getContextId() {
		return contextId;
	}

	public static int getResetCount() {
		return resetCount;
	}

	public static int getFrame() {
		return frame;
	}

	/** The activity resumed: cached GL state may belong to a lost context. */
	public static void reset() {
		// Only a counter; objects compare it to the value they last saw.
		resetCount++;
	}

	public static void setViewport(int width, int height) {
		// Camera gets the size first because the projection update and screen listeners use it.
		Camera.setViewport(width, height);
		PerspectiveCamera.updateProjection();
		ScreenState.changed();
	}

	/** Called when the GL surface is created. */
	public void init() {
		// RenderTarget compares its own contextId to this to know its GL names are gone.
		contextId++;
	}

	/** Called at the end of each frame on the GL thread. */
	public void flush() {
		GlResources.flush();
		// Queued names are deleted before the frame count moves on.
		frame++;
	}
}
