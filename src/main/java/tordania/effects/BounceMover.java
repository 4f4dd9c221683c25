/*
 * Spins a transform about one axis at a fixed rate and slides it back and forth along a second
 * axis between two bounds. Both changes scale with the Clock time since the previous apply, and
 * the effect never deactivates.
 */
package tordania.effects;

import tordania.core.Clock;
import tordania.geometry.Axis;
import tordania.transform.Transform;

// BounceMover - bouncing motion effect
//

public final class BounceMover implements Effect
{
	private Axis axis;
	private Axis secondAxis;
	private float limit;
	private float restBound;
	private float speed;
	private float acceleration;
	private long lastTime;

	public BounceMover(final Axis axis, final Axis secondAxis, final float restBound, final float limit)
	{
		super();
		this.axis = axis;
		speed = 0.075f;
		this.secondAxis = secondAxis;
		acceleration = 0.0005f;
		this.restBound = restBound;
		this.limit = limit;
		lastTime = Clock.now();
	}

	@Override
    public final boolean isActive()
	{
	    return true;
	}

	@Override
    public final boolean apply(final Transform settings)
	{
		if(settings == null)
			return false;
	    final long currentTime = Clock.now();
	    // The value is the raw Clock difference with no conversion. With 100 units elapsed, the
	    // rotation grows by 7.5 and the position moves by 0.05.
	    final float elapsedSec = currentTime - lastTime;
	    settings.addRotation(axis, speed * elapsedSec);
	    settings.addPosition(secondAxis, acceleration * elapsedSec);
	    // The sign of acceleration tells which bound is the current target. Reaching it clamps the
	    // position, reverses the sign and swaps limit with restBound, so the next pass heads the
	    // other way; this pairing needs restBound below limit at construction.
	    if(acceleration > 0)
	    {
	    	if(settings.getPosition(secondAxis) >= limit)
	    	{
	    		settings.setPosition(secondAxis, limit);
	    		acceleration *= -1;
	    		float swap = limit;
	    		limit = restBound;
	    		restBound = swap;
	    	}
	    }
	    else
	    {
	    	if(settings.getPosition(secondAxis) <= limit)
	    	{
	    		settings.setPosition(secondAxis, limit);
	    		acceleration *= -1;
	    		float swap = limit;
	    		limit = restBound;
	    		restBound = swap;
	    	}
	    }
	    lastTime = currentTime;
	    return true;
	}
}
