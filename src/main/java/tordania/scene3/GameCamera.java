package tordania.scene3;

import android.opengl.GLU;
import android.util.FloatMath;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Clock;
import tordania.geometry.Axis;
import tordania.geometry.PointF;
import tordania.geometry.Vector3;
import tordania.light.Light;
import tordania.render.BaseRenderable;
import tordania.effects.DampedSway;
import tordania.effects.Effect;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.scene.Camera;
import tordania.scene.PerspectiveCamera;
import tordania.f.controller.BaseModelController;
import tordania.f.controller.ModelController;
import tordania.shape.HitTest;
import tordania.touch.Button2;
import tordania.touch.Crosshair;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

import java.util.ArrayList;

/**
 * Camera that orbits a controlled model, aims two laser beams at the nearest visible target
 * and places the crosshair over it.
 *
 */
public final class GameCamera implements Scene {
	
	/** Limits of the camera motion (to make sure it doesn't fall off the edge). */
	private PointF cameraLimits = new PointF(100f, 100f);
	
	/** Model controller that is animated each update. */
	private BaseModelController baseController;
	
	/** Model controller holding the node the lasers are mounted on. */
	private ModelController modelController;
	
	/** Targeting crosshair. */
	private Crosshair crosshair;
	
	/** Left and right laser beams. */
	private Laser leftLaser,  rightLaser;
	
	/** Ray used to find the target. */
	private tordania.graphics.mesh.Camera meshCamera;
	
	/** Whether need to recalculate measurements. */
	private boolean dirty;
	
	/** Followers for lasers. */
	private CameraFollower leftFollower,  rightFollower;
	
	/** Sideways and forward offsets of the laser mounting points. */
	private float armLength = 4.4f, armHeight = 5.5f;
	
	/** Amount of vertical offset for the laser mounting points. */
	private float armOffset = -1.75f;
	
	/** Button to launch the beam. */
	private Button2 button;
	
	/** Whether update() moves the camera. */
	private boolean cameraEnabled;
	
	/** Index of the current target in renderables, or -1. */
	private int targetIndex = -1;
	private ArrayList renderables;

	/** Position and rotation the camera orbits around. */
	private PointRotationY cameraPosition = 
		new PointRotationY(0f, 0f, 0f, 0f);
	
	/** Offset of the look target from the orbit center. */
	private Vector3 pivotOffset = new Vector3(0f, 17f, 0f);
	
	/** Orbit distance (x) and polar angle in degrees (y). */
	private PointF lookOffset = new PointF(30f, 90f);
	
	/** When was this camera last updated. */
	private long lastTime = 0;
	
	/** 
	 * Creates the lasers and the aiming ray.
	 */
	public GameCamera() {
		leftLaser = new Laser();
		rightLaser = new Laser();
		meshCamera = new tordania.graphics.mesh.Camera();
		dirty = true;
		lastTime = Clock.now();
	}
	
	private void clampCamera() {
		if (cameraPosition.getPosition(Axis.X) > cameraLimits.x) {
			cameraPosition.setPosition(Axis.X, cameraLimits.x);
		}
		if (cameraPosition.getPosition(Axis.X) < -cameraLimits.x) {
			cameraPosition.setPosition(Axis.X, -cameraLimits.x);
		}
		if (cameraPosition.getPosition(Axis.Z) > cameraLimits.y) {
			cameraPosition.setPosition(Axis.Z, cameraLimits.y);
		}
		if (cameraPosition.getPosition(Axis.Z) < -cameraLimits.y) {
			cameraPosition.setPosition(Axis.Z, -cameraLimits.y);
		}
		// Limits both axes to plus or minus the limits, then lets both controllers update from the
		// clamped position.
		this.baseController.updateCamera();
		modelController.setHeightOffset(baseController.getHeight());
		modelController.updateCamera();
	}
	
	@Override
	public final HitTest getView() {
		return hitTest;
	}

