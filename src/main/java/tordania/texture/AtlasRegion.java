package tordania.texture;

/** Where one sprite lies in a group texture, in UV and in pixels. */
final class AtlasRegion {
	public float u, v, uScale, vScale;
	/**
	 * Public and unchecked. Nothing here keeps the UV and pixel values consistent with each other.
	 */
	public int pixelX, pixelY, rowHeight;
}
