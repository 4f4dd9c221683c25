/*
 * Packs the bitmaps of several BitmapTexture materials into one atlas texture and rewrites each
 * added Scene's texture coordinates to address its part of the atlas. addSprite places each new
 * texture id on a row-by-row grid, stores an AtlasRegion and keeps the scene. getId later decodes
 * each sprite's bitmap again, draws it at its region on a shared static canvas, uploads the atlas
 * and releases the bitmap. Sprites must be added before getId runs in a context, because the atlas
 * is drawn only when the context id changes.
 */
package tordania.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.util.SparseArray;

import app.CrashReport;
import tordania.core.GameContext;
import tordania.core.GlResources;
import tordania.core.GlState;
import tordania.scene4.Scene;
import tordania.texture2.BitmapCache;
import tordania.texture2.Material;
import tordania.texture2.MaterialManager;
import tordania.texture2.TextureType;

import java.util.ArrayList;

/**
 * A texture atlas that packs several bitmap textures into one texture to reduce the number of
 * texture bindings. Sprites are added with addSprite(Scene), which reserves a region of the atlas
 * and rewrites the UV coordinates of the scene's mesh to point into that region.
 * <p>
 * Regions are placed row by row; a texture that does not fit into the atlas is not added.
 * The atlas bitmap is drawn and uploaded when the texture id is requested.
 */
public final class GroupTexture implements Material {
	private TextureType type = TextureType.GroupTexture;
	/**
	 * GL name of the uploaded atlas; 0 if glGenTextures failed.
	 */
	protected int textureId;
	/**
	 * Context id in which the atlas was uploaded; a mismatch makes getId redraw and re-upload it.
	 */
	protected int frameId = -1;
	public String name = "";
	protected boolean repeat = false;
	protected boolean downscale = true;
	protected boolean dirty = false;
	protected boolean useMipmaps = true;
	/**
	 * Pixel format of the atlas bitmap; ARGB_4444 stores each pixel in two bytes.
	 */
	protected Bitmap.Config config = Bitmap.Config.ARGB_4444;
	
	/**
	 * Shared by all instances; getId creates it when null and releases it at the end of each
	 * upload.
	 */
	protected static Bitmap atlasBitmap;
	protected static Canvas atlasCanvas;
	protected static Paint atlasPaint;
	static {
		atlasPaint = new Paint();
		atlasPaint.setAntiAlias(false);
	}
	
	/**
	 * Atlas size in pixels before downscaling; the no-argument constructor divides both by
	 * MaterialManager.textureScale.
	 */
	private int atlasWidth = 2048;
	private int atlasHeight = 1024;
	/**
	 * Packing state: the next free x in the current row, the top of that row, and the height of
	 * its tallest sprite.
	 */
	private int cursorX = 0;
	private int cursorY = 0;
	private int rowHeight = 0;
	
	/**
	 * Maps a material texture id to its AtlasRegion.
	 */
	private SparseArray regions = new SparseArray();
	/**
	 * Scenes whose regions were placed; getId redraws the atlas from this list.
	 */
	private ArrayList sprites = new ArrayList();
	
	public GroupTexture(byte specialTexture) {
		this(Bitmap.Config.ARGB_4444);
	}
	
	public GroupTexture() {
		if (downscale) {
			atlasWidth = atlasWidth/MaterialManager.textureScale;
			atlasHeight = atlasHeight/MaterialManager.textureScale;
		}
	}
	
	private GroupTexture(Bitmap.Config config) {
		if (downscale) {
			// With textureScale 2 the 512 x 512 atlas becomes 256 x 256.
			atlasWidth = 512/MaterialManager.textureScale;
			atlasHeight = 512/MaterialManager.textureScale;
		} else {
			atlasWidth = 512;
			atlasHeight = 512;
		}
		this.config = config;
	}

	@Override
	public final void bind() {
		if (frameId != GlState.getContextId()) getId();
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
	}
	
