/*
 * Forwards rendering, hit tests, effects and state to a wrapped Scene but keeps its own camera
 * node instead of the target's root. addNode stores the node as that camera, getRootNode returns
 * it, and updateCamera moves it to follow lookAt. Subclasses set target in their constructor, and
 * lookAt must be supplied before updateCamera is called.
 */
package tordania.f.controller;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.shape.HitTest;
import tordania.scene.Camera;
import tordania.light.Light;
import tordania.geometry.Axis;
import tordania.effects.Effect;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.touch.Widget;
import tordania.transform.EulerTransform;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

public class ModelController implements Scene {
    protected float heightOffset = 0.0f;
    protected Scene target;
    protected EulerTransform camera;
    protected PointRotationY lookAt;
    protected float yawOffset = 0.0f;

    @Override
    public final HitTest getView() {
        return target.getView();
    }

    public final void setHeightOffset(float offset) {
        heightOffset = offset;
    }

    @Override
    public final void render(AndroidGL20 gl, Camera camera2, Light light) {
        target.render(gl, camera2, light);
    }

    @Override
    public final void setHitTest(HitTest shape) {
        target.setHitTest(shape);
    }

    @Override
    public final void addEffect(Effect effect) {
        target.addEffect(effect);
    }

    @Override
    public final void addNode(Transform node) {
        // Nothing is forwarded to target here; the cast throws ClassCastException for any
        // Transform that is not an EulerTransform.
        camera = (EulerTransform)node;
    }

    public final void setLookAt(PointRotationY lookAt2) {
        lookAt = lookAt2;
    }

    public void setSensor(Widget widget) {
    }

    @Override
    public final Transform getRootNode() {
        return camera;
    }

    @Override
    public final void reset() {
        target.reset();
    }

    public final void updateCamera() {
        // Y is raised by heightOffset: lookAt at (5, 0, -3) with offset 1.5 puts the camera at (5,
        // 1.5, -3), and a lookAt yaw of 30 with yawOffset 180 gives 210.
        camera.setPosition(lookAt.getPosition(Axis.X), lookAt.getPosition(Axis.Y) + heightOffset, lookAt.getPosition(Axis.Z));
        camera.setRotation(Axis.Y, lookAt.getRotation(Axis.Y) + yawOffset);
    }

    public void onUpdate() {
    }

    public final EulerTransform getCameraNode() {
        return camera;
    }

    @Override
    public final Mesh getState() {
        return target.getState();
    }

    @Override
    public final RenderState getMaterial() {
        return target.getMaterial();
    }
}
