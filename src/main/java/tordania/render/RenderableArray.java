/*
 * A fixed-size set of slots, each pairing a child Scene with its own transform, hit-test shape and
 * optional effect. Before a slot is drawn, its transform and shape are pushed onto the child, so
 * one Scene object can be drawn in several slots. render, renderRange and renderFrom differ only
 * in which slots they draw, and render also applies the public listener afterwards. The array has
 * no mesh, state, transform or hit test of its own, and its Scene setters do nothing.
 */
package tordania.render;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.CrashReport;

import tordania.shape.HitTest;
import tordania.scene.Camera;
import tordania.light.Light;
import tordania.effects.Effect;
import tordania.effects.SmokeBurst;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.transform.Transform;

public final class RenderableArray implements Scene {
    private final int capacity;
    public SmokeBurst listener;
    private Scene[] children;
    private HitTest[] environments;
    private Effect[] listeners;
    /**
     * Passed to each child's material as a texture; while it is -1, setChild leaves a new child's
     * texture unchanged.
     */
    private int groupId = -1;
    /**
     * When 0 or more, render applies listener after drawing all slots.
     */
    public int selectedIndex = -1;
    private Transform[] transforms;

    public RenderableArray(int count) {
        capacity = count;
        children = new Scene[count];
        transforms = new Transform[count];
        environments = new HitTest[count];
        listeners = new Effect[count];
    }

    @Override
    public final HitTest getView() {
        return null;
    }

    public final void setGroupId(int groupId2) {
        groupId = groupId2;
        // Applies to children already present even when groupId2 is negative; setChild covers
        // later children only for ids of 0 or more.
        for (int i = 0; i < capacity; i++) {
            if (children[i] != null) {
                children[i].getMaterial().setTexture(groupId2);
            }
        }
    }

    public final void renderRange(int count, AndroidGL20 gl, Camera camera, Light light) {
        // Draws slots 0 to count - 1; a count above capacity throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < count; i++) {
            if (children[i] != null) {
                children[i].addNode(transforms[i]);
                children[i].setHitTest(environments[i]);
                if (listeners[i] != null) {
                    // The effect is attached only for this draw and removed right after, so it
                    // does not carry over when the child is drawn in another slot.
                    children[i].addEffect(listeners[i]);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    children[i].render(gl, camera, light);
                    children[i].addEffect(null);
                    // An effect that reports itself inactive after drawing is dropped from its
                    // slot, so finished effects clear themselves.
                    if (!listeners[i].isActive()) {
                        listeners[i] = null;
                    }
                } else {
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    children[i].render(gl, camera, light);
                }
            }
        }
    }

    public final void setListenerAt(int index, Effect listener2) {
        // There is no bounds check, so index must be below capacity.
        listeners[index] = listener2;
    }

    /**
     * A null child empties the slot, but its transform and shape are still stored.
     */
    public final void setChild(int index, Scene child, Transform transform2, HitTest shape) {
        children[index] = child;
        transforms[index] = transform2;
        environments[index] = shape;
        if (child != null && groupId >= 0) {
            child.getMaterial().setTexture(groupId);
        }
    }

    @Override
    public final void render(AndroidGL20 gl, Camera camera, Light light) {
        for (int i = 0; i < capacity; i++) {
            if (children[i] != null) {
                children[i].addNode(transforms[i]);
                children[i].setHitTest(environments[i]);
                if (listeners[i] != null) {
                    children[i].addEffect(listeners[i]);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    children[i].render(gl, camera, light);
                    children[i].addEffect(null);
                    if (!listeners[i].isActive()) {
                        listeners[i] = null;
                    }
                } else {
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    children[i].render(gl, camera, light);
                }
            }
        }
        // The listener is applied with no transform, once per render call, after every slot has
        // been drawn.
        if (listener != null && selectedIndex >= 0) {
            listener.apply(null);
        }
    }

    @Override
    public final void setHitTest(HitTest shape) {
    }

    @Override
    public final void addEffect(Effect effect) {
    }

    @Override
    public final void addNode(Transform node) {
    }

    public final Scene getChild(int id) {
        return children[id];
    }

    @Override
    public final Transform getRootNode() {
        return null;
    }

    public final void renderFrom(int startIndex, AndroidGL20 gl, Camera camera, Light light) {
        // Draws slots startIndex to capacity - 1; together with renderRange, the slots can be
        // split between two passes.
        for (int i = startIndex; i < capacity; i++) {
            if (children[i] != null) {
                children[i].addNode(transforms[i]);
                children[i].setHitTest(environments[i]);
                if (listeners[i] != null) {
                    children[i].addEffect(listeners[i]);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    children[i].render(gl, camera, light);
                    children[i].addEffect(null);
                    if (!listeners[i].isActive()) {
                        listeners[i] = null;
                    }
                } else {
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    children[i].render(gl, camera, light);
                }
            }
        }
    }

    public final Transform getTransform(int idx) {
        return transforms[idx];
    }

    @Override
    public final void reset() {
    }

    public final int getGroupId() {
        return groupId;
    }

    public final void updateChildren() {
        int i = 0;
        try {
            // The try encloses the whole loop, so an exception from one child is logged and the
            // remaining children are not released.
            while (i < capacity) {
                if (children[i] != null) {
                    children[i].getState().release();
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.logger.logException(e);
        }
    }

    @Override
    public final Mesh getState() {
        return null;
    }

    @Override
    public final RenderState getMaterial() {
        return null;
    }
}
