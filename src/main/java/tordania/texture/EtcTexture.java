package tordania.texture;

import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.util.Log;

import tordania.core.GameContext;
import tordania.core.GlResources;
import tordania.core.GlState;
import tordania.texture2.BitmapCache;
import tordania.texture2.Material;
import tordania.texture2.MaterialManager;
import tordania.texture2.TextureType;

import java.io.IOException;
import java.io.InputStream;

/**
 * Texture loaded from ETC1 compressed resources. An optional second ETC1 texture is bound to
 * texture unit 1 and serves as the alpha channel.
 */
public final class EtcTexture implements Material {
	/**
	 * Compressed ETC1 data, so only the RGB channels come from the main resource; alpha comes from
	 * the separate alpha texture.
	 */
	private TextureType textureType = TextureType.CompressedTexture;
	private int textureId = 0;
	private int alphaTextureId = 0;
	/**
	 * Starts at -1 so the first bind or getId uploads the textures; the textures count as valid
	 * only while this equals the current context id.
	 */
	private int frameId = -1;
	private String name;
	private int mipLevels = 0;
	/**
	 * Kept apart from mipLevels because getId overwrites mipLevels with the alpha count before
	 * creating the alpha texture.
	 */
	private int configuredMipLevels;
	private int alphaMipLevels;
	private boolean hasAlpha = false;
	private boolean useMipmaps = true;
	private String alphaName;
	private boolean repeat = false;
	private boolean baseLevelSkipped = false;

	/**
	 * Create a new ETC1 texture with a given name, an alpha texture named [name]alpha
	 * and no mipmaps.
	 * @param name Resource name of the texture
	 */
	public EtcTexture(String name) {
		// Despite the constructor comment, this requests an alpha texture, with no mipmaps for
		// either texture.
		this(name, true, 0);
	}

	/**
	 * Create a new ETC1 texture with a given name and alpha name, both with 12 mipmap levels.
	 * Mipmap levels are loaded from the resources [name]_mip_0, [name]_mip_1, and so on.
	 */
	public EtcTexture(String name, String alphaName) {
		this.name = name;
		this.alphaName = alphaName;
		hasAlpha = true;
		configuredMipLevels = 12;
		alphaMipLevels = 12;
		if (configuredMipLevels > 0) {
			useMipmaps = true;
		} else {
			useMipmaps = false;
		}
	}

	/**
	 * Create a new ETC1 texture with a given name. The alpha texture is named [name]alpha
	 * and has no mipmaps.
	 * Mipmap levels are loaded from the resources [name]_mip_0, [name]_mip_1, and so on.
	 * @param mipLevels Number of mipmap levels, 0 disables mipmapping
	 */
	public EtcTexture(String name, boolean hasAlpha, int mipLevels) {
		this.name = name;
		this.alphaName = name+"alpha";
		this.hasAlpha = hasAlpha;
		this.configuredMipLevels = mipLevels;
		this.alphaMipLevels = 0;

		if (configuredMipLevels > 0) {
			useMipmaps = true;
		} else {
			useMipmaps = false;
		}
	}

	/**
	 * Creates and fills one GL texture from the current useMipmaps and mipLevels fields, so
	 * callers must set both first. Returns 0 if no handle could be generated.
	 */
	private int createTexture(String name) {
		int textureHandles[] = new int[1];
		GLES20.glGenTextures(1, textureHandles, 0);

		if(textureHandles[0] != 0) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandles[0]);

			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, useMipmaps ? GLES20.GL_LINEAR_MIPMAP_NEAREST : GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

			if (repeat) {
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
			} else {
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			}

