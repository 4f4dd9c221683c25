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
 * BufferObject bufferObject = new BufferObject(data);
 * bufferObject.allocate();
 * bufferObject.fillFromData();
 * bufferObject.create();
 * 
 * //rendering loop
 * gl.glEnableVertexAttribArray(0);
 * bufferObject.bind();
 * </pre>
 */

public final class BufferObject
{
	private int handle = -1;
	private int contextId = -1;
	private int target = GLES20.GL_ARRAY_BUFFER;
	private int usage = GLES20.GL_STATIC_DRAW;
	/**
	 * Bytes per float element; the byte sizes passed to GL are count * 4.
	 */
	private int elementSize = 4;
	
	public int count;
	public FloatBuffer buffer;
	public float[] data;
	
	/**
	 * Vertex buffer constructor.
	 */
	
	public BufferObject(float[] buffer)
	{
		this();
		this.data = buffer;
		this.count = data.length;
	}
	
	public BufferObject()
	{}
	
	/**
	 * Allocates native memory for the buffer.
	 */
	
	public final void allocate()
	{
		if(count == 0)
		{
			throw new RuntimeException("Cannot allocate zero-sized buffer.");
		}
		
		// Direct native-order memory, so GL reads the floats as written.
		buffer = ByteBuffer.allocateDirect(count * elementSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	/**
	 * Appends an array to this buffer.
	 */
	
	public final void appendArray(float[] array)
	{
		// Advances the position; capacity is fixed at count floats.
		buffer.put(array);
	}
	
	/**
	 * Generates a virtual vertex buffer object. <b>Remember</b> to modify
	 * {@link #count} before calling this method. Buffer data is also needed.
	 */

	public final void create()
	{
		int[] textureHandles;
		
		if(buffer == null)
		{
			throw new RuntimeException("Buffer is null");
		}
	
		textureHandles = new int[1];
		GLES20.glGenBuffers(1, textureHandles, 0);
		handle = textureHandles[0];
		
		// A valid buffer name is always positive, so zero or less means glGenBuffers failed.
		if (handle <= 0)
		{
			throw new RuntimeException("Error creating virtual buffer object. Handle is " + handle);
		}
	
		// The fill leaves the position at the end; GL uploads from the current position.
		buffer.position(0);
		GLES20.glBindBuffer(target, handle);
		GLES20.glBufferData(target, count * elementSize, buffer, usage);
		// Stored so deletion happens only in the same context that owns the name.
		contextId = GlState.getContextId();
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
	 * Rewinds this buffer by setting the current position to zero.
	 */
	
	public final void rewind()
	{
		// Needed before refilling from the start or handing the buffer to GL.
		buffer.position(0);
	}

	/**
	 * Copies values from float[].
	 */

	public final void fillFromData()
	{
		buffer.put(data);
	}

	/**
	 * Deletes the vertex buffer object.
	 */
	
	public final void delete()
	{
		// Skips names from a context other than the current one.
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

			// Defers the release to GlResources because no GL context is current on the finalizer
			// thread.
			if (handle != 0 && contextId == GlState.getContextId())
				GlResources.releaseBuffer(handle);
		}
		
		catch(Throwable e)
		{
			Log.e("Buffer", "finalize(): " + e.getMessage());
		}
	}
}
