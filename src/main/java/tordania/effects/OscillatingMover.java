/*
 * Slides a transform's X, Y or Z position in one direction and wraps it to the opposite end of a
 * range when it passes a bound. The one-argument constructor moves continuously over -20 to 20 in
 * proportion to elapsed Clock time. The two-argument constructor moves in fixed steps of 0.1 over
 * 0 to 300, taking one step per call once more than 40 units have passed.
 */
package tordania.effects;

import tordania.core.Clock;
import tordania.geometry.Axis;
import tordania.transform.Transform;

// OscillatingMover - moves along an axis and wraps around at a bound
//

public final class OscillatingMover implements Effect
{
	private Axis axis;
	private long lastTime;
	private float speed;
	private boolean active = true;
	private float minValue;
	private float maxValue;
	private boolean pingPong;
	private long pauseMs;
	
	public OscillatingMover(final Axis axis)
	{
		super();
		this.axis = axis;
		speed = 0.00025f;
		minValue = -20;
		maxValue = 20;
		lastTime = Clock.now();
		pingPong = false;
	}
	
	public OscillatingMover(final Axis axis, final byte type)
	{
		super();
		this.axis = axis;
		speed = 0.1f;
		minValue = 0;
		maxValue = 300;
		pauseMs = 40;
		lastTime = Clock.now();
		pingPong = true;		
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
	    float increment = 0;	    
	    if(pingPong)
	    {
	    	// lastTime advances only when a step is taken, so time between calls builds up until
	    	// the pause is exceeded. Calls inside the pause apply an increment of 0 and leave the
	    	// position unchanged.
	    	if(currentTime - lastTime > pauseMs)
	    	{
	    		increment = speed;
	    		lastTime = currentTime;
	    	}
	    }
	    else
	    {
	    	increment = (currentTime - lastTime) * speed;
	    	lastTime = currentTime;
	    }
	    if(axis == Axis.Z)
	    {
	    	float loc = settings.getValues()[2] + increment;	    	
	    	// Positive motion wraps from maxValue to minValue, and negative motion wraps the other
	    	// way. For example, 19.99 plus 0.02 gives 20.01, which becomes -20.
	    	if(increment > 0)
	    	{
		    	if(loc >= maxValue)
		    		loc = minValue;
	    	}
	    	else if(increment < 0)
	    	{
	    		if(loc <= minValue)
	    			loc = maxValue;
	    	}
	    	// Writes straight into the array from getValues(), using indices 0, 1 and 2 for X, Y
	    	// and Z.
	    	settings.getValues()[2] = loc;
	    }
	    else if(axis == Axis.Y)
	    {
	    	float loc = settings.getValues()[1] + increment;	    	
	    	if(increment > 0)
	    	{
		    	if(loc >= maxValue)
		    		loc = minValue;
	    	}
	    	else if(increment < 0)
	    	{
	    		if(loc <= minValue)
	    			loc = maxValue;
	    	}
	    	settings.getValues()[1] = loc;
	    }
	    else if(axis == Axis.X)
	    {
	    	float loc = settings.getValues()[0] + increment;	    	
	    	if(increment > 0)
	    	{
		    	if(loc >= maxValue)
		    		loc = minValue;
	    	}
	    	else if(increment < 0)
	    	{
	    		if(loc <= minValue)
	    			loc = maxValue;
	    	}
	    	settings.getValues()[0] = loc;
	    }
	    return true;
	}
}
