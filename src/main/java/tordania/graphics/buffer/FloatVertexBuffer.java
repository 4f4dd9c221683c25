/*
 * Stages a float array into a direct native-order FloatBuffer and uploads it to a newly generated
 * GL array buffer. Callers run allocate, fillBuffer and clearData in that order, then call upload
 * on a live GL context, and bind before setting attribute pointers.
 */
package tordania.graphics.buffer;

import android.opengl.GLES20;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FloatVertexBuffer implements Serializable {
	public float[] data;
	public FloatBuffer buffer;
	public int count;

	private int handle;
	private int target;
	private int usage;

	private int componentBytes;

	public FloatVertexBuffer() {
		handle = -1;
		target = GLES20.GL_ARRAY_BUFFER;
		usage = GLES20.GL_STATIC_DRAW;
		componentBytes = 4;
	}

	public final void allocate() {
		if (count == 0)
			throw new RuntimeException("Cannot allocate zero-sized buffer.");

		// Holds count floats at four bytes each; fillBuffer overflows if data holds more than
		// count values.
		buffer = ByteBuffer.allocateDirect(count * componentBytes)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public final void upload() {
		if (buffer == null)
			throw new RuntimeException("Buffer is null");

		// Target and usage are set again here, so a bind after upload uses GL_ARRAY_BUFFER.
		target = GLES20.GL_ARRAY_BUFFER;
		usage = GLES20.GL_STATIC_DRAW;

		int[] handlers = new int[1];
		GLES20.glGenBuffers(1, handlers, 0);
		handle = handlers[0];

		if (handle <= 0)
			throw new RuntimeException("Error creating virtual buffer object. Handle is " + handle);

		buffer.position(0);

		GLES20.glBindBuffer(target, handle);
		GLES20.glBufferData(target, count * componentBytes, buffer, usage);
		GLES20.glBindBuffer(target, 0);
	}

	public final void bind() {
		GLES20.glBindBuffer(target, handle);
	}

	public final void fillBuffer() {
		buffer.put(data);
	}

	public final void clearData() {
		data = null;
	}
}
