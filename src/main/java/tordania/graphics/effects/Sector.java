package tordania.graphics.effects;

import app.protocol.variant.VariantValue;

/** Key of one block of the world map: its block coordinates, whether it is loaded, and its cells. */
public final class Sector {
	public int x;
	public int y;
	public boolean loaded;
	public VariantValue[] slots;

	public Sector(int x, int y, boolean loaded) {
		set(x, y, loaded);
	}

	/**
	 * Leaves slots as they are; reset uses -1, -1 and not loaded to mean no block.
	 */
	public void set(int x, int y, boolean loaded) {
		this.x = x;
		this.y = y;
		this.loaded = loaded;
	}

	/** Back to no block. */
	public void reset() {
		set(-1, -1, false);
	}
}
