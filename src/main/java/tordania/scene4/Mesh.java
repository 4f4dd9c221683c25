/*
 * Holds one model's geometry as CPU arrays mirrored in direct buffers, and draws it with the
 * shader named by a RenderState. When the static enabled flag is set, drawModel uploads GL buffer
 * objects whenever the GL context id changes, then binds them. Otherwise it passes the client-side
 * buffers straight to glVertexAttribPointer and sets the matrix and light uniforms itself. Callers
 * fill the mesh with allocate or setData, create the direct buffers with allocateBuffers, copy
 * data in with flushBuffers, then draw; release frees the GL objects for the current context.
 */
package tordania.scene4;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.CrashReport;
import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.scene.PerspectiveCamera;
import tordania.shader.ShaderProgram;
import tordania.texture2.BitmapCache;
import tordania.texture2.MaterialManager;
import tordania.transform.Transform;

public final class Mesh {

	/**
	 * Positions, read as three floats per vertex.
	 */
	public BufferObject vertices;
	/**
	 * 16-bit indices, stored as char.
	 */
	public IndexBuffer indices;
	public VertexBuffer2 normals;
	public VertexBuffer3 texCoords;
	public VertexBuffer colors;

	//Buffer flags
	public boolean hasNormals = true;
	/**
	 * These flags steer allocateBuffers, upload and flushBuffers, but drawModel follows the
	 * shader's uses flags, so the chosen shader must not ask for a buffer the mesh lacks.
	 */
	public boolean hasTexCoords = true;
	public boolean hasColors = false;
	
	private float[] matrix = new float[16];
	/**
	 * The sense is inverted: false turns GL face culling on, and true turns it off.
	 */
	public boolean cullFace = false;
	public boolean depthTest = true;
	public boolean blend = true;

	/**
	 * The context id the GL buffers and texture were last uploaded for, or -1 before any upload;
	 * it is not a shader program handle.
	 */
	private int programId = -1;

	/**
	 * Static, so it picks the buffer-object path or the client-array path for every mesh at once.
	 */
	public static boolean enabled=true;
	
	public Mesh(){}
	
