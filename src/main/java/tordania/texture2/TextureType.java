package tordania.texture2;

/**
 * Available texture types.
 *
 */
public enum TextureType {
	/** Bitmap texture. */
	BitmapTexture(0),
	
	/** Compressed texture. */
	CompressedTexture(1),
	
	/** Masked texture. */
	MaskedTexture(2),
	
	/** Stand-alone bump map. */
	BumpmapTexture(3),
	
	/** Cube map texture. */
	CubemapTexture(4),
	
	/** A texture that represents several textures. */
	GroupTexture(5),
	
	/**
	 * Code 6; not handled separately when materials are rebuilt.
	 */
	MultibitmapTexture(6);
	
	/**
	 * Set from the constructor but never read here.
	 */
	private int code = 0;
	
	private TextureType(int id) {
		this.code = id;
	}

}
