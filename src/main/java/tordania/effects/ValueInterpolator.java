/*
 * Drives a transform's scale in a straight line from a start value to an end value at rate per
 * clock unit, clamped at the end. When the scale equals the end exactly, it either stops, which
 * makes isActive false, or, after enableLoop, swaps the two values and runs back again without
 * end.
 */
package tordania.effects;

import tordania.core.Clock;
import tordania.geometry.Axis;
import tordania.transform.Transform;

public final class ValueInterpolator implements Effect {
    
	private boolean active;
	private long startTime;

	private float startValue;
	private float endValue;

	private float rate;
	private Axis key;

	private boolean increasing;
	private boolean reversible;

	public ValueInterpolator(float no_start, float no_finish, float no_speed) {
		active = true;
		startValue = no_start;
		endValue = no_finish;
		
		reversible=false;
		
		// Equal start and end values count as decreasing; the first apply then clamps straight to
		// the end, and the next one finishes.
		if(startValue<endValue) increasing=true;
		else increasing=false;
		
		rate = no_speed;
		key = null;

		startTime = Clock.now();
	}

	@Override
	public final boolean isActive() {
		return active;
	}

	

	@Override
	public final boolean apply(Transform transform) {
	
		boolean bApply = false;
		
		// Exact float equality works because the clamp writes endValue itself; the end is written
		// on one call and detected on the next.
		if((key!=null && transform.getScale(key)==endValue)||
		   (key==null && transform.getScale(Axis.X)==endValue)) {
			if(!reversible) {
				active=false;
				return bApply;
			} else {
				float temp_value=endValue;
				endValue=startValue;
				startValue=temp_value;

				increasing=!increasing?true:false;
				
				startTime = Clock.now();
			}
		} 		
		
		long current_time = Clock.now();
		long delta = current_time - startTime;

				
		if (increasing) {
			// For start 1, end 2 and rate 0.001, 500 units give 1.5, and from 1000 units on the
			// scale holds at 2.
			float fValue = startValue + ((float) delta * rate);
			if (key == null) {
				if (fValue > endValue) {
					transform.setScale(endValue);
				} else {
					transform.setScale(fValue);
				}
			} else {
				if (fValue > endValue) {
					transform.setScale(key, endValue);
				} else {
					transform.setScale(key, fValue);
				}

			}
		} else {
			
			float fValue = startValue - ((float) delta * rate);
			if (key == null) {
				if (fValue < endValue) {
					transform.setScale(endValue);
				} else {
					transform.setScale(fValue);
				}
			} else {
				if (fValue < endValue) {
					transform.setScale(key, endValue);
				} else {
					transform.setScale(key, fValue);
				}
			}
		}

		bApply = true;

		return bApply;
	}
	
	public final void enableLoop(){
		reversible=true;
	}
}
