/*
 * Shows a single ring particle emitter drawn with a registered "smoke2d" shader, blending on and
 * depth testing off, under an orbit camera. One-finger drags change azimuth and elevation, with
 * elevation clamped to 13..75 degrees. Two-finger pinches change the camera distance within the
 * min and max size. Elevation is measured from the vertical axis, so the eye sits at (sin az·sin
 * el, cos el, cos az·sin el) × size, with degrees turned into radians by pi/180. Each frame the
 * emitter speed is set to the current camera distance, so zooming changes the particle motion.
 */
package tordania.scene2;

import android.opengl.GLES20;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.CrashReport;
import tordania.core.GameContext;
import tordania.effect.RingEffect;
import tordania.light.DirectionalLight;
import tordania.picking.RenderResources;
import tordania.shader.RippleShader;
import tordania.shader.SmokeParticleShader;
import tordania.transform.PointRotationY;

public final class SmokeScene extends Scene {
    private RingEffect smokeEmitter;
    private RippleShader tapAction;

    public SmokeScene() {
        setShape(7, 3.0f);
        this.size = 30.0f;
        this.scaleFactor *= 1.0f;
        resetMinSize();
        setMaxSize(150.0f);
        // Places the eye at distance 30 from the inherited elevation and azimuth. Example:
        // elevation 60 and azimuth 0 give y = 15, x = 0 and z ≈ 25.98.
        this.position.y = ((float) Math.cos(this.elevation * 0.017453292f)) * this.size;
        this.position.x = (((float) Math.sin(this.azimuth * 0.017453292f)) * ((float) Math.sin(this.elevation * 0.017453292f))) * this.size;
        this.position.z = (((float) Math.cos(this.azimuth * 0.017453292f)) * ((float) Math.sin(this.elevation * 0.017453292f))) * this.size;
        this.camera.eye.set(getPosition());
        this.light = new DirectionalLight();
        this.ready = false;
        GameContext.getShaderManager().registerShader("smoke2d", new SmokeParticleShader());
        // The emitter is built with 100 and sized 100. Depth testing is off, so its particles are
        // not hidden by depth.
        this.smokeEmitter = new RingEffect(100);
        this.smokeEmitter.resetTrigger();
        this.smokeEmitter.getState().blend = true;
        this.smokeEmitter.getMaterial().shader = GameContext.getShaderManager().getShaderId("smoke2d");
        this.smokeEmitter.setShader(GameContext.getShaderManager().getShaderByName("smoke2d"));
        this.smokeEmitter.setSize(100.0f);
        this.smokeEmitter.boost();
        this.smokeEmitter.getState().depthTest = false;
        this.smokeEmitter.getMaterial().loadTextureByName("particle");
        this.smokeEmitter.addNode(new PointRotationY(0.0f, 0.0f, 0.0f, 0.0f));
        addActor(this.smokeEmitter);
        this.ready = true;
    }

