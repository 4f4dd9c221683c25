/*
 * Moves a transform along waypoints by stepping its own PointRotationY position toward the current
 * target on each apply, then copying it into the caller's transform. loadPath starts on the first
 * waypoint and computeDirection sets per-axis directions and the Y heading. advance snaps to a
 * reached waypoint and retargets, wrapping to the start. With the one-argument constructor each
 * arrival sets finished, so apply returns false until resume is called.
 */
package tordania.effects;

import android.util.FloatMath;

import tordania.core.Clock;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

// PathFollower - movement along a waypoint path
//

public final class PathFollower implements Effect
{
	/**
	 * Index 3 of its values holds the Y heading in degrees, which computeDirection writes.
	 */
	private Transform position = new PointRotationY(0, 0, 0, 0);
	private float[][] waypoints;
	private float[][][] paths;
	private int[] pathOrder;
	private boolean active = true;
	private int waypointIndex = 1;
	private int pathIndex = 0;
	private long elapsed = 0;
	private long decreaser = 0;
	private float speed = 0.0012f;
	private float[] directions = new float[3];
	private float[] steps = new float[3];
	private boolean looping = false;
	private boolean finished = false;
	
	public PathFollower(final float[][] path)
	{
		super();
		looping = true;
		loadPath(path);
	}
	
	public PathFollower(final float[][] path, final byte type)
	{
		super();
		loadPath(path);
	}
	
	/**
	 * Loads a waypoint path into the effect.
	 * @param waypoints the waypoints of the path.
	 */
	private void loadPath(final float[][] waypoints)
	{
		paths = null;
		pathOrder = null;
		this.waypoints = waypoints;
		position.setValues(this.waypoints[0]);
		if(1 < waypoints.length)
			waypointIndex = 1;
		else
			waypointIndex = 0;
		pathIndex = 0;
		computeDirection();
	}
	
	/**
	 * advances the effect to the next waypoint.
	 */
	private void advance()
	{
		if(looping)
			finished = true;
		position.setValues(waypoints[waypointIndex]);
		waypointIndex++;
		if(waypointIndex >= waypoints.length)
		{
			waypointIndex = 0;
			if(paths != null && pathOrder != null)
			{
				pathIndex++;
				if(pathIndex >= pathOrder.length)
				{
					pathIndex = 0;
				}
				waypoints = paths[pathOrder[pathIndex]];
			}
		}
		computeDirection();
	}
	
	/**
	 * computes step direction for the next waypoint.
	 */
	private void computeDirection()
	{
		for(int i=0;i<3;i++)
		{
			// For each axis, direction is the sign of the gap to the target and steps holds the
			// gap's absolute size.
			if(position.getRawValues()[i] != waypoints[waypointIndex][i])
			{
				if(position.getRawValues()[i] > waypoints[waypointIndex][i])
				{
					directions[i] = -1;
				}
				else
				{
					directions[i] = 1;
				}
				
				steps[i] = FloatMath.sqrt(((position.getRawValues()[i] - waypoints[waypointIndex][i]) 
						* (position.getRawValues()[i] - waypoints[waypointIndex][i])));
			}
			else
			{
				directions[i] = 0;
				steps[i] = 0;
			}
		}		
		/*
		 * Rotate the position so that the heading and trajectory
		 * are the same:
		 */
		float[] sub = new float[3];
		for(int i=0;i<3;i++)
		{
			sub[i] = position.getRawValues()[i] - waypoints[waypointIndex][i];
		}		
		// The heading comes from the angle between the offset and the Z axis. From the origin, a
		// target at (0,0,10) gives 180 degrees, which turns into 0; a target at (10,0,0) gives 90,
		// which stays 90.
		float cosAngleY = sub[2] / (FloatMath.sqrt(((sub[0]*sub[0]) + (sub[1]*sub[1])) + (sub[2] * sub[2])));
		float rotY = (float) Math.acos(cosAngleY);
		rotY = rotY * 57.29578f; // rad to degrees.
		if(directions[0] != 0)
		{
			rotY = rotY * directions[0];
		}
		if(directions[2] != 0)
		{
			rotY = 180 * directions[2] - rotY;
		}
		else
		{
			rotY = 180 - rotY;
		}
		position.getValues()[3] = rotY;
		
		// Scales the X and Z directions by the horizontal distance so the motion in that plane is
		// a straight line at a constant speed. Toward (3,0,4) they become 0.6 and 0.8, while Y
		// keeps a full unit step.
		float swap = FloatMath.sqrt((steps[0] * steps[0]) + (steps[2] * steps[2]));		
		directions[0] *= (steps[0] / swap);
		directions[2] *= steps[2] / swap;
	}
	
	@Override
    public final boolean isActive()
	{
	    return active;
	}
	
	@Override
    public final boolean apply(final Transform settings)
	{
		if(!finished)
		{
			long currentTime = Clock.now();
		    // decreaser holds the time of the previous call. On the first call it is set to now,
		    // so the first step is zero.
		    if(decreaser == 0)
		    {
		    	decreaser = currentTime;
		    }
		    elapsed = currentTime - decreaser;
		    float increment = elapsed * speed;
		    for(int i=0;i<3;i++)
		    {
		    	if(directions[i] != 0)
		    	{
		    		position.getValues()[i] += directions[i] * increment;
		    		if(directions[i] > 0)
		    		{
		    			if(position.getRawValues()[i] >= waypoints[waypointIndex][i])
		    			{
		    				// Arrival on any one moving axis calls advance, which snaps all three
		    				// coordinates onto the waypoint.
		    				advance();
		    			}
		    		}
		    		else if(directions[i] < 0)
		    		{
		    			if(position.getRawValues()[i] <= waypoints[waypointIndex][i])
		    			{
		    				advance();
		    			}
		    		}
		    	}
		    }
		    settings.copyFrom(position);
		    decreaser = currentTime;
		    return true;
		}
		return false;
	}
	
	/**
	 * Tells the effect to resume operating on the next call to {@link #apply(Transform)}.
	 */
	public void resume()
	{
		if(finished)
		{
			finished = false;
			// Restarting the clock here keeps the paused time from turning into one large jump.
			decreaser = Clock.now();
		}
	}
	
	/**
	 * Gets the waypoint index of this effect.
	 * @return the waypoint index.
	 */
	public int getWaypointIndex()
    {
    	return waypointIndex;
    }
}
