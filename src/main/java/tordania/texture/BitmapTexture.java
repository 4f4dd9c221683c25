/*
 * Loads a drawable resource into a Bitmap, uploads it as a GLES 2.0 2D texture and binds it for
 * drawing. The texture is created lazily: bind and getId compare frameId with
 * GlState.getContextId(). On a mismatch they decode the bitmap, upload it with linear filtering
 * and optional mipmaps, then recycle the bitmap. reload deletes the texture and shifts frameId so
 * the next bind rebuilds it; finalize deletes it only while the creating context is current.
 */
package tordania.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import app.CrashReport;
import tordania.core.GameContext;
import tordania.core.GlResources;
import tordania.core.GlState;
import tordania.texture2.BitmapCache;
import tordania.texture2.Material;
import tordania.texture2.MaterialManager;
import tordania.texture2.TextureType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BitmapTexture implements Material {
	private TextureType textureType = TextureType.BitmapTexture;
	/**
	 * GL name of the uploaded texture; 0 when decoding or glGenTextures failed.
	 */
	private int textureId = 0;
	/**
	 * Context id in which textureId was created; any mismatch with GlState.getContextId() means
	 * the texture must be rebuilt.
	 */
	private int frameId = -1;
	private String name;
	private Bitmap bitmap = null;
	/**
	 * Drawable id resolved once from name and used on every decode, since the bitmap is recycled
	 * after each upload.
	 */
	private int resourceId;
	private boolean repeat = false;

	/**
	 * When true, pixels are copied one by one into a direct RGBA buffer instead of being uploaded
	 * through GLUtils; the constructors set it to false.
	 */
	private boolean pixelCopy = false;
	private boolean useMipmaps = true;
	/**
	 * When true, loadBitmap decodes with inSampleSize set to MaterialManager.textureScale.
	 */
	private boolean downsample = true;
	
	/**
	 * Create a new 2D texture using a Bitmap resource.
	 * @param textureName The resource name of the texture.
	 * @param parameters Ignored.
	 */
	public BitmapTexture(String textureName, byte parameters) {
		this(textureName, true);
	}
	
	/**
	 * Create a new 2D texture using a Bitmap resource.
	 * @param textureName The resource name of the texture.
	 */
	public BitmapTexture(String textureName) {
		this(textureName, true);
	}
	
	/**
	 * Create a new 2D texture using a Bitmap resource.
	 * @param textureName The resource name of the texture.
	 * @param useMipmaps Whether mipmaps are generated.
	 */
	public BitmapTexture(String textureName, boolean useMipmaps) {
		name = textureName;
		// getIdentifier returns 0 when no such drawable exists; the later openRawResource then
		// throws and bitmap stays null.
		resourceId = GameContext.getResources().getIdentifier("com.fenix.legacy:drawable/" + name, null, null);		
		pixelCopy = false;
		this.useMipmaps = useMipmaps;
	}

	@Override
	public final void bind() {
		// Handle EGL context loss
		if (frameId != GlState.getContextId()) getId();
		// After a failed load textureId is 0, so this binds no texture.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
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
			// If decoding failed, bitmap stays null and no texture is created.
			loadBitmap();
			// Recording the context here stops every bind from retrying a failed decode until the
			// context changes or reload runs.
			if (bitmap == null) {
				frameId = GlState.getContextId();
				textureId = 0;
				return textureId;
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
				
				if (pixelCopy) {
					// Copy pixel by pixel into an RGBA byte buffer.
					ByteBuffer buf = ByteBuffer.allocateDirect(bitmap.getHeight()*bitmap.getWidth()*4);
					buf.order(ByteOrder.nativeOrder());
					byte[] pixel = new byte[4];
					for (int y = 0; y < bitmap.getHeight(); y++) {
						for (int x = 0; x < bitmap.getWidth(); x++) {
							int p = bitmap.getPixel(x, y);
							pixel[0] = (byte)Color.red(p);
							pixel[1] = (byte)Color.green(p);;
							pixel[2] = (byte)Color.blue(p);;
							pixel[3] = (byte)Color.alpha(p);;
							buf.put(pixel);

						}
					}
					((Buffer) buf).position(0);
					GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
				} else {
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
				}

				// Mipmaps are generated from level 0, so the upload must come first.
				if (useMipmaps)	GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			} else {
				Log.v("BitmapTexture", "textureHandle is 0!");
			}
			
			// Set even when glGenTextures returned 0, so no retry happens in this context.
			frameId = GlState.getContextId();
			
			// The pixels now live on the GPU; after a context change getId decodes the resource
			// again through loadBitmap.
			recycleBitmap();

			textureId = textureHandles[0];
			return textureId;
		}
	}

	@Override
	public final void unbind() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	public final void recycleBitmap() {
		BitmapCache.recycleBitmap(bitmap);
		bitmap = null;
	}

	@Override
	public final void finalize() {
		try {
			super.finalize();
			if (textureId != 0) {
				// A name from an earlier context no longer refers to a texture there, so it is
				// deleted only while its creating context is current.
				if (frameId == GlState.getContextId()) {
					GlResources.deleteTexture(textureId);
				}
			}
		} catch (Throwable t) {
			Log.e("Material", "finalize(): " + t.getMessage());
		}
	}

	public final void loadBitmap() { 
		// Decoding is skipped while a bitmap is still held, so a caller that loaded it and has not
		// yet recycled it gets the same object.
		if (bitmap == null) {
			InputStream is = null;
			try {
				is = GameContext.getResources().openRawResource(resourceId);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Downsample loaded texture if the flag is set and texture scale > 1, otherwise,
				// load it at full size.
				if (downsample) {
					// With textureScale 2 the decoder halves width and height, so a 512 x 256
					// drawable becomes 256 x 128.
					options.inSampleSize = MaterialManager.textureScale;
				} else {
					options.inSampleSize = 1;
				}
				bitmap = BitmapCache.decodeBitmap(is, options);
			} catch (Exception e) {
				// On any failure bitmap stays null, which getId treats as no texture.
				CrashReport.logger.logException(e);
				try {
					throw new Exception("Bitmap not found. Bitmap name: "+name);
				} catch (Exception e1) {
					e1.printStackTrace();
					CrashReport.logger.logException(e);
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					Log.e("Material", "Failed to create texture from bitmap "+name);
					e.printStackTrace();
					CrashReport.logger.logException(e);
				}
			}
		}
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public final TextureType getType() {
		return textureType;
	}

	@Override
	public final void reload() {
		// Delete the texture so that it is recreated on the next use
		if (frameId == GlState.getContextId()) {
			GLES20.glDeleteTextures(1, new int[] {textureId}, 0); 
			// Making frameId differ from the current context id forces bind or getId to create the
			// texture again.
			frameId = frameId-1;
		}
	}
}
