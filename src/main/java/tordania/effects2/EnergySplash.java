package tordania.effects2;

import tordania.core.GameContext;
import tordania.texture2.MaterialManager;
import tordania.effects.TextureCycler;
import tordania.graphics.mesh.Plane;

/** A straightforward implementation of a cyclic color effect for marking
 * tiles or placing around */
public final class EnergySplash extends Plane {
	private float splashSize;
	private byte colorType;
	private int colorIndex = 0;
	// list of marks
	private static int[][] splashTextures;

	/**
	 * Colour codes start at 103; 103 maps to the blue set and 104 to the red set.
	 */
	public EnergySplash() {
		this((byte) 103);
	}

	public EnergySplash(final byte color) {
		super(1, 1);
		splashSize = 65;
		mesh.depthTest = false;
		colorType = color;
		// Any colour other than 103 or 104 gives an index outside the two-entry table and throws.
		colorIndex = colorType - 103;
		// loading shared textures
		if (splashTextures == null) {
			// new splash index matrix
			splashTextures = new int[2][];
		}
		// The texture sets are static and shared, so every splash of one colour reuses the same
		// twelve ids.
		if (splashTextures[colorIndex] == null) {
			// new index set
			splashTextures[colorIndex] = new int[12];
			String baseTo = "energysplash";
			if (colorIndex == 0) {
				baseTo += "blue";
			} else if (colorIndex == 1) {
				baseTo += "red";
			}
			String textMark = null;
			for (int i = 1; i < 13; i++) {
				textMark = baseTo + i;
				// requesting shared texture (core texture library)
				splashTextures[colorIndex][i - 1] = GameContext.getTextureManager()
						.registerMaterialName(textMark);
			}
		}
		// energy mark
		listener = new TextureCycler(splashTextures[colorIndex], splashSize,
				state);
	}

	@Override
	public final void reset() {
		super.reset();
		// unloading shared textures
		for (int i = 0; i < splashTextures[colorIndex].length; i++) {
			// Releases the shared set for every instance of this colour while the static ids stay
			// cached and are not reloaded.
			MaterialManager.restoreMaterial(splashTextures[colorIndex][i]);
		}
	}
}
