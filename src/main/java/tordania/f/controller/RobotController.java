/*
 * Turns drag input into robot steering: horizontal drags rotate the shared lookAt, and vertical
 * drags change the y of a PointF owned by the caller, which stays between 60 and 120.
 */
package tordania.f.controller;

import tordania.model.ModelLoader;
import tordania.geometry.Axis;
import tordania.geometry.PointF;
import tordania.touch.DragPad;
import tordania.touch.Widget;
import tordania.transform.EulerTransform;

public final class RobotController extends ModelController {
    private DragPad robot;
    private PointF speedLimiter;
    private float steerSensitivity = 0.3f;
    private float minAngle = 60.0f;
    private float maxAngle = 120.0f;
    private float speedScale = 0.3f;

    public RobotController(String meshFile) {
        target = new ModelLoader().loadDrawableNoFlip(meshFile);
        target.getMaterial().loadTextureByName("robot2");
        camera = new EulerTransform();
        // The same EulerTransform is kept as this controller's camera and is also handed to the
        // loaded scene.
        target.addNode(camera);
        target.getRootNode().setScale(0.25f);
        yawOffset = 180.0f;
    }

    public final void setSpeedLimiter(PointF limiter) {
        speedLimiter = limiter;
    }

    @Override
    public final void setSensor(Widget widget) {
        robot = (DragPad) widget;
    }

    @Override
    public final void onUpdate() {
        float delta;
        if (robot != null) {
            delta = robot.takeDeltaX();
            if (delta != 0.0f) {
                // With speedScale 0.3, a drag of 10 units adds 3 degrees of yaw.
                lookAt.addRotation(Axis.Y, delta * speedScale);
            }
            delta = robot.takeDeltaY();
            if (delta != 0.0f && speedLimiter != null) {
                // A negative delta raises y: 90 with a delta of -200 gives 150, which the checks
                // below clamp to 120.
                speedLimiter.y -= steerSensitivity * delta;
                if (speedLimiter.y > maxAngle) {
                    speedLimiter.y = maxAngle;
                }
                if (speedLimiter.y < minAngle) {
                    speedLimiter.y = minAngle;
                }
            }
        }
    }
}
