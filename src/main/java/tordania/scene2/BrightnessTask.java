package tordania.scene2;

import start.MainActivity;

/**
 * Runnable that plays the lands' ambient sound, at their brightness, through the main activity.
 */
final
class BrightnessTask implements Runnable {
	
	final
	ResourceLands2d lands;
	
	BrightnessTask (ResourceLands2d lands) {
		this.lands = lands;
	}
	
	@Override
	public final
	void run () {
		String soundName = this.lands.soundName;
		MainActivity.activeInstance.playAmbient (this.lands.computeBrightness ());
	}
}
