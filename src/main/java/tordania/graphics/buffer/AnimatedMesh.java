/*
 * Draws a skinned mesh animated by keyframed clips. The constructor loads MeshData into the
 * inherited mesh and stages both serialized buffers. render re-uploads those buffers after a GL
 * context change and advances the frame index from the clock. It then binds the buffers as
 * four-float bone attributes and sends the chosen frame as a uniform array before drawing. When a
 * clip runs out it restarts at frame 1, on a different, randomly chosen clip.
 */
package tordania.graphics.buffer;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.render.BaseRenderable;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.shader.SkinnedMeshShader;

public final class AnimatedMesh extends BaseRenderable
{
	private int textureUnit;
	
	private FloatVertexBuffer vertices;
	private VertexBuffer indices; 
	private Animation animation;
	
	/**
	 * -1 makes the first render upload the buffers, unless GlState reports -1.
	 */
	private int lastContext = -1;
	private int vertexCount;
	
	private float speed = 1.0f;
	
	private long startTime = 0L;
	private int clipIndex = 0;

	private long lastFrameTime = 0L;
	private long segmentStart = 0L;
	
	private float elapsed = 0f;
	private int frameIndex = 0;	
	
	public AnimatedMesh(MeshData data, FloatVertexBuffer vertices,
			VertexBuffer indices, Animation animation) 
	{
		this.vertices = vertices;
		this.indices = indices;
		this.animation = animation;

		mesh.setData(data.getTexCoords(), data.getPositions(), data.getNormals(), data.getIndices());
		mesh.allocateBuffers(state);
		mesh.flushBuffers();
		
		state.setIndexCount(data.getIndices().length);
		vertexCount = data.getVertexCount();
		
		// Each buffer needs count > 0 and its data array, or allocate or fillBuffer throws.
		this.vertices.allocate();
		this.vertices.fillBuffer();
		this.vertices.clearData();
		
		this.indices.allocate();
		this.indices.fillBuffer();
		this.indices.clearData();
		
		startTime = Clock.now(); 
		lastFrameTime = Clock.now();
	}
	
	@Override
	public final void render(AndroidGL20 graphics, Camera camera, Light light) 
 	{		
		if(listener != null) listener.apply(transform);
		
		if(lastContext != GlState.getContextId()) {
			vertices.upload();
			indices.upload();
			lastContext = GlState.getContextId();
		}
		
		long curTime = Clock.now();
		if(segmentStart == 0) segmentStart = curTime; 
		
		// A clock difference of 40 at speed 0.5 adds 0.02.
		elapsed += (curTime - lastFrameTime) / 1000.0f * speed; 
		
		float[] times = animation.getKeyframes(clipIndex).getTimes();
		float time;
		
		// Forward play reads the keyframe time before frameIndex; reverse play reads frameIndex
		// itself, mapping 0 to the last keyframe.
		if(speed > 0) {
			time = times[Clock.clamp(0, 30, frameIndex - 1)];
		} else {
			if(frameIndex == 0) frameIndex = times.length - 1;
			time = times[frameIndex];
		}

		if(elapsed + time > animation.getClipTime(clipIndex)) {
			startTime = curTime;
			segmentStart = curTime;
			lastFrameTime = curTime;
			elapsed = 0;
			frameIndex = 1;
									
			// With two or more clips, the loop rerolls until the index differs from the previous
			// clip.
			if(animation.getAllKeyframes().length > 1) {				
				int clipIndexPrevious = clipIndex; 
				
				do {
					clipIndex = (int) (Math.random() * 100 % animation.getAllKeyframes().length);
				} while(clipIndex == clipIndexPrevious);
			}			
		} else {
			time += elapsed;
			float[] times2 = times;  
			
			// Picks the first keyframe below the last whose time exceeds the current time, or else
			// the last one: with times {0, 0.5, 1}, a time of 0.3 gives 1 and 0.6 gives 2.
			int frame = times2.length - 1;
			for (int i = 0; i < times2.length - 1; ++i)
				if (times2[i] > time) {
					frame = i;
					break;
				}

			lastFrameTime = curTime;
			
			if (frame != frameIndex) {
				segmentStart = curTime;
				elapsed = 0;
			}

			frameIndex = frame;
		}
		
		if(GameContext.getShaderManager().getCurrentShader() != state.shader) GameContext.getShaderManager().useShader(state.shader);
		
		SkinnedMeshShader shader = (SkinnedMeshShader) GameContext.getShaderManager().getShaderById(state.shader);
		
	    // The vertices buffer feeds the bone index attribute and the indices buffer feeds the bone
	    // weight attribute, four floats per vertex, starting at offset 0.
	    vertices.bind();
	    graphics.glVertexAttribPointer(shader.getMaterial().boneIndexLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
	    GLES20.glEnableVertexAttribArray(shader.getMaterial().boneIndexLocation);
	    
	    indices.bind();
	    graphics.glVertexAttribPointer(shader.getMaterial().boneWeightLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
	    GLES20.glEnableVertexAttribArray(shader.getMaterial().boneWeightLocation);
 
	    GLES20.glUniform1fv(shader.getMaterial().bonesLocation, animation.getKeyframes(clipIndex).getFrame(frameIndex).length, animation.getKeyframes(clipIndex).getFrame(frameIndex), 0);

		mesh.drawModel(graphics, state, transform, camera, light);
	}
 	
	@Override
	public final void reset() 
 	{
		vertices.upload();
		indices.upload();
		mesh.upload(state);
		
		// Recording the context here stops render from uploading the same buffers again.
		lastContext = GlState.getContextId();
 	}

	public final int getVertexCount() {
		return vertexCount;
	}
}
