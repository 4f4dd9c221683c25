/*
 * Follows the same staging path as FloatVertexBuffer: allocate a direct native-order FloatBuffer
 * of count floats, copy data in, drop the array, then upload to a freshly generated GL buffer.
 * Unlike that class, upload keeps whatever target and usage the fields hold, whether set by the
 * constructor or restored by deserialization.
 */
package tordania.graphics.buffer;

import android.opengl.GLES20;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class VertexBuffer implements Serializable 
{
	public float[] data;
	public FloatBuffer buffer;
	public int count;
	
	private int handle;
	private int target;
	private int usage;
	
	private int componentBytes;
	
	public VertexBuffer() 
	{
		handle = -1;
		target = GLES20.GL_ARRAY_BUFFER;
		usage = GLES20.GL_STATIC_DRAW;
		componentBytes = 4;
	}
	
	public final void allocate() 
	{
		if(count == 0)
			throw new RuntimeException("Cannot allocate zero-sized buffer.");
		
		buffer = ByteBuffer.allocateDirect(count * componentBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	public final void upload() 
	{
		if(buffer == null)
			throw new RuntimeException("Buffer is null");
		
		int[] handlers = new int[1];
		GLES20.glGenBuffers(1, handlers, 0);
		handle = handlers[0];
		
		if(handle <= 0)
			throw new RuntimeException("Error creating virtual buffer object. Handle is " + handle);
		
		// Rewinds after fillBuffer has advanced the position, so glBufferData reads from the first
		// float.
		buffer.position(0);
		
		GLES20.glBindBuffer(target, handle);
		GLES20.glBufferData(target, count * componentBytes, buffer, usage);
		GLES20.glBindBuffer(target, 0);
	}
	
 	public final void bind() 
	{ 
 	    GLES20.glBindBuffer(target, handle); 
	}

	public final void fillBuffer() 
	{
	    buffer.put(data);
	}
	
	public final void clearData() 
	{
		data = null;		
	}
}
