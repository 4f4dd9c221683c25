/*
 * Keeps 16-bit element indices in a direct, native-order char buffer and copies them into a GL
 * element array buffer object. The expected order is: set data and length, allocate(), put() the
 * indices, upload() on the GL thread, then bind() before indexed draws. upload() records the
 * current context id so that dispose() and finalize() only delete the object in that same context.
 */
package tordania.scene4;

import android.opengl.GLES20;
import android.util.Log;

import tordania.core.GlResources;
import tordania.core.GlState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class IndexBuffer {

	public java.nio.CharBuffer buffer;
	public char[] data;
	public int length;

	private int handle;
	private int context;
	private int target;

	private int usage = GLES20.GL_STATIC_DRAW;

	private int elementSize;

	public IndexBuffer() {
		handle = -1;
		context = -1;
		target = GLES20.GL_ELEMENT_ARRAY_BUFFER;
		elementSize = 2;
	}

	public IndexBuffer(char[] data) {
		this();
		this.data = data;
		this.length = this.data.length;
	}

	public final void allocate() {
		if (length == 0)
			throw new RuntimeException("Cannot allocate zero-sized buffer.");

		// Size in bytes is length times elementSize; for example, 300 indices times 2 bytes gives
		// 600 bytes.
		buffer = ByteBuffer.allocateDirect(length * elementSize)
				.order(ByteOrder.nativeOrder()).asCharBuffer();
	}

	public final void setPosition(int position) {
		buffer.position(position);
	}

	public final void put(char[] data) {
		buffer.put(data);
	}

	public final void upload() {
		if (buffer == null)
			throw new RuntimeException("Buffer is null");

		final int id[] = new int[1];
		GLES20.glGenBuffers(1, id, 0);
		handle = id[0];

		if (handle <= 0)
			throw new RuntimeException("Error creating virtual buffer object.");

		// Rewinding lets glBufferData read from index zero rather than from wherever put() left
		// the position.
		buffer.position(0);
 
		GLES20.glBindBuffer(target, handle);
		GLES20.glBufferData(target, length * elementSize, buffer, usage);
		context = GlState.getContextId();
		GLES20.glBindBuffer(target, 0);
 
	}

	public final void bind() {
		GLES20.glBindBuffer(target, handle);
	}

	public final void dispose() {
		if (handle != 0 && context == GlState.getContextId()) {
			final int id[] = { handle };
			GLES20.glDeleteBuffers(1, id, 0);
			context--;
		}
	}

	@Override
	public final void finalize() {
		try {
			super.finalize();
			if (handle != 0 && context == GlState.getContextId()) {
				GlResources.releaseBuffer(handle);
			}
		} catch (Throwable t) {
			Log.e("Buffer", "finalize(): " + t.getMessage());
		}
	}
}