    @Override
    public final void onEnter() {
        try {
            updateLoading();
            this.ready = true;
        } catch (Exception e) {
            CrashReport.logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public final void drawFrame(AndroidGL20 androidGL20) {
        super.drawFrame(androidGL20);
        if (this.smokeEmitter != null) {
            this.smokeEmitter.setSpeed(this.size);
        }
        this.light.update(this.camera);
        // Blends with ONE and ONE_MINUS_SRC_ALPHA, premultiplied-alpha style, immediately before
        // the actors draw.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        drawActors(androidGL20);
        endOffscreen();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.ready) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.originX = motionEvent.getX();
                this.originY = motionEvent.getY();
                this.speedZ = 0.0f;
                this.startTime = System.currentTimeMillis();
                this.dragStarted = false;
                // `pinchFailed` is a gesture mode: 1 is a one-finger drag, 2 is a pinch after a
                // second finger lands, and 0 is idle.
                this.pinchFailed = 1;
                break;
            case MotionEvent.ACTION_UP:
                // A tap must be released within 750 ms with accumulated movement under 10% of
                // `getViewport()[3]`.
                if (System.currentTimeMillis() - this.startTime < 750 && this.speedZ < RenderResources.getViewport()[3] * 0.1f && this.tapAction != null) {
                    this.tapAction.resetTime();
                }
                this.startTime = 0;
                this.dragStarted = false;
            // `ACTION_UP` deliberately falls through here, so a full release also returns the
            // gesture mode to idle.
            case MotionEvent.ACTION_POINTER_UP:
                this.pinchFailed = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.pinchFailed == 1) {
                    // A drag starts only after moving more than 2.5% of `getViewport()[3]` on
                    // either axis. The origin is reset at that moment so the threshold distance is
                    // not applied as rotation.
                    if (!this.dragStarted && (Math.abs(this.originX - x) > RenderResources.getViewport()[3] * 0.025f || Math.abs(this.originY - y) > RenderResources.getViewport()[3] * 0.025f)) {
                        this.dragStarted = true;
                        this.originX = x;
                        this.originY = y;
                    }
                    this.speedZ += Math.abs(this.originX - x) + Math.abs(this.originY - y);
                    if (this.dragStarted) {
                        // Vertical movement changes elevation, scaled by `defaultZoom` divided by
                        // 75. It is then clamped to 13..75 degrees so the eye stays between
                        // near-overhead and above the horizon.
                        setElevation(getElevation() + ((this.originY - y) * (this.defaultZoom / 75.0f)));
                        if (getElevation() > 75.0f) {
                            setElevation(75.0f);
                        }
                        if (getElevation() < 13.0f) {
                            setElevation(13.0f);
                        }
                        getPosition().y = FloatMath.cos(getElevation() * 0.017453292f) * getSize();
                        setAzimuth(getAzimuth() + ((this.originX - x) * this.rotationSpeed));
                        getPosition().x = FloatMath.sin(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * getSize();
                        getPosition().z = FloatMath.cos(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * getSize();
                        this.camera.eye.set(getPosition().x, getPosition().y, getPosition().z);
                        this.originX = x;
                        this.originY = y;
                        break;
                    }
                } else if (this.pinchFailed == 2) {
                    // Moving the start time back 2000 ms puts a pinch outside the 750 ms tap
                    // window when the finger lifts.
                    this.startTime -= 2000;
                    float pinchDistance = getPinchDistance(motionEvent);
                    this.speedZ += Math.abs(this.pinchBaseDistance - pinchDistance);
                    // Changes smaller than 0.5% of `getViewport()[3]` are ignored, and the base
                    // distance is kept, so small movements add up until they cross it. Example:
                    // base 400, current 460 and `scaleFactor` 0.1 lower the size by 6, so
                    // spreading the fingers moves the camera closer.
                    if (Math.abs(this.pinchBaseDistance - pinchDistance) > RenderResources.getViewport()[3] * 0.005f) {
                        setSize((this.pinchBaseDistance - pinchDistance) * this.scaleFactor + getSize());
                        if (getSize() > getMaxSize()) {
                            setSize(getMaxSize());
                        }
                        if (getSize() < getMinSize()) {
                            setSize(getMinSize());
                        }
                        getPosition().y = FloatMath.cos(getElevation() * 0.017453292f) * getSize();
                        getPosition().x = FloatMath.sin(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * getSize();
                        getPosition().z = FloatMath.cos(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * getSize();
                        this.camera.eye.set(getPosition().x, getPosition().y, getPosition().z);
                        // The base is re-measured only after a change has been applied, so each
                        // step compares against the last applied distance.
                        this.pinchBaseDistance = getPinchDistance(motionEvent);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger down switches to pinch mode; the base distance is
                // measured here.
                this.pinchFailed = 2;
                this.pinchBaseDistance = getPinchDistance(motionEvent);
                break;
        }
        return true;
    }
}
