package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.graphics.mesh.Plane;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.texture2.MaterialManager;

public final class EnergyWell extends Plane {
	private int frameIndex = 0;
	private byte colorType;
	private int colorIndex = 0;
	// animation
	private long lastFrameTime;
	/**
	 * 80 ms per frame is about 12.5 frames per second.
	 */
	private float frameInterval = 80;// 12 frames / sec = 12 / 1000
	private float neutralDelay = 3500;
	private float redDelay = 2500;
	private byte phase;
	private long phaseStart;
	private boolean forward = true;
	private float frameIntervalCopy;
	// GL context the textures were last refreshed for
	private int lastSeed = -1;
	// textures
	private static int[][] frames;

	public EnergyWell() {
		this((byte) 105);
	}

	public EnergyWell(final byte color) {
		super(1, 1);
		mesh.depthTest = false;
		mesh.blend = true;
		colorType = color;
		// Colour codes start at 105: 105 is neutral, 106 blue and 107 red; other values fall
		// outside the table.
		colorIndex = colorType - 105;
		frameIntervalCopy = frameInterval;
		// loading shared textures
		if (frames == null) {
			// new marks array
			frames = new int[3][];
		}
		if (frames[colorIndex] == null) {
			String fileTo = "energywell";
			if (colorIndex == 0) {
				fileTo += "neutral";
			} else if (colorIndex == 1) {
				fileTo += "blue";
			} else if (colorIndex == 2) {
				fileTo += "red";
			}
			// new index set for this type of mark
			frames[colorIndex] = new int[9];
			String textMark = null;
			for (int i = 0; i < frames[colorIndex].length; i++) {
				textMark = fileTo + (i + 1);
				// requesting shared texture
				frames[colorIndex][i] = GameContext.getTextureManager().registerMaterialName(textMark);
			}
		}
		// animation
		phase = (byte) (Math.random() * 4);
		phaseStart = Clock.now();
	}

	@Override
	public final void render(AndroidGL20 gl, Camera cam, Light pLight) {
		// frustum culling and visibility
		if (!acceptsCamera(cam)) {
			return;
		}
		// regeneration after a GL context loss
		if (lastSeed != GlState.getContextId()) {
			// regenerate lost textures
			for (int i = 0; i < frames[colorIndex].length; i++) {
				GameContext.getTextureManager();
				MaterialManager.getMaterial(frames[colorIndex][i]).getId();
			}
			lastSeed = GlState.getContextId();
		}
		// Calculate frames to advance manually
		// Advance one frame only if enough time has passed
		long time = Clock.now();
		// At most one frame is advanced per draw, however long the gap was.
		if ((time - lastFrameTime) >= frameIntervalCopy) {
			switch (phase) {
				// Bounces through frames 0 to 3 until neutralDelay has passed, then jumps to frame
				// 3 for the switch.
				case 0:// neutral idle loop
					if (forward) {
						frameIndex++;
						if (frameIndex > 3) {
							frameIndex = 2;
							forward = false;
						}
					} else {
						frameIndex--;
						if (frameIndex < 0) {
							frameIndex = 1;
							forward = true;
							// time elapsed for extra loops?
							if (time - phaseStart >= neutralDelay) {
								// forward phase
								phase = 1;
								frameIndex = 3;
							}
						}
					}
					break;
				case 1:// neutral to red switch
					frameIndex++;
					// Frames 4 and 5 are the transition; it ends on frame 5 and starts the red
					// loop timer.
					if (frameIndex >= 5) {
						// forward phase
						phase = 2;
						phaseStart = time;
					}
					break;
				// Bounces through frames 6 to 8 until redDelay has passed, then runs back down
				// through 6 and 5.
				case 2:// red idle loop
					if (forward) {
						frameIndex++;
						if (frameIndex > 8) {
							frameIndex = 7;
							forward = false;
						}
					} else {
						frameIndex--;
						if (frameIndex < 6) {
							frameIndex = 7;
							forward = true;
							// time elapsed for extra loops?
							if (time - phaseStart >= redDelay) {
								// forward phase
								phase = 3;
								frameIndex = 6;
							}
						}
					}
					break;
				case 3:// red to neutral switch
					frameIndex--;
					// Reaching frame 4 resets to frame 0 and restarts the neutral timer.
					if (frameIndex <= 4) {
						// forward phase
						phase = 0;
						frameIndex = 0;
						phaseStart = time;
					}
					break;
			}
			state.setTexture(frames[colorIndex][frameIndex]);
			lastFrameTime = time;
		}
		// final model draw with texture swapped for animation
		mesh.drawModel(gl, state, transform, cam, pLight);
	}

	@Override
	public final void reset() {
		super.reset();
		// unloading shared textures
		for (int i = 0; i < frames[colorIndex].length; i++)
			MaterialManager.restoreMaterial(frames[colorIndex][i]);
	}
}