	public final void addSprite(Scene scene) {
		int id = scene.getMaterial().getTexture();
		
		BitmapTexture basic = (BitmapTexture)MaterialManager.getMaterial(id);
		// A texture id that already has a region is skipped unless it is -1, so scenes sharing a
		// texture keep their UVs and are not listed again.
		if (regions.indexOfKey(id) < 0 || id == -1) {
			basic.loadBitmap();
			
			// Create region
			int height = basic.getBitmap().getHeight();
			int width = basic.getBitmap().getWidth();
			
			// Clamp to the atlas size
			if (width > atlasWidth) {
				width = atlasWidth;
			}
			if (height > atlasHeight) {
				height = atlasHeight;
			}
			
			// A new row starts when the remaining width is too small: in a 1024-wide atlas with
			// cursorX 800, a 300-wide sprite does not fit in 224, so the cursor moves to x 0 below
			// the tallest sprite of the row.
			if (width > (atlasWidth-cursorX)) {
				cursorX = 0;
				cursorY += rowHeight;
				rowHeight = 0;
			}
			
			// If the sprite is still too wide or tall for the space left, no region is stored and
			// the scene's UVs stay unchanged.
			if (width > (atlasWidth-cursorX) || height > (atlasHeight-cursorY)) {
				// The texture won't fit, don't add it
			} else {
				// The texture fits, add it
				AtlasRegion region = new AtlasRegion();
				// Region offset and size as fractions of the atlas; at x 256 in a 1024-wide atlas,
				// u is 0.25.
				region.u = (float)cursorX/(float)atlasWidth;
				region.v = (float)cursorY/(float)atlasHeight;
				region.uScale = (float)width/(float)atlasWidth;
				region.vScale = (float)height/(float)atlasHeight;
				region.pixelX = cursorX;
				region.pixelY = cursorY;
				region.rowHeight = rowHeight;
				regions.put(id, region);
				
				sprites.add(scene);
				
				// Update cursor
				cursorX += width;
				if (height > rowHeight) {
					rowHeight = height;
				}
				// Map the mesh UV coordinates into the region
				float[] mesh = scene.getState().texCoords.data;
				for (int i = 0; i < mesh.length; i=i+2) {
					mesh[i] = region.u + mesh[i]*region.uScale;
					mesh[i+1] = region.v + mesh[i+1]*region.vScale;
				}
			}
			// Unload material
			basic.recycleBitmap();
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
		if (frameId == GlState.getContextId()) {
			return textureId;
		} else {
			if (!dirty) {
				// Create texture
				if (atlasBitmap == null) {
					try {
						atlasBitmap = BitmapCache.createBitmap(atlasWidth, atlasHeight, config);
						atlasCanvas = new Canvas(atlasBitmap);
					} catch (Exception e) {
						e.printStackTrace();
						CrashReport.logger.logException(e);
					}
				}
				// Fill in sprites
				for (int i = 0; i < sprites.size(); i++) {
					int id = ((Scene)sprites.get(i)).getMaterial().getTexture();
					BitmapTexture basic = (BitmapTexture)MaterialManager.getMaterial(id);
					basic.loadBitmap();
					AtlasRegion reg = (AtlasRegion)regions.get(((Scene)sprites.get(i)).getMaterial().getTexture());
					atlasCanvas.drawBitmap(basic.getBitmap(), reg.pixelX, reg.pixelY, atlasPaint);
					basic.recycleBitmap();
				}
			}
			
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
				
				// Uploads the whole atlas at its full size, however much of it was filled.
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, atlasBitmap, 0);

				if (useMipmaps)	GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			} else {
				Log.v("BitmapTexture", "textureHandle is 0!");
			}
			
			frameId = GlState.getContextId();
			
			dirty = false;
			
			// Release the atlas bitmap
			BitmapCache.recycleBitmap(atlasBitmap);
			atlasBitmap = null;
			atlasCanvas = null;
			System.gc();
			
			textureId = textureHandles[0];
			
			return textureId;
		}
	}

	@Override
	public final void unbind() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	@Override
	public final void finalize() {
		try {
			super.finalize();
			if (textureId != 0) {
				if (frameId == GlState.getContextId()) {
					GlResources.deleteTexture(textureId);
				}
			}
		} catch (Throwable t) {
			Log.e("Material", "finalize(): " + t.getMessage());
		}
	}

	@Override
	public final TextureType getType() {
		return type;
	}
	
	@Override
	public final void reload() {
		// Delete the texture so that it is recreated on the next use
		if (frameId == GlState.getContextId()) {
			GLES20.glDeleteTextures(1, new int[] {textureId}, 0); 
			// Offsetting frameId forces the next bind or getId to rebuild the atlas.
			frameId = frameId-1;
		}
	}
}
