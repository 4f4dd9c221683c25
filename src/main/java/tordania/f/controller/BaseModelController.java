/*
 * Wraps a loaded Scene and forwards most Scene calls to it, so subclasses can add movement on top.
 * A subclass constructor must assign target before any forwarding call, and lookAt must be given
 * through setLookAt before updateCamera runs, since neither is checked for null. animate and
 * setSensor are empty hooks that subclasses override.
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
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

public class BaseModelController implements Scene {
    protected Scene target;
    /**
     * Step factor per frame; WalkingRobotController multiplies it into each joystick step, and its
     * negative sign flips the step direction.
     */
    protected float movementScale = -0.017f;
    protected float heightOffset = 0.0f;
    protected PointRotationY lookAt;
    protected float yawOffset = 0.0f;

    @Override
    public final HitTest getView() {
        return target.getView();
    }

    public void animate(float deltaTime) {
    }

    @Override
    public void render(AndroidGL20 gl, Camera camera, Light light) {
        target.render(gl, camera, light);
    }

    @Override
    public final void setHitTest(HitTest shape) {
        target.setHitTest(shape);
    }

    @Override
    public final void addEffect(Effect effect) {
        target.addEffect(effect);
    }

    public final void setLookAt(PointRotationY lookAt2) {
        lookAt = lookAt2;
    }

    @Override
    public final void addNode(Transform node) {
        target.addNode(node);
    }

    public void setSensor(Widget widget) {
    }

    @Override
    public final Transform getRootNode() {
        return target.getRootNode();
    }

    @Override
    public final void reset() {
        target.reset();
    }

    /**
     * Copies lookAt's position straight onto the target's root node and sets its Y rotation to
     * lookAt's yaw plus yawOffset; unlike ModelController, no height offset is added here.
     */
    public void updateCamera() {
        target.getRootNode().setPosition(lookAt.getPosition(Axis.X), lookAt.getPosition(Axis.Y), lookAt.getPosition(Axis.Z));
        target.getRootNode().setRotation(Axis.Y, lookAt.getRotation(Axis.Y) + yawOffset);
    }

    public final float getHeight() {
        return heightOffset;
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
