package tordania.scene3;

import android.util.FloatMath;

import tordania.geometry.Axis;
import tordania.effects.Effect;
import tordania.transform.EulerTransform;
import tordania.transform.Transform;

/**
 * Moves a node so that it follows a target transform at a fixed offset.
 *
 */
public final class CameraFollower implements Effect {
	
	private final float offsetX, offsetY, offsetZ;

	private float jitterAngle;
	
	/** Whether this follower is enabled. */
	private boolean enabled = true;
	
	/**
	 * Target of the follower action.
	 */
	private final EulerTransform target;
	
	public CameraFollower(EulerTransform target, float offsetX, float offsetY, float offsetZ) {
		this.target = target;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
		this.jitterAngle = 0f;
	}
	
	public final void setYaw(float angle) {
		this.jitterAngle = angle;
	}
	
	@Override
	public final boolean isActive() {
		return enabled;
	}

	@Override
	public final boolean apply(Transform tree) {
		float[] m = target.getRawValues();
		// The vertical offset is added directly; the other two offsets turn with the target's yaw.
		float posX = m[0], posY = m[1] + this.offsetY, posZ = m[2];
		float yaw = target.getRotation(Axis.Y);
		
		// sideways offset, perpendicular to the target's yaw
		if (offsetX != 0) {
			// Degrees to radians; the sideways axis is the yaw turned by 90 degrees.
			float cos1b = (FloatMath.cos((yaw+90f) * 0.017453292f));
			posX += FloatMath.sin((90f+yaw) * 0.017453292f) * offsetX;
			posZ += cos1b * offsetX;
		}
		
		// forward offset along the target's yaw
		if (offsetZ != 0) {
			float cos1c = (FloatMath.cos((yaw) * 0.017453292f));
			posX += FloatMath.sin((yaw) * 0.017453292f) * offsetZ;
			posZ += cos1c * offsetZ;
		}
		
		tree.setPosition(posX, posY, posZ);
		// The extra angle lets the beams converge on a target.
		tree.setRotation(Axis.Y, jitterAngle + yaw);
		
		// Returns whether the follower is still active, so a caller can tell when to drop it.
		return enabled;
	}
}
