/*
 * Holds per-clip keyframe data and clip lengths in parallel arrays indexed by the same clip
 * number; with no setters, the values arrive through serialization.
 */
package tordania.graphics.buffer;

import java.io.Serializable;

public final class Animation implements Serializable {
	private KeyframeData[] keyframes;
	private float[] clipTimes;
	
	public final KeyframeData getKeyframes(int index) {
		return keyframes[index];
	}
	
	public final KeyframeData[] getAllKeyframes() {
		return keyframes;
	}
	
	public final float getClipTime(int index) {
		return clipTimes[index];
	}
}
