/*
 * Draws a flipbook animation on one textured plane by swapping the plane's texture-coordinate
 * buffer on a timer. Each loadSequence call builds eight coordinate buffers for one sequence slot
 * from a shared texture atlas. The atlas size comes from bindTexture, so bindTexture should run
 * before the first loadSequence. render steps the frame index within the selected sequence and
 * hands drawing to the plane, and the other Scene calls are forwarded to the plane. frames must
 * hold the selected sequence before render runs.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.shape.HitTest;
import tordania.scene.Camera;
import tordania.core.Clock;
import tordania.core.GlState;
import tordania.render.BaseRenderable;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.scene4.VertexBuffer3;
import tordania.effects.Effect;
import tordania.graphics.mesh.Plane;
import tordania.light.Light;
import tordania.texture2.TextureAtlas;
import tordania.transform.Transform;

public final class AnimatedSprite implements Scene
{
    /**
     * Indexed as frames[sequence][frame]; the outer length is sequenceCount and each loaded row
     * has 8 buffers.
     */
    private VertexBuffer3[][] frames;
    private int width;
    private int height;
    private int frameIndex = 0;
    private float interval = 100;
    private long lastTime = 0;
    private int sequence = 0;
    private BaseRenderable model;
    private TextureAtlas filter;
    private int sequenceCount;

    public AnimatedSprite()
    {
        width = 0;
        height = 0;
        
        model = new Plane(
                0.82500005f,
                0.82500005f,
                1f, 1f,
                false,
                true);
        model.getState().depthTest = false;
        sequenceCount = 3;
    }

    public void bindTexture(final int textureUid)
    {
        RenderState state =  model.getMaterial();
        state.setTexture(textureUid);
        // Atlas size used by the next loadSequence that creates a new atlas; until this runs both
        // are 0.
        width = 1024;
        height = 512;
    }

    @Override
    public void render(final AndroidGL20 gl, final Camera camera, final Light light)
    {
        // A program id that no longer matches the current context means the GL objects must be
        // rebuilt, so reset recreates the plane and every coordinate buffer before drawing.
        if ( model.getState().getProgramId() != GlState.getContextId() )
        {
            reset();
        }
        
        // Update the frame animation
        long delta = Clock.now();
        // Example: with interval 100, lastTime 1000 and now 1100, one frame is advanced; from
        // frame 7 the index reaches 8, equal to the row length, and wraps to 0. A call advances at
        // most one frame, however long the gap.
        if ( (delta - lastTime) >= interval )
        {
            frameIndex++;
            if ( frameIndex >= frames[sequence].length )
                frameIndex = 0;
            lastTime = delta;
        }
        model.getState().texCoords = frames[sequence][frameIndex];
        
        model.render(gl, camera, light);
    }

    @Override
    public void reset()
    {
        model.reset();
        
        // Recreate every frame buffer
        for(int i = 0; i < frames.length; i++)
        {
            for(int j = 0; j < frames[i].length; j++)
                frames[i][j].create();
        }
    }

    @Override
    public void setHitTest(final HitTest shape)
    {
        model.setHitTest(shape);
    }

    @Override
    public void addEffect(final Effect shader)
    {
        model.addEffect(shader);
    }

    @Override
    public HitTest getView()
    {
        return model.getView();
    }
    
    public void loadSequence(final int index)
    {
        if ( frames == null )
        {
            frames = new VertexBuffer3[sequenceCount][];
        }
        
        // The atlas is kept between calls, so later sequences are packed into the same atlas;
        // resetFilter drops it so the next call starts a new one.
        if ( filter == null )
        {
            filter = new TextureAtlas(width, height);
        }
        
        frames[index] = new VertexBuffer3[8];
        // Each frame starts as a copy of the plane's own coordinates, so every buffer has the
        // plane's vertex count.
        int buffSize = model.getState().texCoords.count;
        for(int i = 0; i < 8; i++)
        {
            frames[index][i] = new VertexBuffer3(buffSize);
            frames[index][i].data = new float[buffSize];
            System.arraycopy(
                    model.getState().texCoords.data, 0,
                    frames[index][i].data, 0, buffSize);
            // Each copy is passed to the atlas with a 128 by 128 size and then uploaded; the CPU
            // array is released once the buffer is filled.
            filter.packRegion(frames[index][i].data, 128, 128);
            frames[index][i].allocate();
            frames[index][i].fillFromData();
            frames[index][i].data = null;
        }
        
        // Restarts the frame timer so the new sequence does not skip ahead on the next render.
        lastTime = Clock.now();
    }
    
    public void selectSequence(final int index)
    {
       Mesh mesh = model.getState();
        
        // Shows frame 0 at once and restarts the timer, unlike setSequence, which changes only the
        // index and leaves frameIndex and the timer as they are.
        mesh.texCoords = frames[index][0];
        sequence = index;
        frameIndex = 0;
        lastTime = Clock.now();
    }
    
    public void resetFilter()
    {
        filter = null;
    }

    public void setSequence(final int index)
    {
        sequence = index;
    }

    public int getFrameIndex()
    {
        return frameIndex;
    }

    public int getSequence()
    {
        return sequence;
    }

    @Override
    public Mesh getState()
    {
        return model.getState();
    }

    @Override
    public RenderState getMaterial()
    {
        return model.getMaterial();
    }
    
    @Override
    public void addNode(final Transform transform)
    {
        model.addNode(transform);
    }
    
    @Override
    public Transform getRootNode()
    {
        return model.getRootNode();
    }

}
