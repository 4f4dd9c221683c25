/*
 * Drives a walking robot model from a joystick. Each animate call bobs the model between two
 * heights. While the stick is deflected, it moves the shared lookAt point in the stick's direction
 * relative to the current yaw, tilts the model toward the stick and repositions the model's root
 * node through updateCamera. When the stick is back at rest and released, the tilt is cleared.
 */
package tordania.f.controller;

import android.util.FloatMath;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.scene.Camera;
import tordania.light.Light;
import tordania.model.ModelLoader;
import tordania.geometry.Axis;
import tordania.geometry.RotationOrder;
import tordania.touch.Joystick;
import tordania.touch.Widget;
import tordania.transform.EulerTransform;

public final class WalkingRobotController extends BaseModelController {
    private Joystick sensor;
    private float bobHeight = 2.0f;
    private float baseHeight = 40.0f;
    private boolean moving = false;
    private float bobSpeed = 5.0E-4f;
    private float bobMax = 2.2f;
    private float bobMin = 1.8f;
    private boolean bobRising = true;

    public WalkingRobotController(String meshFile) {
        target = new ModelLoader().loadDrawableNoFlip(meshFile);
        target.getMaterial().loadTextureByName("robot2");
        EulerTransform robotTransform = new EulerTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        robotTransform.order = RotationOrder.YXZ;
        target.addNode(robotTransform);
        target.getRootNode().setScale(0.25f);
        // baseHeight scales with the model: 40 at a Y scale of 0.25 becomes 10, so the starting
        // height is 2 + 10 = 12.
        baseHeight *= target.getRootNode().getScale(Axis.Y);
        heightOffset = bobHeight + baseHeight;
        target.getRootNode().setPosition(Axis.Y, heightOffset);
        yawOffset = 180.0f;
    }

    @Override
    public final void animate(float f) {
        float distance;
        // Bob height moves 0.0005 per unit of f and reverses at 1.8 and 2.2; with f = 16 each call
        // moves 0.008, so going from 2.0 to 2.2 takes 25 calls.
        if (bobRising) {
            bobHeight += bobSpeed * f;
            if (bobHeight >= bobMax) {
                bobHeight = bobMax;
                bobRising = false;
            }
        } else {
            bobHeight -= bobSpeed * f;
            if (bobHeight <= bobMin) {
                bobHeight = bobMin;
                bobRising = true;
            }
        }
        // heightOffset is recomputed on every call but reaches the model only through
        // updateCamera, which runs only while the stick is deflected.
        heightOffset = bobHeight + baseHeight;
        if (this.sensor != null) {
            distance = this.sensor.getDeflection();
            if (distance != 0.0f) {
                float yaw = lookAt.getRotation(Axis.Y);
                // Converts degrees to radians (pi/180).
                float sy = FloatMath.sin(0.017453292f * yaw);
                float cy = FloatMath.cos(0.017453292f * yaw);
                float stepZ = this.sensor.getNormalizedY() * distance * movementScale * f;
                float stepX = distance * this.sensor.getNormalizedX() * movementScale * f;
                target.getRootNode().setRotation(Axis.Z, this.sensor.getNormalizedX() * 10.0f);
                target.getRootNode().setRotation(Axis.X, this.sensor.getNormalizedY() * 10.0f);
                // The stick step is rotated by the current yaw: at yaw 0 (sin 0, cos 1), X changes
                // by -stepX and Z by stepZ.
                lookAt.addPosition(Axis.X, (stepZ * sy) - (stepX * cy));
                lookAt.addPosition(Axis.Z, (stepX * sy) + (stepZ * cy));
                moving = true;
                updateCamera();
            } else if (moving && !this.sensor.isTouched()) {
                moving = false;
                target.getRootNode().setRotation(Axis.X, 0.0f);
                target.getRootNode().setRotation(Axis.Z, 0.0f);
            }
        }
    }

    @Override
    public final void render(AndroidGL20 gl, Camera camera, Light light) {
        target.render(gl, camera, light);
    }

    @Override
    public final void setSensor(Widget widget) {
        sensor = (Joystick) widget;
    }

    @Override
    public final void updateCamera() {
        target.getRootNode().setPosition(lookAt.getPosition(Axis.X), lookAt.getPosition(Axis.Y) + heightOffset, lookAt.getPosition(Axis.Z));
        target.getRootNode().setRotation(Axis.Y, lookAt.getRotation(Axis.Y) + yawOffset);
    }
}