			if (useMipmaps) {
				// With textureScale above 1, the largest stored level is dropped so that resource
				// _mip_1 is uploaded as GL level 0. For example, 12 levels at scale 2 upload
				// _mip_1.._mip_11 as levels 0..10.
				int skipLevels = (MaterialManager.textureScale > 1 ? 1 : 0);
				// Skipping the base level stacks with the scale skip, so 12 levels with both
				// upload _mip_2.._mip_11 as levels 0..9.
				if (baseLevelSkipped) skipLevels++;

				for (int i = 0; i < (mipLevels-skipLevels); i++) {
					int id = GameContext.getResources().getIdentifier("com.fenix.legacy:drawable/" + name + "_mip_" + (i + skipLevels), null, null);
					loadEtcLevel(id, i);
				}
			} else {
				int id = GameContext.getResources().getIdentifier("com.fenix.legacy:drawable/" + name, null, null);
				loadEtcLevel(id, 0);
			}
		} else {
			Log.v("BitmapTexture", "textureHandle is 0!");
		}

		return textureHandles[0];
	}

	/**
	 * A missing or unreadable resource only prints a stack trace and leaves that level empty; the
	 * texture handle is still returned.
	 */
	private void loadEtcLevel(int id, int targetLevel) {
		InputStream is = null;
		try {
			is = GameContext.getResources().openRawResource(id);
			ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, targetLevel, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, is);
		} catch (Exception e) {
			try {
				throw new Exception("Error loading ETC1 texture. Filename: "+name+", miplevel: "+targetLevel);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Log.e("Material", "Stream not closed");
			}
		}
	}


	@Override
	public final void bind() {
		// Handle EGL context loss
		if (frameId != GlState.getContextId()) getId();

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		if (hasAlpha) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, alphaTextureId);
		}
	}

	@Override
	public final void dispose() {
		repeat = true;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final int getId() {
		// Textures are rebuilt whenever the context id changes, which covers both EGL context loss
		// and a reload that decremented frameId.
		if (frameId == GlState.getContextId()) {
			return textureId;
		} else {
            BitmapCache.trim();

			// The main and alpha textures can differ in mip count, so useMipmaps and mipLevels are
			// reset before each createTexture call.
			if (configuredMipLevels > 0) {
				useMipmaps = true;
				mipLevels = configuredMipLevels;
			} else {
				useMipmaps = false;
			}
			textureId = createTexture(name);
			
			if (hasAlpha) {
				if (alphaMipLevels > 0) {
					useMipmaps = true;
					mipLevels = alphaMipLevels;
				} else {
					useMipmaps = false;
				}
				alphaTextureId = createTexture(alphaName);
			}
			
			// This is set only after both textures exist, so bind does not use half-built state.
			frameId = GlState.getContextId();

			return textureId;
		}
	}

	@Override
	public final void unbind() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		if (hasAlpha) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		}
		
		// Leaves unit 0 active so later texture calls by other code affect unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	}

	public final int getTextureId() {
		return textureId;
	}

	@Override
	public final void finalize() {
		try {
			super.finalize();
			if (textureId != 0) {
				// Texture names belong to the context that created them, so deletion is attempted
				// only if that context is still current.
				if (frameId == GlState.getContextId()) {
					GlResources.deleteTexture(textureId);
				}
			}
			if (alphaTextureId != 0) {
				if (frameId == GlState.getContextId()) {
					GlResources.deleteTexture(alphaTextureId);
				}
			}
		} catch (Throwable t) {
			Log.e("Material", "finalize(): " + t.getMessage());
		}
	}

	public final int getAlphaTextureId() {
		return alphaTextureId;
	}

	public final int getMipCount() {
		return configuredMipLevels;
	}

	public final boolean hasAlpha() {
		return hasAlpha;
	}

	/**
	 * Skip the base mip level
	 */
	public final void skipBaseLevel() {
		baseLevelSkipped = true;
	}

	@Override
	public final TextureType getType() {
		return textureType;
	}

	@Override
	public final void reload() {
		// Delete the textures so that they are recreated on the next use
		if (frameId == GlState.getContextId()) {
			// The alpha id is included only when nonzero, so glDeleteTextures never receives the
			// unused name 0 for it.
			int textures[];
			if (alphaTextureId != 0) {
				textures = new int[]{textureId, alphaTextureId};
			} else {
				textures = new int[]{textureId};
			}
			GLES20.glDeleteTextures(textures.length, textures, 0);
			// Moving frameId off the current context id makes the next bind or getId recreate both
			// textures.
			frameId--;
		}
	}
}
