/*
 * Draws a spinning marker plane on the ground that grows in, pulses, moves and fades out. state2
 * picks the mode: 0 pulses between minScale and maxScale, 1 grows in, 2 fades out, and 3 grows at
 * a new position while a copy at the old position shrinks. setPosition and fadeOut switch modes,
 * and render advances spin and scale from the time since its last update, then draws.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.scene.Camera;
import tordania.core.Clock;
import tordania.render.BaseRenderable;
import tordania.graphics.mesh.Plane;
import tordania.light.Light;
import tordania.geometry.Axis;
import tordania.transform.PointRotationY;

public final class PickingCircle extends BaseRenderable
{
    private final float maxScale; //1.05f;
    private final float minScale; //0.95f;
    private final float pulseRate; //0.0001f;
    private final float fadeRate;
    private float scale; //1;
    private boolean growing;
    private long lastTime;
    private final float spinRate; //0.05f;
    private float angle; //0;
    /**
     * Value 4 is set only when a fade ends; no branch in render handles it, so scale stays where
     * it is.
     */
    private byte state2;
    /**
     * Extra scale added when the circle sits near the origin.
     */
    private float offset;
    private PointRotationY transform2;
    
    public PickingCircle(final float width, final float height)
    {
        super(
                new Plane(
                width, height,
                1, 1,
                true, true));
        
        state2 = 0;
        growing = true;
        maxScale = 1.05f;
        minScale = 0.95f;
        pulseRate = 0.0001f;
        fadeRate = 0.005f;
        scale = 1;
        spinRate = 0.05f;
        angle = 0;
        offset = 0;
        transform2 = new PointRotationY(0,0,0,0);
        
        lastTime = Clock.now();
        state.setName("PickingCircle");
    }
    
    public void setPosition(final float x, final float z)
    {
        // Within half a unit of the origin on both axes the circle is drawn 0.65 larger.
        if (Math.abs(x) < 0.5f && Math.abs(z) < 0.5f)
            offset = 0.65f;
        else
            offset = 0;
        
        
        if ( state.isVisible() )
        {
            // keep the old position to shrink it while the new one grows
            scale = 0.2f;
            // The old transform is copied before the move, so transform2 keeps the previous
            // position.
            state2 = 3;
            transform2.copyFrom(transform);
            transform.setPosition(x, 0.18f, z);   
        }
        else
        {
            // A hidden circle grows in from 0.2 instead of moving.
            scale = 0.2f;
            state2 = 1;
            state.setVisible(true);
            transform.setPosition(x, 0.18f, z);
        }
            
        lastTime = Clock.now();
    }
    
    @Override
    public void render(final AndroidGL20 gl, final Camera camera, final Light light)
    {
        if ( state.isVisible() )
        {
            long now = Clock.now();
            long delta = now - lastTime;
            
            // Example: 20 ticks at spinRate 0.05 add 1 degree.
            angle += ((float)delta * spinRate) % 360.0f;
            if ( angle >= 360.0f )
            {
                angle = angle % 360.0f;
            }
            
            transform.setRotation(Axis.Y, angle);
            
            if ( state2 == 0 )
            {
                if ( growing )
                {
                    // With pulseRate 0.0001 one pass from 0.95 to 1.05 takes 1000 ticks.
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
            }
            else if ( state2 == 3 )
            {
                // grow at the new position, shrink the old one
                scale += fadeRate * (float)delta;

                transform2.getValues()[3] = angle;
                if ( transform2.getRawValues()[1] < 2.0f )
                    transform2.setScale(maxScale - scale);
                else
                    transform2.setScale(
                            maxScale - scale + 0.5f + offset );
                
                if ( scale >= maxScale )
                {
                    growing = false;
                    scale = maxScale;
                    state2 = 0;
                }
            }
            else if ( state2 == 1 )
            {
                // growing in
                scale += fadeRate * (float)delta;

                if ( scale >= maxScale )
                {
                    growing = false;
                    scale = maxScale;
                    state2 = 0;
                }                
            }
            else if ( state2 == 2 )
            {
                // fading out
                scale -= fadeRate * (float)delta;
                
                // Clamped at 0 and hidden; growing is set so any later pulse starts upward.
                if ( scale <= 0 )
                {
                    growing = true;
                    scale = 0;
                    state2 = 4;
                    state.setVisible(false);
                }
            }
            
            // At a height of 1 or more, 0.5 is added to the scale.
            if ( transform.getRawValues()[1] < 1.0f )
            {
                transform.setScale(scale + offset );
            }
            else
            {
                transform.setScale(
                        scale + 0.5f + offset );
            }
            
            lastTime = now;
        }
        
        mesh.drawModel(gl, state, transform, camera, light);
        // The shrinking copy is drawn only while mode 3 lasts.
        if ( state2 == 3 )
        {
            // draw the shrinking circle at the old position
            mesh.drawModel(gl, state, transform2, camera, light);
        }
    }
    
    @Override
    public void reset()
    {
        mesh.upload(state);
    }

    public void fadeOut()
    {
        // Shrinking starts from the current scale at fadeRate per tick.
        state2 = 2;
    }

}
