package tordania.core;

import android.opengl.GLES20;

import java.util.ArrayList;

/** GL names released from finalizers; they are only queued there and deleted on the GL thread. */
public final class GlResources {
	private static final ArrayList<Integer> buffers = new ArrayList<Integer>();
	private static final ArrayList<Integer> textures = new ArrayList<Integer>();

	public static void releaseBuffer(int handle) {
		// Separate locks per list let finalizers queue names while the other list is being
		// flushed.
		synchronized (buffers) {
			buffers.add(handle);
		}
	}

	public static void deleteTexture(int handle) {
		synchronized (textures) {
			textures.add(handle);
		}
	}

	/** Deletes the queued names; runs on the GL thread at the end of a frame. */
	static void flush() {
		synchronized (buffers) {
			// GL deletes need the GL thread's context, which finalizer threads do not have.
			for (int handle : buffers) GLES20.glDeleteBuffers(1, new int[]{handle}, 0);
			buffers.clear();
		}
		synchronized (textures) {
			for (int handle : textures) GLES20.glDeleteTextures(1, new int[]{handle}, 0);
			textures.clear();
		}
	}
}
