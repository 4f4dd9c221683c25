package tordania.geometry;

import android.util.Log;

/// This class is a simple way of counting the fps of the game.
//
// Call tick() once per frame in the main game loop; every 50 frames the
// rate is stored in FpsCounter.fps and logged.
public final class FpsCounter {
	public static double fps = 0;
	
	private int frameCount = 0;
	private long lastTime = System.nanoTime();
	
	/**
	 * Call this in the main game loop.
	 */
	public final void tick() {
		frameCount++;
		
		// The rate is measured over 50 frames, so fps is unchanged between those points and stays
		// 0 until the first 50 ticks.
		if (frameCount % 50 == 0) {
			long nowTime = System.nanoTime();
			
			// The nanosecond span is turned into seconds, then milliseconds per frame; 50 frames
			// over 1 second give 20 ms and 50 fps.
			double ms = ( (double)( nowTime - lastTime ) / 1000000000.0);
			ms *= 1000.0;
			ms /= (double) frameCount;
			
			FpsCounter.fps = 1000.0 / ms;
			
			Log.v("FpsCounter", "fps: " + (1000.0 / ms) + ", average ms/frame: " + ms);
			
			frameCount = 0;
			lastTime = nowTime;
		}
	}
}
