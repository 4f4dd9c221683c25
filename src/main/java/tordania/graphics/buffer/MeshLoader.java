/*
 * Builds an AnimatedMesh from a raw Android resource holding four serialized objects, which must
 * appear in the order read here: MeshData, FloatVertexBuffer, VertexBuffer, Animation. On any read
 * failure the stack trace is printed and the object stream, if it was opened, is closed. Objects
 * not yet read stay null when they are passed to the constructor.
 */
package tordania.graphics.buffer;

import tordania.core.GameContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public final class MeshLoader {
	public final static AnimatedMesh load(String path)
	{	
		path = "com.fenix.legacy:raw/" + path;
    	int id = GameContext.getResources().getIdentifier(path, null, null);
    	InputStream stream = GameContext.getResources().openRawResource(id);
    	    	
    	ObjectInputStream is = null;
    	
    	MeshData data = null;
    	Animation animation = null;
    	
    	FloatVertexBuffer vertexBuffer = null;
    	VertexBuffer indexBuffer = null;
    	
		try {
			is = new ObjectInputStream(stream);
			
			data = (MeshData) is.readObject();
			vertexBuffer = (FloatVertexBuffer) is.readObject();
			indexBuffer = (VertexBuffer) is.readObject();
			animation = (Animation) is.readObject();
		} catch (Exception e) {						
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return new AnimatedMesh(data, vertexBuffer, indexBuffer, animation);
	}
}
