package tordania.scene4;

import android.opengl.GLES20;
import android.util.Log;

import tordania.core.GlResources;
import tordania.core.GlState;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * <p>A vertex buffer object. There's no magic here. Allocate it, fill it and
 * execute {@link #create()} to upload the content. Once created, you just call
 * {@link #bind()} when you need to render it. When you
 * don't need it anymore, just execute {@link #delete()}.
 * 
 * <p>A average usage example is the following:</p>
 * 
 * <pre>
 * float[] data = new float[] {float, float, float ...};
 * 
 * //create and fill the buffer
 * VertexBuffer3 vertexBuffer = new VertexBuffer3(data);
 * vertexBuffer.allocate();
 * vertexBuffer.fillFromData();
 * vertexBuffer.create();
 * 
 * //rendering loop
 * gl.glEnableVertexAttribArray(0);
 * vertexBuffer.bind();
 * </pre>
 */

public final class VertexBuffer3
{
	/**
	 * Starts at -1 so the handle reads as not yet created; create() replaces it with the generated
	 * name.
	 */
	private int handle = -1;
	/**
	 * Records the GL context the buffer was created in. delete() and finalize() free the handle
	 * only while this still matches the current context.
	 */
	private int contextId = -1;
	private int target = GLES20.GL_ARRAY_BUFFER;
	private int usage = GLES20.GL_STATIC_DRAW;
	/**
	 * Bytes per element: each entry is a 4-byte float. For example, 12 elements allocate 48 bytes.
	 */
	private int elementSize = 4;
	
	public int count;
	public FloatBuffer buffer;
	public float[] data;

	/**
	 * Default constructor.
	 */

	public VertexBuffer3()
	{
	}
	
	/**
	 * Vertex buffer constructor. the number passed is the amount of elements
	 * that will be in the buffer.
	 */
	
	public VertexBuffer3(int size)
	{
		this();
		count = size;
	}
	
	/**
	 * Vertex buffer constructor.
	 */
	
	public VertexBuffer3(float[] buffer)
	{
		this();
		data = buffer;
		count = data.length;
	}
	
	/**
	 * Allocates native memory for the buffer.
	 */
	
	public final void allocate()
	{
		// A zero count would give an empty buffer that create() could not upload meaningfully.
		if(count == 0)
		{
			throw new RuntimeException("Cannot allocate zero-sized buffer.");
		}
		
		// A direct buffer in native byte order is required so GL can read the floats without
		// reordering. count * elementSize overflows int only past about 536 million floats.
		buffer = ByteBuffer.allocateDirect(count * elementSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	/**
	 * Sets the current position on this buffer
	 */
	
	public final void setPosition(int i)
	{
		buffer.position(i);
	}
	
	/**
	 * Updates a region in the buffer.
	 */
	
	public final void updateSubData(Buffer subBuffer, int start)
	{
		// Only touches the GPU copy when Mesh.enabled is set. Otherwise the call does
		// nothing.
		if(Mesh.enabled)
		{
			GLES20.glBindBuffer(target, handle);
			// Offsets and lengths are in bytes, so the element index is scaled by elementSize.
			GLES20.glBufferSubData(target, elementSize * start, elementSize * 40, subBuffer);
			GLES20.glBindBuffer(target, 0);
		}
	}
	
	/**
	 * Appends a FloatBuffer to this buffer.
	 */
	
	public final void appendBuffer(FloatBuffer buffer)
	{
		// Writes at the current position and advances it. Overflowing the capacity throws
		// BufferOverflowException.
		this.buffer.put(buffer);
	}
	
	/**
	 * Appends an array to this buffer.
	 */
	
	public final void appendArray(float[] array)
	{
		this.buffer.put(array);
	}
	
	/**
	 * Generates a virtual vertex buffer object. <b>Remember</b> to modify
	 * {@link #count} before calling this method. Buffer data is also needed.
	 */

	public final void create()
	{
		// allocate() and a fill must run first, or there is nothing to upload.
		if (buffer == null)
			throw new RuntimeException("Buffer is null");

		int[] textureHandles = new int[1];

		GLES20.glGenBuffers(1, textureHandles, 0);
		handle = textureHandles[0];

        // Zero is never a valid buffer name, so a non-positive value means generation failed.
        if (handle <= 0)
            throw new RuntimeException("Error creating virtual buffer object.");

		// Rewinds after filling, since put() leaves the position at the end and GL reads from the
		// current position.
		buffer.position(0);
		GLES20.glBindBuffer(target, handle);
		GLES20.glBufferData(target, count * elementSize, buffer, usage);
		contextId = GlState.getContextId();
		// Unbinds so later code does not modify this buffer by accident.
		GLES20.glBindBuffer(target, 0);
	}

	/**
	 * Binds the buffer.
	 */
	
	public final void bind()
	{
		GLES20.glBindBuffer(target, handle);
	}

	/**
	 * Copies values from float[].
	 */

	public final void fillFromData()
	{
		// Requires allocate() first and a non-null data array no longer than count.
		buffer.put(data);
	}

	/**
	 * Deletes the vertex buffer object.
	 */
	
	public final void delete()
	{
		// Names from another (lost) context are not deleted, because they no longer belong to the
		// current one.
		if (handle != 0 && contextId == GlState.getContextId())
		{
			int[] handles = new int[]{handle};
			GLES20.glDeleteBuffers(1, handles, 0);
			// the context id no longer matches, so finalize() will not release it again
			contextId--;
		}
	}
	
	@Override
	public final void finalize()
	{
		try
		{
			super.finalize();

			// Hands the name to GlResources instead of deleting it here, since finalize() runs on
			// the GC thread without a GL context.
			if (handle != 0 && contextId == GlState.getContextId())
				GlResources.releaseBuffer(handle);
		}
		
		catch(Throwable e)
		{
			// Exceptions are logged and swallowed so finalization never propagates an error.
			Log.e("Buffer", "finalize(): " + e.getMessage());
		}
	}
}
