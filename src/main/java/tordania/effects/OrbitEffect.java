/*
 * Moves a transform around a circle of radius 5 about a fixed center, in the plane perpendicular
 * to the chosen axis. Each apply advances a degree angle by elapsed clock time times the speed,
 * converts it to radians, and writes two of the transform's first three value slots.
 */
package tordania.effects;

import android.util.FloatMath;

import tordania.core.Clock;
import tordania.geometry.Axis;
import tordania.geometry.Vector3;
import tordania.transform.Transform;

//Class to implement general orbit keys
public final class OrbitEffect implements Effect {	
	private Vector3 center;		
	private Axis axis;
	private boolean active;
	private float radius, angle, speed;
	private long lastTime;
		
	public OrbitEffect(Vector3 pos, Axis key) {
		angle=0;
		active=true;
		center=pos;
		axis=key;		
		radius=5.0f;		
		speed=0.1f;
		
		lastTime=Clock.now();
	}
		
	@Override
	public final boolean isActive() {
		return active;
	}
	
	//Orbit key equation
	@Override
    public final boolean apply(Transform transform) {
		boolean bApply = false;
		
		// A null transform returns false without updating lastTime, so the next call catches up
		// the whole gap.
		if(transform!=null){
			long current_time=Clock.now();
			// With speed 0.1, 100 elapsed clock units turn the orbit by 10 degrees; the angle
			// grows without wrapping.
			angle+=(float)((current_time-lastTime)*speed);
			lastTime=current_time;
			
			float x_pos=radius*FloatMath.cos(angle*0.017453292f); //X orbit
			float y_pos=radius*FloatMath.sin(angle*0.017453292f); //Y orbit
									
			if(axis==Axis.Z) {
				transform.getValues()[0]=center.x+x_pos;
				transform.getValues()[1]=center.y+y_pos;
			} else if (axis==Axis.Y) {
				transform.getValues()[0]=center.x+x_pos;
				transform.getValues()[2]=center.z+y_pos;
			} else if (axis==Axis.X) {
				// For the X axis, slots 1 and 2 are written from center.y and center.z.
				transform.getValues()[1]=center.y+x_pos;
				transform.getValues()[2]=center.z+y_pos;
			}
			
			bApply = true;
		}
		
		return bApply;
    }	
}
