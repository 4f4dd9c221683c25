/*
 * Manages one GL vertex buffer object filled with floats. A caller constructs it with data, or
 * sets count itself, then calls allocate to create a direct native-order FloatBuffer. Values are
 * added with put, and upload generates a buffer id, copies the whole buffer to the GPU and records
 * the current GL context id. bind makes the buffer current for drawing. delete and finalize
 * release the id only while the recorded context id still matches the current one.
 */
package tordania.scene4;

import android.opengl.GLES20;
import android.util.Log;

import tordania.core.GlResources;
import tordania.core.GlState;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class VertexBuffer2 {
	private int bufferId;
	private int contextGeneration;
	public float[] data;
	public FloatBuffer buffer;
	private int elementSize;
	public int count;
	private int target;
	private int usage;

	public VertexBuffer2() {
		this.bufferId = -1;
		this.contextGeneration = -1;
		this.target = GLES20.GL_ARRAY_BUFFER;
		this.usage = GLES20.GL_STATIC_DRAW;
		// Four bytes per float, used for both the allocation size and the glBufferData size; for
		// example, count 12 gives 48 bytes.
		this.elementSize = 4;
	}

	public VertexBuffer2(final float[] data) {
		this();
		this.data = data;
		// count is the number of floats, not vertices. The constructor does not write data into
		// the FloatBuffer; allocate and put must still run.
		this.count = data.length;
	}

	public final void allocate() {
		// count is 0 unless the data constructor or the public field set it.
		if (this.count == 0) {
			throw new RuntimeException("Cannot allocate zero-sized buffer.");
		}
		this.buffer = ByteBuffer.allocateDirect(this.count * this.elementSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public final void put(final float[] a) {
		this.buffer.put(a);
	}

	public final void upload() {
		if (this.buffer == null) {
			throw new RuntimeException("Buffer is null");
		}
		final int[] array = new int[1];
		GLES20.glGenBuffers(1, array, 0);
		this.bufferId = array[0];
		// Valid GL buffer names are positive, so 0 or less means no buffer was generated.
		if (this.bufferId <= 0) {
			throw new RuntimeException("Error creating virtual buffer object.");
		}
		((Buffer) this.buffer).position(0);
		GLES20.glBindBuffer(this.target, this.bufferId);
		GLES20.glBufferData(this.target, this.count * this.elementSize, this.buffer, this.usage);
		this.contextGeneration = GlState.getContextId();
		// The target is left unbound after upload; callers use bind before drawing.
		GLES20.glBindBuffer(this.target, 0);
	}

	public final void bind() {
		GLES20.glBindBuffer(this.target, this.bufferId);
	}

	public final void rewind() {
		((Buffer) this.buffer).position(0);
	}

	public final void delete() {
		if (this.bufferId != 0 && this.contextGeneration == GlState.getContextId()) {
			GLES20.glDeleteBuffers(1, new int[]{this.bufferId}, 0);
			// Changing contextGeneration makes it differ from the current context id, so a later
			// delete or finalize will not delete this id again.
			--this.contextGeneration;
		}
	}


	@Override
	public final void finalize() {
		try {
			super.finalize();
			if (this.bufferId != 0 && this.contextGeneration == GlState.getContextId()) {
				// The id is handed to GlResources.releaseBuffer rather than deleted here, because
				// finalizers run on a different thread from the GL one.
				GlResources.releaseBuffer(this.bufferId);
			}
		} catch (Throwable t) {
			// Any throwable, including one from super.finalize, is logged and swallowed.
			Log.e("Buffer", "finalize(): " + t.getMessage());
		}
	}
}
