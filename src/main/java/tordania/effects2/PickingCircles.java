/*
 * Draws a pulsing marker as two planes, a back and a front, so the caller can draw other geometry
 * between them. render does nothing; the caller uses drawBack, which advances the pulse and draws
 * the back plane, then drawFront, which draws the front plane at the same scale. Both set the GL
 * blend function before drawing, with the source factor taken from blendSource. setPosition, hide
 * and stopAnimation change what both draws show.
 */
package tordania.effects2;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.shape.HitTest;
import tordania.scene.Camera;
import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.effects.Effect;
import tordania.graphics.mesh.Plane;
import tordania.light.Light;
import tordania.geometry.Axis;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

public final class PickingCircles implements Scene
{
    private Plane backCircle;
    private Plane frontCircle;
    private float scale;
    private boolean growing;
    private final float maxScale;
    private final float minScale;
    private final float pulseRate;
    private long lastTime;
    private boolean animating;
    private boolean visible;
    private int blendSource;
    
    public PickingCircles(final float width, final float height)
    {
        // Registers the pickback and pickfront material names and uses the returned ids as the
        // back and front textures.
        this(width, height,
                GameContext.getTextureManager().registerMaterialName("pickback"),
                        GameContext.getTextureManager().registerMaterialName("pickfront"));
    }
    
    public PickingCircles(final float width, final float height, final int back, final int front)
    {
        maxScale = 1.05f;
        minScale = 0.95f;
        pulseRate = 0.00015f;
        scale = 1;
        growing = true;
        animating = true;
        visible = true;
        blendSource = GLES20.GL_SRC_ALPHA;
        
        backCircle = new Plane(
                width, height,
                1, 1,
                true, true);
        frontCircle = new Plane(
                width, height,
                1, 1,
                true, true);
        // Depth testing is off for both planes, so each draws without a depth test.
        backCircle.getState().depthTest = false;
        frontCircle.getState().depthTest = false;
        
        // Both planes receive the same transform object; setPosition later moves only the back
        // plane's root node.
        Transform transform = new PointRotationY(0,0,0,0);
        backCircle.addNode(transform);
        frontCircle.addNode(transform);
        
        RenderState state =  backCircle.getMaterial();
        state.setTexture(back);
        state =  frontCircle.getMaterial();
        state.setTexture(front);
        
        state =  backCircle.getMaterial();
        state.setName("PickingCircle2d back");
        state =  frontCircle.getMaterial();
        state.setName("PickingCircle2d front");
        
        lastTime = Clock.now();
    }
    
    @Override
    public HitTest getView()
    {
        return null;
    }

    public void setPosition(final float x, final float z)
    {
        // Only x and z change; the height stays as set on the transform.
        backCircle.getRootNode().setPosition(Axis.X, x);
        backCircle.getRootNode().setPosition(Axis.Z, z);
        backCircle.getMaterial().setVisible(true);
        frontCircle.getMaterial().setVisible(true);
        visible = true;
    }

    @Override
    public void render(final AndroidGL20 gl, final Camera camera, final Light light)
    {
    }
    
    public void drawBack(final AndroidGL20 gl, final Camera camera, final Light light)
    {
        // Pulse the scale between minScale and maxScale
        if ( animating )
        {        
            long now = Clock.now();
            // delta counts from the last animated drawBack or from construction; lastTime is not
            // advanced while animating is false.
            long delta = now - lastTime;
            if ( growing )
            {
                // With pulseRate 0.00015 one pass from 0.95 to 1.05 takes about 667 ticks.
                scale += pulseRate * (float)delta;
                if ( scale >= maxScale )
                {
                    growing = false;
                    scale = maxScale;
                }
            }
            else
            {
                scale -= pulseRate * (float)delta;
                if ( scale <= minScale )
                {
                    growing = true;
                    scale = minScale;
                }
            }
            lastTime = now;
        }
        // The default factors (SRC_ALPHA, ONE_MINUS_SRC_ALPHA) give standard alpha blending; after
        // useAdditiveBlend the source factor is ONE, so the source colour is added unscaled.
        GLES20.glBlendFunc(blendSource, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
        backCircle.getRootNode().setScale(scale);
        backCircle.render(gl, camera, light);
    }
    
    @Override
    public void reset()
    {
        backCircle.reset();
        frontCircle.reset();
    }
    
    public void setTextureId(final int textureId)
    {
        RenderState state =  frontCircle.getMaterial();
        // Writes the id into each material's shader field, not its texture.
        state.shader = textureId;
        state =  backCircle.getMaterial();
        state.shader = textureId;
    }
    
    public void drawFront(final AndroidGL20 gl, final Camera camera, final Light light)
    {
        GLES20.glBlendFunc(blendSource, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
        // The front plane reuses the scale from the latest drawBack, so drawBack should come first
        // each frame.
        frontCircle.getRootNode().setScale(scale);
        frontCircle.render(gl, camera, light);
    }
    
    @Override
    public void setHitTest(final HitTest shape)
    {
    }

    @Override
    public void addEffect(final Effect shader)
    {
    }
    
    @Override
    public void addNode(final Transform transform)
    {
        backCircle.addNode(transform);
        frontCircle.addNode(transform);
    }
    
    @Override
    public Transform getRootNode()
    {
        return backCircle.getRootNode();
    }
    
    public void stopAnimation()
    {
        animating = false;
        // Pulsing stops at the neutral size 1 from the next draw on.
        scale = 1;
    }
    
    public void hide()
    {
        RenderState state =  backCircle.getMaterial();
        state.setVisible(false);
        state =  frontCircle.getMaterial();
        state.setVisible(false);
        // Tracked here so isVisible needs no material query.
        visible = false;
    }
    
    public boolean isVisible()
    {
        return visible;
    }
    
    public void useAdditiveBlend()
    {
        blendSource = GLES20.GL_ONE;
    }

    @Override
    public Mesh getState()
    {
        // No single mesh or material stands for both planes, so null is returned.
        return null;
    }

    @Override
    public RenderState getMaterial()
    {
        return null;
    }

}
