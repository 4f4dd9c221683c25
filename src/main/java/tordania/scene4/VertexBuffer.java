/*
 * Wraps one float array as a native-order direct FloatBuffer and a GL array buffer with
 * static-draw usage. The order is: construct with data, allocate, fill buffer, upload, then bind
 * for each draw. version records the context id at upload, so delete and finalize free only a
 * buffer name from the live context.
 */
package tordania.scene4;

import android.opengl.GLES20;
import android.util.Log;

import tordania.core.GlResources;
import tordania.core.GlState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class VertexBuffer {
	public float[] data;
	public int dataLength;
	public FloatBuffer buffer;
	
	private int id = -1;
	private int version = -1;	
	private int target = GLES20.GL_ARRAY_BUFFER;
	private int usage = GLES20.GL_STATIC_DRAW;
	/**
	 * Four bytes per float, so 100 floats make a 400-byte buffer.
	 */
	private int componentSize = Float.SIZE/8;

	public VertexBuffer(){
		
	}
	
	public VertexBuffer(float[] vertices) {
		this();		
		data=vertices;
		dataLength=data.length;
	}	
	
	public final void allocate(){
		if(dataLength==0)
			throw new RuntimeException("Cannot allocate zero-sized buffer.");
		
		buffer=ByteBuffer.allocateDirect(dataLength*componentSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	public final void upload(){
		if(buffer==null) throw new RuntimeException("Buffer is null");
		
		int[] ids=new int[1];
		GLES20.glGenBuffers(1, ids,0);
		id=ids[0];
				
		// GL never hands out buffer name 0, so 0 means creation failed.
		if (id<=0)
			throw new RuntimeException("Error creating virtual buffer object.");
				
		buffer.position(0);
		GLES20.glBindBuffer(target,id);
		GLES20.glBufferData(target,dataLength*componentSize,buffer,usage);
		
		version=GlState.getContextId();	

		GLES20.glBindBuffer(target,0);
	}
	
	public final void bind(){
		GLES20.glBindBuffer(target, id);
	}
	
	public final void delete(){
		if(id!=0 && version==GlState.getContextId()) {
			GLES20.glDeleteBuffers(1,new int[]{id},0);
			// Lowering version makes a second delete, or finalize, skip this id.
			version--;
		}
	}
	
	@Override
	public final void finalize() {
		try {
			super.finalize();
			// Finalizers run on the collector's thread, so the id is passed to
			// GlResources.releaseBuffer instead of calling GL here.
			if(id!=0 && version==GlState.getContextId()) GlResources.releaseBuffer(id);
		} catch(Throwable t) {
			Log.e("Buffer","finalize(): " + t.getMessage());
		}
	}
}
