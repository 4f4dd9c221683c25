/*
 * Draws a textured mill model that spins steadily about one rotation axis. addNode supplies the
 * transform and builds a sphere of radius 1.5 at its position for frustum culling, so it must run
 * before render. Each visible render turns rotation slot 5 by an amount scaled from elapsed time
 * and draws the model.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.shape.HitTest;
import tordania.shape.Sphere;
import tordania.scene.Camera;
import tordania.core.Clock;
import tordania.render.BaseRenderable;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.effects.Effect;
import tordania.light.Light;
import tordania.model.ModelLoader;
import tordania.geometry.RotationOrder;
import tordania.texture.EtcTexture;
import tordania.transform.EulerTransform;
import tordania.transform.Transform;

public final class MillEffect implements Scene
{
    private Transform transform = null;
    protected HitTest hitTest = null;
    private BaseRenderable model;
    private long lastTime;

    public MillEffect()
    {
        new ModelLoader();
        model = ModelLoader.loadDrawableNoFlip("mill");
        model.getMaterial().loadTexture(
                new EtcTexture("mill", false, 9));
        model.getState().clearReferences();
        model.getState().blend = false;
        lastTime = Clock.now();
    }

    @Override
    public HitTest getView()
    {
        return hitTest;
    }
    
    @Override
    public void render(final AndroidGL20 gl, final Camera camera, final Light light)
    {
        // With no hit test the model is always treated as visible.
        boolean visible = true;
        if ( hitTest != null )
            visible = hitTest.intersectsFrustum(
                    camera.getFrustum());
        if ( visible )
        {
            // lastTime advances only when the model is drawn, so after time off screen the gap can
            // be large; the cap stops a jump, e.g. 2000 ticks gives 40, cut to 10.
            float delta = 0.02f * (Clock.now() - lastTime);
            delta = delta > 10 ? 10 : delta;
            transform.getRawValues()[5] -= delta;
            // Wrapping at -360 keeps the angle from growing without bound.
            if ( transform.getRawValues()[5] <= -360 )
                transform.getRawValues()[5] = 0;
            model.getState().drawModel(gl, model.getMaterial(), transform, camera, light);
            lastTime = Clock.now();
        }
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
        hitTest = new Sphere(transform.getRawValues(), 1.5f);
        this.transform = transform;
        this.transform.setScale(1.5f);
        
        // Other transform types keep their own rotation order.
        if ( this.transform instanceof EulerTransform )
            ((EulerTransform)this.transform).order = RotationOrder.ZYX;
    }
    
    @Override
    public Transform getRootNode()
    {
        return transform;
    }
    
    @Override
    public void reset()
    {
        model.getState().upload(model.getMaterial());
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


}
