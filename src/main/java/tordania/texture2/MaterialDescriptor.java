package tordania.texture2;

/** What is needed to build a material again: its name, type, mip levels and alpha. */
final class MaterialDescriptor {
	public final String name;
	public final TextureType type;
	public final int mipLevels;
	public final boolean hasAlpha;

	/**
	 * The short form means zero mip levels and no alpha.
	 */
	public MaterialDescriptor(String name, TextureType type) {
		this(name, type, 0, false);
	}

	public MaterialDescriptor(String name, TextureType type, int mipLevels, boolean hasAlpha) {
		this.name = name;
		this.type = type;
		this.mipLevels = mipLevels;
		this.hasAlpha = hasAlpha;
	}
}
