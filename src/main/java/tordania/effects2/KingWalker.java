/*
 * Walks an animated character along a chain of waypoint paths. Nine models, king0 to king8, share
 * one texture and act as walk-cycle frames, and PathData supplies the paths and the order they are
 * walked in. Each render moves the transform along each axis toward the current target point and
 * hands over to the next point or path when an axis passes its target. It then advances the walk
 * frame by distance covered and draws the current model with the shared transform.
 * computeDirection keeps direction, distance and heading in step with pointIndex after every
 * change of target.
 */
package tordania.effects2;

import android.util.FloatMath;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.shape.HitTest;
import tordania.scene.Camera;
import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.render.BaseRenderable;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.effects.Effect;
import tordania.light.Light;
import tordania.model.ModelLoader;
import tordania.texture.EtcTexture;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

public final class KingWalker implements Scene
{
    /**
     * Starts at 0, but advancing cycles it through 1 to lastIndex, so frame 0 is shown only before
     * the first step.
     */
    private int frameIndex = 0;
    private float frameDuration = 0.1f;
    private int lastIndex = 8;
    private Transform transform;
    private BaseRenderable[] frames;
    /**
     * Accumulates distance moved (delta times speed), not time, so the walk cycle keeps pace with
     * movement.
     */
    private float elapsed = 0;
    private long lastTime = 0;
    private float speed = 0.0012f;
    private long delta = 0;
    private int pathIndex = 0;
    private int pointIndex = 1;
    private float[][] currentPath;
    private float[][][] paths;
    private int[] order;
    /**
     * Per-axis sign toward the target, later scaled so the x and z parts form a unit horizontal
     * step.
     */
    private float[] direction = new float[3];
    private float[] distance = new float[3];
    private int state = 0;

    public KingWalker()
    {
        transform = new PointRotationY(0, 0, 0, 0);
        new ModelLoader();
        frames = new BaseRenderable[9];
        frames[0] =
                ModelLoader.loadDrawable("king" + 0, false);
        // Only frame 0 loads the texture; the loop gives its id to frames 1 to 8.
        frames[0].getMaterial().loadTexture(
                new EtcTexture("king0", false, 9));
        frames[0].getState().clearReferences();
        frames[0].getState().blend = false;
        for(int i = 1; i < frames.length; i++)
        {
            frames[i] =
                    ModelLoader.loadDrawable("king" + i, false);
            frames[i].getMaterial().setTexture(
                    frames[0].getMaterial().getTexture());
            frames[i].getState().clearReferences();
            frames[i].getState().blend = false;
        }
        
        PathData data = new PathData();
        float[][][] paths = data.getPaths();
        int[] order = data.getOrder();
        this.paths = paths;
        this.order = order;
        // order[0] picks the first path; the walker is placed on its point 0 and heads for point
        // 1.
        currentPath = this.paths[this.order[0]];
        transform.setValues(currentPath[0]);
        pointIndex = 1;
        pathIndex = 0;
        computeDirection();
    }
    
    private void advancePoint()
    {
        // Snaps onto the reached point, removing any overshoot from the last step before the new
        // direction is computed.
        transform.setValues(currentPath[pointIndex]);
        pointIndex++;
        
        if ( pointIndex >= currentPath.length )
        {
            // Index 1, not 0: on every later path point 0 is never a target, so the walker goes
            // straight from the last point of one path to point 1 of the next. After the last
            // order entry it wraps back to order[0].
            pointIndex = 1;
            pathIndex++;
            if ( pathIndex >= order.length )
                pathIndex = 0;
            currentPath = paths[order[pathIndex]];
        }
        computeDirection();
    }
    