	private static void unbindBuffers(){
		if (enabled) {
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);	
		}
	}
	
	/**
	 * Makes no GL calls; it replaces the buffer wrappers with empty ones for the current flags.
	 */
	public final void draw(){
		allocate(hasTexCoords,hasNormals,hasColors);
	}
	
	public final void drawModel(AndroidGL20 gl,RenderState renderState,Transform transform,Camera camera,Light light) {
		ShaderProgram program;
		
		// An invisible mesh returns before any upload, so after a context change the upload waits
		// until the mesh is visible.
		if(!renderState.isVisible()){			
			unbindBuffers();
				
			return;
		}
		
		// Si el id de programa de shader está caducado, entonces inicializamos.
		if(programId != GlState.getContextId()) {
			upload(renderState);
		}

		if(!cullFace) GLES20.glEnable(GLES20.GL_CULL_FACE);
		else GLES20.glDisable(GLES20.GL_CULL_FACE);
		
		if(blend) GLES20.glEnable(GLES20.GL_BLEND);
		else GLES20.glDisable(GLES20.GL_BLEND);
		
		if(depthTest) GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		else GLES20.glDisable(GLES20.GL_DEPTH_TEST);	

		// useShader is called only on a change, which avoids switching programs for every mesh.
		if(GameContext.getShaderManager().getCurrentShader()!=renderState.shader) {
			GameContext.getShaderManager().useShader(renderState.shader);
		}
		
		if(enabled) {
			program=GameContext.getShaderManager().getShaderById(renderState.shader);
			program.draw(transform, camera, light);
			
			// With a buffer object bound, the last argument of glVertexAttribPointer is a byte
			// offset, so each bind must come just before its pointer call.
			vertices.bind();
			gl.glVertexAttribPointer(program.getMaterial().positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);		
			GLES20.glEnableVertexAttribArray(program.getMaterial().positionLocation);
			
			// The program's flags decide whether normals, texcoords and colors are used.
			if(program.usesNormals()){
				normals.bind();
				gl.glVertexAttribPointer(program.getMaterial().normalLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
				GLES20.glEnableVertexAttribArray(program.getMaterial().normalLocation);
			}
			if(program.usesTexCoords()){
				texCoords.bind();
				gl.glVertexAttribPointer(program.getMaterial().texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
				GLES20.glEnableVertexAttribArray(program.getMaterial().texCoordLocation);	
				
				// The texture is bound only for shaders that read texture coordinates; for other
				// shaders the material is unbound.
				GameContext.getTextureManager().bindMaterial(renderState.getTexture());
			} else {
				MaterialManager.unbindMaterial();
			}
			
			if(program.usesColors()){
				colors.bind();
				gl.glVertexAttribPointer(program.getMaterial().colorLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
				GLES20.glEnableVertexAttribArray(program.getMaterial().colorLocation);
			}				
			
			// The element count comes from renderState, not from the length of this mesh's index
			// array.
			indices.bind();
			// The indices are read as 16-bit values.
			gl.glDrawElements(renderState.getPrimitiveMode(), renderState.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
			
			// Unbinding returns GL to client-array mode, where later pointer calls pass real
			// buffers rather than offsets.
			unbindBuffers();		
		} else {
			program=GameContext.getShaderManager().getShaderById(renderState.shader);
			program.draw(transform, camera, light);
			
			// GL reads a client buffer from its current position, so each buffer is rewound first.
			vertices.buffer.position(0);
			gl.glVertexAttribPointer(program.getMaterial().positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices.buffer);		
			GLES20.glEnableVertexAttribArray(program.getMaterial().positionLocation);
			
			if(program.usesNormals()){
				normals.buffer.position(0);
				gl.glVertexAttribPointer(program.getMaterial().normalLocation, 3, GLES20.GL_FLOAT, false, 0, normals.buffer);
				GLES20.glEnableVertexAttribArray(program.getMaterial().normalLocation);
			} else {				
				if (program.getMaterial().normalLocation != 0) {
					GLES20.glDisableVertexAttribArray(program.getMaterial().normalLocation);
				}
			}
			
			if(program.usesTexCoords()){
				texCoords.buffer.position(0);
				gl.glVertexAttribPointer(program.getMaterial().texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords.buffer);
				GLES20.glEnableVertexAttribArray(program.getMaterial().texCoordLocation);	
				
				GameContext.getTextureManager().bindMaterial(renderState.getTexture());
			} else {
				MaterialManager.deactivateMaterial(MaterialManager.boundMaterialId);
				if (program.getMaterial().texCoordLocation != 0) {
					GLES20.glDisableVertexAttribArray(program.getMaterial().texCoordLocation);
				}
				
			}
			
			if(program.usesColors()){
				colors.buffer.position(0);
				gl.glVertexAttribPointer(program.getMaterial().colorLocation, 4, GLES20.GL_FLOAT, false, 0, colors.buffer);
				GLES20.glEnableVertexAttribArray(program.getMaterial().colorLocation);
			} else {
				if (program.getMaterial().colorLocation != 0) {
					GLES20.glDisableVertexAttribArray(program.getMaterial().colorLocation);
				}
			}
				
			// A null transform draws in view space, using the view matrix alone.
			if (transform==null) {
				System.arraycopy(camera.getViewMatrix(), 0,matrix, 0, 16);
			} else {
				Matrix.multiplyMM(matrix, 0, camera.getViewMatrix(), 0, transform.getMatrix(), 0);
			}
		
			// The view-model matrix goes into modelViewLocation and the projected matrix into
			// mvpLocation, as ShaderProgram.uploadModelMatrix does.
			GLES20.glUniformMatrix4fv(program.getMaterial().modelViewLocation, 1, false, matrix, 0);		

			Matrix.multiplyMM(matrix, 0, PerspectiveCamera.getPerspectiveMatrix(), 0, matrix,0);
			
			GLES20.glUniformMatrix4fv(program.getMaterial().mvpLocation, 1, false, matrix, 0);		
				
			if(light!=null)
				GLES20.glUniform3f(program.getMaterial().lightLocation, light.getPosition()[0], light.getPosition()[1], light.getPosition()[2]);
			
			indices.setPosition(0);
			gl.glDrawElements(renderState.getPrimitiveMode(), renderState.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, indices.buffer);
			
			unbindBuffers();	
		}
	}
	
	/**
	 * Clears the bitmap cache, then creates the direct buffers. Any exception, such as
	 * VertexBuffer.allocate's error for a zero-length color array, stops the remaining allocations
	 * and is only logged.
	 */
	public final void allocateBuffers(RenderState mdl){
		try {
			BitmapCache.trim();
			
			vertices.allocate();				
			indices.allocate();
 		
			if (hasNormals) 
				normals.allocate();
			
			if (hasTexCoords) 
				texCoords.allocate();			
			
			if (hasColors) 
				colors.allocate();
			
		} 
		catch(Exception e) {
			Log.v("Buffer", "Error allocating buffers at model " + mdl.getName());					
			e.printStackTrace();
		}	
	}
	
	/**
	 * Replaces the position and index wrappers. An optional wrapper is made only when its flag is
	 * true; an old one is kept but flagged off.
	 */
	public final void allocate(boolean tex_coords,boolean vert_normals,boolean vert_colors){
		vertices=new BufferObject();
		indices=new IndexBuffer();
		
		if(vert_normals) normals=new VertexBuffer2();
		if(tex_coords) texCoords=new VertexBuffer3();
		if(vert_colors) colors=new VertexBuffer();
		
		hasNormals = vert_normals;
		hasTexCoords = tex_coords;
		hasColors = vert_colors;
	}
	
	/**
	 * Colors cannot be set here, so hasColors is always false afterward; a null array turns its
	 * own flag off.
	 */
	public final void setData(float[] vert,float[] tex_coords,float[] vert_normals,char[] inds) {	
		vertices = new BufferObject(vert);
		indices = new IndexBuffer(inds);
		
		if(vert_normals!=null) {
			normals = new VertexBuffer2(vert_normals);
			hasNormals = true;
		} else {
			hasNormals = false;
		}
		
		hasColors = false;
		
		if(tex_coords!=null) {
			texCoords = new VertexBuffer3(tex_coords);
			hasTexCoords = true;
		} else {
			hasTexCoords = false;
		}		
	}	
	
	public final void refreshBuffers() {
		flushBuffers();
	}
	
	// --------------------------------------------------------
	// Initializes geometry buffers.
	// --------------------------------------------------------
	public final void upload(RenderState renderState) {
		// Cargamos atributos de posición de vertex y texture coords.

		if(enabled) {
			try {
				vertices.create();				
				indices.upload();
			
				if (hasNormals) 
					normals.upload();
				
				if (hasTexCoords) 
					texCoords.create();
				
				if (hasColors) 
					colors.upload();
				
			} catch(Exception e) {
				Log.v("Buffer", "Error initializing buffer object at model " + renderState.getName());
				CrashReport.logger.logException(e);
				e.printStackTrace();
			}	
		}
					
		try {
			GameContext.getTextureManager().loadMaterial(renderState.getTexture());
		} catch(Exception e) {
			CrashReport.logger.logException(new NullPointerException("Error creating texture " + renderState.getTexture() + " at model " + renderState.getName()));
			CrashReport.logger.logException(new NullPointerException("Error creating texture " + MaterialManager.getMaterialName(renderState.getTexture()) + " at model " + renderState.getName()));
		}
		
		programId = GlState.getContextId();
	}
	
	/**
	 * Needs allocateBuffers first and the data arrays still present. After copying, every buffer
	 * is rewound to 0 so reads start at its first element.
	 */
	public final void flushBuffers() {
		vertices.fillFromData();
		indices.buffer.put(indices.data);
		
		if (hasNormals) 
			normals.buffer.put(normals.data);
		
		if (hasTexCoords) 
			texCoords.fillFromData();
				
		if (hasColors) 
			colors.buffer.put(colors.data);
		
		vertices.rewind();
		indices.setPosition(0);		
		if (hasNormals) 
			normals.rewind();
		
		if (hasTexCoords) 
			texCoords.setPosition(0);
		
		if (hasColors) 
			colors.buffer.position(0);
	}
	
	/**
	 * Works the same as copy: only the CPU arrays are deep-copied, cullFace, depthTest and blend
	 * start at their defaults, and the copy needs its own allocateBuffers, flushBuffers and
	 * upload.
	 */
	@Override
	public final Object clone(){		
		return copy();
	}
	
	/**
	 * Acts only when the buffers belong to the current context. Lowering programId makes a second
	 * release do nothing, and makes the next visible drawModel upload again.
	 */
	public final void release(){
		if(programId==GlState.getContextId()){
			programId--;

			vertices.delete();			
			indices.dispose();
			
			if(normals!=null) normals.delete();
			if(texCoords!=null) texCoords.delete();	
			if(colors!=null) colors.delete();
		}
	}
	
	/**
	 * Drops the CPU arrays; afterward copy and flushBuffers cannot run, and invertFaces returns
	 * early.
	 */
	public final void clearReferences(){
		vertices.data=null;
		indices.data=null;
		
		if(normals!=null) normals.data=null;
		if(texCoords!=null) texCoords.data=null;	
		if(colors!=null) colors.data=null;
	}
	
	/** Turns the faces inside out: reverses each triangle's winding and flips the normals. */
	public final void invertFaces(){
		if(indices.data==null) return;
		// Swapping the last two indices of each full triple turns triangle (0,1,2) into (0,2,1); a
		// trailing partial triple is skipped.
		for(int i=0;i+2<indices.length;i+=3){ char t=indices.data[i+1]; indices.data[i+1]=indices.data[i+2]; indices.data[i+2]=t; }
		if(normals!=null && normals.data!=null) for(int i=0;i<normals.data.length;i++) normals.data[i]=-normals.data[i];
		flushBuffers();
	}
	
	public final int getProgramId() {
		return programId;
	}
	
	public final Mesh copy(){
		Mesh newMesh = new Mesh();
		
		// Copies count elements of each array, while colors use dataLength; programId stays -1, so
		// the copy uploads on its first draw.
		float[] vertices_copy = new float[vertices.count];
		System.arraycopy(vertices.data, 0, vertices_copy, 0, vertices.count);
		newMesh.vertices = new BufferObject(vertices_copy);
		
		char[] indices_copy = new char[indices.length];
		System.arraycopy(indices.data, 0, indices_copy, 0, indices.length);
		newMesh.indices = new IndexBuffer(indices_copy);
		
		if(normals!=null) {
			float[] normals_copy = new float[normals.count];
			System.arraycopy(normals.data, 0, normals_copy, 0, normals.count);
			newMesh.normals = new VertexBuffer2(normals_copy);
			newMesh.hasNormals = true;
		} else {
			newMesh.hasNormals = false;
		}
		
		if(colors!=null) {
			float[] colors_copy = new float[colors.dataLength];
			System.arraycopy(colors.data, 0, colors_copy, 0, colors.dataLength);
			newMesh.colors = new VertexBuffer(colors_copy);
			newMesh.hasColors = true;
		} else {
			newMesh.hasColors = false;
		}
		if(texCoords!=null) {
			float[] texcoords_copy = new float[texCoords.count];
			System.arraycopy(texCoords.data, 0, texcoords_copy, 0, texCoords.count);
			newMesh.texCoords = new VertexBuffer3(texcoords_copy);
			newMesh.hasTexCoords = true;
		} else {
			newMesh.hasTexCoords = false;
		}
		
		return newMesh;
	}
}
