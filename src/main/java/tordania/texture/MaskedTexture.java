/*
 * Loads three ETC1 compressed drawables into separate GLES 2.0 textures and binds them together to
 * texture units 0, 1 and 2. getId builds the three in order. Before each one it sets the shared
 * fields useMipmaps, mipLevels and lastName, which createTexture reads. frameId then records the
 * context, so bind reuses the textures until the context changes or reload deletes them.
 */
package tordania.texture;

import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.util.Log;

import tordania.core.GameContext;
import tordania.core.GlResources;
import tordania.core.GlState;
import tordania.texture2.Material;
import tordania.texture2.MaterialManager;
import tordania.texture2.TextureType;

import java.io.IOException;
import java.io.InputStream;

/**
 * A texture composed of three ETC1 compressed files, bound to texture units 0, 1 and 2.
 */
public final class MaskedTexture implements Material {
	private TextureType textureType = TextureType.MaskedTexture;
	/**
	 * GL names of the three textures; getId returns the first as the material id.
	 */
	private int firstTextureId = 0;
	private int secondTextureId = 0;
	private int thirdTextureId = 0;
	/**
	 * Mipmap level counts per texture; 0 means a single level loaded from the plain resource name.
	 */
	private int firstMipLevels = 0;
	private int secondMipLevels = 0;
	private int thirdMipLevels = 0;
	/**
	 * Working value that getId sets before each createTexture call, together with useMipmaps and
	 * lastName; createTexture reads them, so they must be set per texture.
	 */
	private int mipLevels = 0;
	private String firstName;
	private String secondName;
	private String thirdName;
	private int frameId = -1;
	private boolean useMipmaps = false;
	private boolean repeat = false;
	private String lastName;

	/**
	 * Create a new combined ETC1 texture. The first texture has no mipmaps.
	 * Mipmap levels are loaded from the resources [name]_mip_0, [name]_mip_1, and so on.
	 * @param secondMipLevels Number of mipmap levels of the second texture
	 * @param thirdMipLevels Number of mipmap levels of the third texture
	 */
	public MaskedTexture(String textureName, String maskName, String emissionName, int secondMipLevels, int thirdMipLevels) {		
		firstName = textureName;
		secondName = maskName;
		thirdName = emissionName;
		
		// The first texture is loaded without mipmaps, from its plain resource.
		this.firstMipLevels = 0;
		this.secondMipLevels = secondMipLevels;
		this.thirdMipLevels = thirdMipLevels;
	}

	private int createTexture(int resId) {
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
				// When textures are downscaled the largest mip file is skipped: with mipLevels 12
				// and textureScale 2, files _mip_1 to _mip_11 become GL levels 0 to 10.
				int skipLevels = (MaterialManager.textureScale > 1 ? 1 : 0);

				for (int i = 0; i < (mipLevels-skipLevels); i++) {
					// In the mip path resId is not used; files are found by lastName, which getId
					// sets to the texture being built.
					int id = GameContext.getResources().getIdentifier("com.fenix.legacy:drawable/" + lastName + "_mip_" + (i+skipLevels), null, null);
					loadEtcLevel(id, i);
				}
			} else {
				// Single-level path: the plain drawable is loaded as level 0.
				loadEtcLevel(resId, 0);
			}
		} else {
			Log.v("BitmapTexture", "textureHandle is 0!");
		}

		return textureHandles[0];
	}

	private void loadEtcLevel(int id, int targetLevel) {
		InputStream is = null;
		try {
			is = GameContext.getResources().openRawResource(id);
			// Decodes the ETC1 stream and uploads it to the bound texture at targetLevel; a
			// failure leaves that level empty and is only logged.
			ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, targetLevel, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, is);
		} catch (Exception e) {
			Log.v("Material", "Error loading ETC1 texture. Filename: "+firstName);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				// Failing to close the stream is ignored
			}
		}
	}


	@Override
	public final void bind() {
		// Handle EGL context loss
		if (frameId != GlState.getContextId()) getId();  

		// Each unit is selected before its texture is bound, so unit 2 is left active after the
		// last bind.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, firstTextureId);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextureId);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, thirdTextureId);
	}

	public final int getSecondMipLevels() {
		return secondMipLevels;
	}

	@Override
	public final void dispose() {
		repeat = true;
	}

	@Override
	public final String getName() {
		return firstName;
	}

	@Override
	public final int getId() {
		if (frameId == GlState.getContextId()) {
			return firstTextureId;
		} else {
			if (firstMipLevels > 0) {
				useMipmaps = true;
				mipLevels = firstMipLevels;
				lastName = firstName;
			} else useMipmaps = false;
			// createTexture receives the plain drawable id; it is used only when useMipmaps is
			// false.
			firstTextureId = createTexture(GameContext.getResources().getIdentifier("com.fenix.legacy:drawable/" + firstName, null, null));

			if (secondMipLevels > 0) {
				useMipmaps = true;
				mipLevels = secondMipLevels;
				lastName = secondName;
			} else useMipmaps = false;
			secondTextureId = createTexture(GameContext.getResources().getIdentifier("com.fenix.legacy:drawable/" + secondName, null, null));

			if (thirdMipLevels > 0) {
				useMipmaps = true;
				mipLevels = thirdMipLevels;
				lastName = thirdName;
			} else useMipmaps = false;
			thirdTextureId = createTexture(GameContext.getResources().getIdentifier("com.fenix.legacy:drawable/" + thirdName, null, null));

			System.gc();
			// Set after all three uploads so bind treats the whole set as current.
			frameId = GlState.getContextId();
			return firstTextureId;
		}
	}

	@Override
	public final void unbind() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		// Restores unit 0 as the active texture unit after clearing all three.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	}

	@Override
	public final void finalize() {
		try {
			super.finalize();
			// Deletes only when the textures belong to the current context, since names from a
			// lost context are no longer valid there.
			if (frameId == GlState.getContextId()) {
				if (firstTextureId != 0) {
					GlResources.deleteTexture(firstTextureId);
				}
				if (secondTextureId != 0) {
					GlResources.deleteTexture(secondTextureId);
				}
				if (thirdTextureId != 0) {
					GlResources.deleteTexture(thirdTextureId);
				}
			}
		} catch (Throwable t) {
			Log.e("Material", "finalize(): " + t.getMessage());
		}
	}

	@Override
	public final TextureType getType() {
		return textureType;
	}

	@Override
	public final void reload() {
		// Delete the textures so that they are recreated on the next use
		if (frameId == GlState.getContextId()) {
			// All three are deleted in one call, and frameId is offset so the next bind rebuilds
			// them.
			GLES20.glDeleteTextures(3, new int[] {firstTextureId, secondTextureId, thirdTextureId}, 0); 
			frameId = frameId-1;
		}
	}
}