    private void computeDirection()
    {
        for(int i = 0; i < 3; i++)
        {
            // distance[i] ends up as the absolute gap, since the square root of a square drops the
            // sign.
            if ( transform.getRawValues()[i] != currentPath[pointIndex][i] )
            {
                if ( transform.getRawValues()[i] > currentPath[pointIndex][i] )
                    direction[i] = -1;
                else
                    direction[i] = 1;
                distance[i] = FloatMath.sqrt(
                                ((transform.getRawValues()[i] -
                                currentPath[pointIndex][i]) *
                                (transform.getRawValues()[i] -
                                currentPath[pointIndex][i])));
            }
            else
            {
                direction[i] = 0;
                distance[i] = 0;
            }
        }
        
        // Orient the sprite towards the next point
        float[] point = new float[3];
        for(int i = 0; i < 3; i++)
        {
            // The offset points from the target back to the current position.
            point[i] = transform.getRawValues()[i] -
                       currentPath[pointIndex][i];
        }
        
        // Angle between the offset and the z axis, in degrees
        float A1 = (float)Math.acos(point[2] / FloatMath.sqrt(
                (point[0] * point[0]) +
                (point[1] * point[1]) +
                (point[2] * point[2])
        )) * 57.29578f;
        
        // Example from (3.75, 0.18, -0.3) toward (10.75, 0.18, -0.5): offset (-7, 0, 0.2),
        // acos(0.2 / 7.003) is about 88.4 degrees, x direction +1 keeps A1 at 88.4, z direction -1
        // makes A2 -180, so rotation slot 3 becomes about -268.4.
        A1 = direction[0] != 0 ? (A1 * direction[0]) : A1;
        float A2 = direction[2] != 0 ? (180 * direction[2]) : 180;
        transform.getValues()[3] = A2 - A1;
        
        // Scale the horizontal direction by its share of the distance
        float dist = FloatMath.sqrt(distance[0] * distance[0] +
                                    distance[2] * distance[2]);
        // In that example dist is about 7.003, so direction becomes about (0.9996, 0, -0.0286) and
        // each step covers the same horizontal distance whatever the heading. The y part is not
        // scaled.
        direction[0] *= distance[0] / dist;
        direction[2] *= distance[2] / dist;
    }

    @Override
    public HitTest getView()
    {
        return null;
    }
    
    public void setState(final int what)
    {
        // Repeating the current state does nothing. Otherwise states 0 to 3 set a scale, and the
        // texture named king plus the state number is registered and given to all nine frames;
        // other values keep the old scale but still switch texture.
        if ( state != what )
        {
            switch(what)
            {
            case 0:
                transform.setScale(1,1,1);
                break;
            case 1:
                transform.setScale(0.95f, 1.1f, 0.95f);
                break;
            case 2:
                transform.setScale(1, 0.85f, 1);
                break;
            case 3:
                transform.setScale(1.05f, 1,1.05f);
                break;                
            }
            
            int texture = GameContext.getTextureManager().registerMaterial(
                    new EtcTexture(
                            "king" + what, false, 9));
            for(int i = 0; i < frames.length; i++)
                frames[i].getMaterial().setTexture(texture);
            state = what;
        }
    }
    
    @Override
    public void render(final AndroidGL20 gl, final Camera camera, final Light light)
    {
        // The first call measures from now, so it moves nothing.
        if ( lastTime == 0 ) lastTime = Clock.now();
        delta = Clock.now() - lastTime;
        // Distance to move this call; with speed 0.0012 a gap of 50 ticks gives 0.06 units.
        float target = (delta * speed);

        elapsed += target;

        for(int i = 0; i < 3; i++)
        {
            if ( direction[i] != 0)
            {
                // Axes are handled in order; if an earlier axis triggers advancePoint, later axes
                // in the same call use the new direction and target.
                transform.getValues()[i] += direction[i] * target;
                if ( direction[i] > 0 )
                {
                    // check forwards
                    if ( transform.getRawValues()[i] >= currentPath[pointIndex][i] )
                        advancePoint();
                }
                else if ( direction[i] < 0 )
                {
                    // check backwards
                    if ( transform.getRawValues()[i] <= currentPath[pointIndex][i] )
                        advancePoint();
                }
            }
        }
        
        // With frameDuration 0.1 a new frame shows after about 0.1 units of travel, for example
        // after two renders of 0.06.
        if ( elapsed >= frameDuration )
        {
            elapsed = 0;
            frameIndex++;
            if ( frameIndex > lastIndex )
                frameIndex = 1;
        }
        frames[frameIndex].getState().drawModel(
                gl, frames[frameIndex].getMaterial(), transform, camera, light);
        
        lastTime = Clock.now();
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
        // Replaces the walk transform outright; path movement then drives whatever transform is
        // stored here.
        this.transform = transform;
    }
    
    @Override
    public Transform getRootNode()
    {
        return transform;
    }
    
    @Override
    public void reset()
    {
        // lastIndex is 8, so all nine frames are uploaded.
        for(int i = 0; i <= lastIndex; i++)
            frames[i].getState().upload(frames[i].getMaterial());
        
    }
    
    public void initFrames()
    {
        for(int i = 0; i < frames.length; i++)
            frames[i].getState().clearReferences();
    }

    @Override
    public Mesh getState()
    {
        return frames[frameIndex].getState();
    }

    @Override
    public RenderState getMaterial()
    {
        return frames[frameIndex].getMaterial();
    }

}
