package tordania.host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Host stand-in for the GL driver under Robolectric: Robolectric's ShadowGLES20, which hands out
 * texture, framebuffer, shader and program ids, plus buffer and renderbuffer ids.
 */
@Implements(GLES20.class)
public class GlBufferShadow extends ShadowGLES20 {
	private static int lastBuffer = 0;
	private static int lastRenderbuffer = 0;

	@Implementation
	protected static void glGenBuffers(int n, int[] buffers, int offset) {
		// Unlike GLES20, bad arrays throw no IllegalArgumentException here.
		for (int i = 0; i < n; i++) buffers[offset + i] = ++lastBuffer;
	}

	@Implementation
	protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
		for (int i = 0; i < n; i++) renderbuffers[offset + i] = ++lastRenderbuffer;
	}
}
