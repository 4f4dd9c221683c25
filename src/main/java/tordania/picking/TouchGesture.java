package tordania.picking;

import tordania.core.Clock;
import tordania.core.GameContext;

import java.util.ArrayList;

/**
 * Turns recent drag deltas into a fling. Only the newest maxSamples (4) samples are kept, oldest
 * dropped first, and a fling consumes them.
 */
public final class TouchGesture {
	private FlingScroller scroller;
	private ArrayList samples; 
	private int maxSamples = 4;
	private int speedLimit = 0;
	
	public TouchGesture() {
		super();
		scroller = new FlingScroller(GameContext.getContext());
		samples = new ArrayList();
	}

	/**
	 * Calculates fling gesture parameters after the user finished the fling
	 * movement. Velocity and distance are calculated using previously saved
	 * samples.
	 * @param startX
	 * @param startY
	 */
	public final void fling(int startX, int startY) {

		/* We must have at least one sample to calculate */
		if(samples.size() == 0)	return;
		
		/* Limit fling speed */
		if(speedLimit == 0)
			speedLimit = Math.max(RenderResources.getDisplaySize()[2], 
					RenderResources.getDisplaySize()[3]) * 2;
			
		/* Sum up all samples to get the average fling distance */
		int totalDx = 0;
		int totalDy = 0;
		for(int index = 0; index < samples.size(); index++) {
			totalDx += ((GameState)samples.get(index)).dx;
			totalDy += ((GameState)samples.get(index)).dy;
		}

		/* Calculate the average time interval between samples */
		float tDelta = (System.currentTimeMillis() - ((GameState)samples.get(0)).time) / samples.size();
		
		/* Average interval is at least 15 ms */
		if(tDelta <= 15.0F)
			tDelta = 15.0F;
		
		/* Average fling distance */
		totalDx /= samples.size();
		totalDy /= samples.size();
		
		/* Calculate velocity */
		int velocityX = Clock.clamp(-speedLimit, speedLimit, (int)(totalDx * 1000.0F / tDelta));
		int velocityY = Clock.clamp(-speedLimit, speedLimit, (int)(totalDy * 1000.0F / tDelta));
		
		/* Reduce velocity for a small number of samples */
		if(samples.size() < maxSamples) {
			velocityX /= maxSamples - samples.size();
			velocityY /= maxSamples - samples.size();
		}
			
		/* Start the deceleration curve */
		samples.clear();
		scroller.fling(startX, startY, velocityX, velocityY);
	}
	
	/**
	 * Advances the fling animation.
	 * @return true while the fling is still running
	 */
	public final boolean isFinished() {
		return scroller.computeScrollOffset();
	}
	
	public final int getCurrX() {
		return scroller.getCurrX();
	}

	public final synchronized void addSample(int dx, int dy) {
		samples.add(new GameState(dx, dy, System.currentTimeMillis()));
		
		/* Limit sample size */
		if(samples.size() > maxSamples) 
			samples.remove(0);
	}
	public final int getCurrY() {
		return scroller.getCurrY();
	}
	
	public final void reset() {
		samples.clear();
		scroller.forceFinished();
	}

}