	@Override
	public final void render(AndroidGL20 gl, Camera cam, Light light) {
		if (button.isPressed()) {
			leftLaser.flash();
			rightLaser.flash();
			// A sway is added only when the target has no enabled effect, so repeated shots do not
			// stack them.
			if (targetIndex >= 0) {
				BaseRenderable rend = (BaseRenderable)renderables.get(targetIndex);
				if ((rend.getListener() == null) || (!rend.getListener().isActive()))
					((Scene)(renderables.get(targetIndex))).addEffect(new DampedSway());
			}
		}
		// Aiming is recalculated every frame.
		dirty = true;
		if (dirty) {
			// check where the button is aiming
			meshCamera.setDistance(100f);
			tordania.graphics.mesh.Camera cd = meshCamera;
			float mat[] = modelController.getCameraNode().getRawValues();
			cd.setPosition(mat[0],
					mat[1],
					mat[2]
				);
			// The controller's fifth raw value is taken as its heading; the ray is aimed 90
			// degrees from it and raised 5 units.
			cd.setAzimuth(mat[4]+90f);
			cd.getPosition().y += 5f;
			// 100 is the ray length; a distance of 100 or more counts as no target.
			float minDist = 100f;
			for (int i = 0; i < renderables.size(); i++) {
				float dist = ((Scene)renderables.get(i)).getView().intersectRay(meshCamera);
				// Only hits in front of the ray that are inside the view frustum become the
				// target, the nearest winning.
				if ((dist > 0) && (dist < minDist)) {
					if (((Scene)renderables.get(i)).getView().intersectsFrustum(cam.getFrustum())) {
						minDist = dist;
						targetIndex = i;
					}
				}
			}
			if (minDist < 100) {
				crosshair.show();
				meshCamera.setDistance(minDist);
				meshCamera.setOrbitAngle(modelController.getCameraNode().getRotation(Axis.Y)+90f);
			} else {
				crosshair.hide();
				targetIndex = -1;
			}
			
			// adjust beam length
			leftLaser.advance(minDist-armHeight);
			rightLaser.advance(minDist-armHeight);
			
			// adjust beam angle
			if (minDist == 100f) {
				leftFollower.setYaw(0.0f);
				rightFollower.setYaw(0.0f);
			} else {
				float distance = minDist-armHeight;
				// Each beam turns inward by the angle to the target; example: at distance 20,
				// atan(4.4/20*0.75) is about 9.4 degrees.
				float angleRad = (float) Math.atan((armLength/distance)*0.75f);
				
				// Opposite signs make the left and right beams meet in the middle.
				leftFollower.setYaw(angleRad * 57.29578f);
				rightFollower.setYaw(-angleRad * 57.29578f);
			}
			
			// update position of the crosshair
			GLU.gluProject(
					meshCamera.getEye().x + meshCamera.getPosition().x, 
					meshCamera.getEye().y + meshCamera.getPosition().y, 
					meshCamera.getEye().z + meshCamera.getPosition().z, 
					cam.getViewMatrix(), 
					0, Camera.getProjectionMatrix(), 0, PerspectiveCamera.getViewport(), 
					0, crosshair.getPosition().getValues(), 0);
			dirty = false;
		}

		baseController.render(gl, cam, light);
		modelController.render(gl, cam, light);
		leftLaser.render(gl, cam, light);
		rightLaser.render(gl, cam, light);
	}

	@Override public final void setHitTest(HitTest h) { this.hitTest = h; }
	
	public final void update(Camera cam) {
		long elapsedTime = Clock.now();
		// Elapsed time since the last update, in clock units.
		float dT = elapsedTime - lastTime;
		
		baseController.animate(dT);
		modelController.onUpdate();
		
		clampCamera();
		
		if (cameraEnabled) {
			// Spherical orbit: lookOffset.x is the radius, lookOffset.y the polar angle, so 90
			// degrees keeps the eye at target height.
			float sinYaw = FloatMath.sin(cameraPosition.getRotation(Axis.Y) * 0.017453292f);
			float cosYaw = FloatMath.cos(cameraPosition.getRotation(Axis.Y) * 0.017453292f);
			
			float sinPitch = FloatMath.sin(lookOffset.y * 0.017453292f);
			
			cam.target.x = cameraPosition.getPosition(Axis.X);
			cam.target.y = cameraPosition.getPosition(Axis.Y) + pivotOffset.y;
			cam.target.z = cameraPosition.getPosition(Axis.Z);
			cam.eye.x = sinYaw*sinPitch*lookOffset.x + cam.target.x;
			cam.eye.y = cam.target.y + FloatMath.cos(lookOffset.y * 0.017453292f)*lookOffset.x;
			cam.eye.z = cosYaw*sinPitch*lookOffset.x + cam.target.z;
		}
		
		lastTime = elapsedTime;
	}
	
	/** Sets the model controller that is animated each update.
	 * @param controller
	 */
	public final void setBaseController(BaseModelController controller) {
		baseController = controller;
		controller.setLookAt(cameraPosition);
		// clampCamera needs both controllers, so it runs only once both are set.
		if (modelController != null) {
			modelController.setHeightOffset(controller.getHeight());
			clampCamera();
		}
	}
	
	public final void setModelController(ModelController controller) {
		modelController = controller;
		controller.setLookAt(cameraPosition);
		if (baseController != null) {
			modelController.setHeightOffset(baseController.getHeight());
			clampCamera();
		}
	}
	
	/** Sets whether update() moves the camera. */
	public final void setCameraEnabled(boolean enabled) {
		this.cameraEnabled = enabled;
	}
	
	@Deprecated
	@Override
	public final Mesh getState() { return null; }
	
	@Deprecated
	@Override
	public final RenderState getMaterial() { return null; }

	@Deprecated
	@Override
	public final void addEffect(Effect eff) { }

	@Deprecated
	@Override
	public final void addNode(Transform node) { }
	
	@Override
	public final Transform getRootNode() { return cameraPosition; }

	@Override
	public final void reset() {
		leftLaser.reset();
		rightLaser.reset();
		baseController.reset();
		modelController.reset();
	}

	public final BaseModelController getBaseController() {
		return baseController;
	}

	public final ModelController getModelController() {
		return modelController;
	}
	
	public final PointF getLookOffset() {
		return lookOffset;
	}

	/**
	 * Sets the fire button and mounts the lasers on the controller's camera node.
	 * @param b
	 */
	public final void setButton(Button2 b) {
		button = b;
		// Must be called after setModelController, which supplies the node; the lasers sit armLength to
		// each side, armOffset up and armHeight forward.
		leftFollower = new CameraFollower(modelController.getCameraNode(), -armLength, armOffset, armHeight); 
		rightFollower = new CameraFollower(modelController.getCameraNode(), armLength, armOffset, armHeight);
		leftLaser.addEffect(leftFollower);
		rightLaser.addEffect(rightFollower);
	}

	public final void setCrosshair(Crosshair cr) {
		crosshair = cr;
	}

	public final void setRenderables(ArrayList items) {
		renderables = items;
	}
	
	private HitTest hitTest;
}
