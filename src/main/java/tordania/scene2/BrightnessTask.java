package tordania.scene2;

import start.MainActivity;

/**
 * Runnable that pushes the lands' engine delta to the active main activity.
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
		MainActivity.activeInstance.setEngineDelta (this.lands.computeBrightness ());
	}
}
