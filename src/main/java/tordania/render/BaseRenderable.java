/*
 * A drawable Scene that holds a mesh, its render state, a transform, one optional effect and one
 * optional hit-test shape. render skips drawing when the hit test rejects the camera frustum.
 * Otherwise it applies the effect to the transform and draws the mesh with it. reset re-uploads
 * the mesh using the state.
 */
package tordania.render;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.shape.HitTest;
import tordania.scene.Camera;
import tordania.light.Light;
import tordania.effects.Effect;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.transform.Transform;

public class BaseRenderable implements Scene {
    protected Mesh mesh;
    protected RenderState state;
    protected Transform transform = null;
    protected Effect listener = null;
    protected HitTest environment = null;

    public BaseRenderable() {
        mesh = new Mesh();
        state = new RenderState();
    }

    private BaseRenderable(Mesh mesh2, RenderState material) {
        mesh = mesh2;
        state = material;
    }

    /**
     * Shares the other object's mesh and state rather than copying them; transform, effect and hit
     * test start as null.
     */
    public BaseRenderable(BaseRenderable other) {
        mesh = other.mesh;
        state = other.state;
    }

    @Override
    public final HitTest getView() {
        return environment;
    }

    @Override
    public void render(AndroidGL20 gl, Camera camera, Light light) {
        if (acceptsCamera(camera)) {
            if (listener != null) {
                listener.apply(transform);
            }
            mesh.drawModel(gl, state, transform, camera, light);
        }
    }

    @Override
    public final void setHitTest(HitTest shape) {
        environment = shape;
    }

    @Override
    public final void addEffect(Effect effect) {
        listener = effect;
    }

    @Override
    public void addNode(Transform node) {
        transform = node;
    }

    protected final boolean acceptsCamera(Camera camera) {
        // With no hit test set, every camera is accepted and the object is always drawn.
        return environment != null ? environment.intersectsFrustum(camera.getFrustum()) : true;
    }

    @Override
    public Transform getRootNode() {
        return transform;
    }

    @Override
    public void reset() {
        mesh.upload(state);
    }

    @Override
    public Object clone() {
        // Copies mesh and state through the private constructor; transform, effect and hit test
        // are not carried over.
        return new BaseRenderable(mesh.copy(), state.copy());
    }

    public final Effect getListener() {
        return listener;
    }

    @Override
    public final Mesh getState() {
        return mesh;
    }

    @Override
    public RenderState getMaterial() {
        return state;
    }
}
