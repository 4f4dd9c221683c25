/*
 * Tracks a position and an eye point on a horizontal circle of radius distance around the origin.
 * Angles in degrees are converted by multiplying by π/180: 0 gives eye (-distance, 0, 0), and 90
 * gives about (0, 0, distance).
 */
package tordania.graphics.mesh;

import android.util.FloatMath;

import tordania.geometry.Vector3;

public final class Camera 
{
	private float distance = 2000.0f;

	private float[] viewMatrix;
	private Vector3 position;
	private Vector3 eye;	
	
	public Camera()
	{
		viewMatrix = new float[16];
		position = new Vector3(0.0f, 0.0f, 0.0f);
		eye = new Vector3();
	}
	
	public final Vector3 getPosition()
	{
		return position;
	}
	
	public final void setAzimuth(float azimuth)
	{
		eye.x = -FloatMath.cos(azimuth * 0.017453292f) * distance;
		eye.y = 0;
		eye.z = FloatMath.sin(azimuth * 0.017453292f) * distance;
	}

	public final void setPosition(float x, float y, float z)
	{
		this.position.x = x;
		this.position.y = y;
		this.position.z = z;
	}
	
	public final Vector3 getEye()
	{
		return eye;
	}
		
	public final void setOrbitAngle(float angleDegrees)
	{
		eye.x = -FloatMath.cos(angleDegrees * 0.017453292f) * distance;
		eye.y = 0;
		eye.z = FloatMath.sin(angleDegrees * 0.017453292f) * distance;
	}
	
	/**
	 * Takes effect only at the next angle call; the current eye does not move.
	 */
	public final void setDistance(float distance)
	{
		this.distance = distance;
	}
}
