/*
 * Rotates a transform about a fixed axis by speed times the Clock time since the previous apply. A
 * second axis can turn at its own rate over the same interval.
 */
package tordania.effects;

import tordania.core.Clock;
import tordania.geometry.Axis;
import tordania.transform.Transform;

// LinearMover - linear rotation effect
//

public final class LinearMover implements Effect
{
	/**the axis to which the effect will be applied. */
	private Axis axis;
	/**the effect's speed. */
	private float speed;
	private long lastTime;
	private boolean active = true;
	private Axis secondAxis = null;
	private float secondSpeed;
	
	public LinearMover(final Axis axis, final float speed)
	{
		super();
		this.axis = axis;
		this.speed = speed;
		lastTime = Clock.now();
	}
	
	@Override
    public final boolean isActive()
	{
	    return active;
	}
	
	@Override
    public final boolean apply(final Transform settings)
	{
		if(settings == null)
			return false;
	    final long currentTime = Clock.now();
	    // A speed of 0.1 with 16 elapsed units adds 1.6 to the rotation. An axis other than X, Y
	    // or Z adds nothing, but lastTime still moves forward.
	    final float increment = (currentTime - lastTime) * speed;
	    if(axis == Axis.Z)
	    {
	    	settings.addRotation(Axis.Z, increment);
	    }
	    else if(axis == Axis.Y)
	    {
	    	settings.addRotation(Axis.Y, increment);
	    }
	    else if(axis == Axis.X)
	    {
	    	settings.addRotation(Axis.X, increment);
	    }
	    // The second rotation runs only when secondAxis is non-null, and it uses secondSpeed over
	    // the same elapsed time.
	    if(secondAxis != null)
	    {
	    	final float increment2 = (currentTime - lastTime) * secondSpeed;
	    	if(secondAxis == Axis.Z)
		    {
		    	settings.addRotation(Axis.Z, increment2);
		    }
		    else if(secondAxis == Axis.Y)
		    {
		    	settings.addRotation(Axis.Y, increment2);
		    }
		    else if(secondAxis == Axis.X)
		    {
		    	settings.addRotation(Axis.X, increment2);
		    }
	    }
	    lastTime = currentTime;
	    return true;
	}
}
