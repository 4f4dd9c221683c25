/*
 * Pairs each keyframe's time with its float frame array at the same index; both are read from
 * serialization.
 */
package tordania.graphics.buffer;

import java.io.Serializable;

public final class KeyframeData implements Serializable {
	private float[][] frames;
	private float[] times;
	
	public final float[] getTimes() {
		return times;
	}
	
	public final float[] getFrame(int index) {
		return frames[index];
	}
}
