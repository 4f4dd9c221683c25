package tordania.texture2;

import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import app.CrashReport;

import tordania.picking.RenderResources;
import tordania.texture.BitmapTexture;
import tordania.texture.EtcTexture;
import tordania.texture.MaskedTexture;

/**
 * Keeps track of registered materials and their descriptors by id, and of the currently bound material.<BR>
 * A material whose descriptor is known can be created again from it by its id.
 *
 */
public final class MaterialManager {
	/** Whether the device runs an Android API level below 9. */
	public final boolean legacyApi;
	
	/** The default scale of textures in memory, 1 = 100%, 2 = 50%, etc. */
	public static int textureScale = 1;
	
	/** Current id of bound material. */
	public static int boundMaterialId = 0;
	private static int lastMaterialId = 0;
	
	/** Materials managed by this manager. Key is the texture ID. */
	private static final SparseArray materials = new SparseArray();
	
	/** Stores descriptions about available textures. Key is the texture ID. */
	private static final SparseArray descriptors = new SparseArray();
	
	public MaterialManager() {
		// The field is final, so the level is fixed when the manager is created.
		if (Build.VERSION.SDK_INT < 9)
			legacyApi = true;
		else
			legacyApi = false;
		Log.v("MaterialManager", "Current API level: "+Build.VERSION.SDK_INT);
	}
	
	public static Material getMaterial(int id) {
		return (Material)materials.get(id);
	}

	public static void unbindMaterial() {
		if (boundMaterialId != 0) {
			if (materials.indexOfKey(boundMaterialId) >= 0)
				((Material)(materials.get(boundMaterialId))).unbind();
			boundMaterialId = 0;
		}
	}
	
	public static void updateTextureScale() {
		// Viewports whose longer side is at most 500 pixels halve textures; the scale is never set
		// back to 1 here.
		if (Math.max(RenderResources.getViewport()[2], RenderResources.getViewport()[3]) <= 500) {
			textureScale = 2;
		}
	}
	
	/**
	 * Registers a material under the next id.
	 * @param mat material to register
	 * @return the id used for the material
	 */
	public final synchronized int registerMaterial(Material mat) {
		// Ids start at 1 and are never reused; id 0 means no material is bound.
		lastMaterialId++;
		// When the id is already taken the new material is not stored, but the id is still
		// returned after the error is logged.
		if ((descriptors.indexOfKey(lastMaterialId) < 0) && (materials.indexOfKey(lastMaterialId) < 0)) {
			MaterialDescriptor md;
			switch(mat.getType()) {
			case CompressedTexture:
				// Compressed and masked textures keep their mip counts in the descriptor so
				// loadMaterial can build them again.
				md = new MaterialDescriptor(new String(mat.getName()), mat.getType(), ((EtcTexture)mat).getMipCount(), ((EtcTexture)mat).hasAlpha());
				break;
			case MaskedTexture:
				md = new MaterialDescriptor(new String(mat.getName()), mat.getType(), ((MaskedTexture)mat).getSecondMipLevels(), false);
				break;
			default:
				md = new MaterialDescriptor(new String(mat.getName()), mat.getType());
				break;
			}
			descriptors.put(lastMaterialId, md);
			materials.put(lastMaterialId, mat);
			return lastMaterialId;
		} else {
			CrashReport.logger.logException(new IllegalArgumentException("MaterialManager already contains id "+lastMaterialId+": "+mat.getName()));
			return lastMaterialId;
		}
	}
	
	public final synchronized int registerMaterialName(String name) {
		return this.registerMaterial(new BitmapTexture(name));
	}
	
	public final synchronized void loadMaterial(int id) {
		// -1 stands for no material and is ignored.
		if (id != -1) {
			try {
				// An existing material is loaded; otherwise a new one is built from its descriptor
				// and stored but not loaded in this call.
				if (materials.get(id) != null) {
					((Material)materials.get(id)).getId();
				} else {
					// An id with neither a material nor a descriptor gives a null descriptor; the
					// exception is caught and logged below.
					MaterialDescriptor md = ((MaterialDescriptor)descriptors.get(id));
					switch(md.type) {
					case GroupTexture:
						// Group textures are always rebuilt as the same fixed bitmap, whatever the
						// descriptor name.
						materials.put(id, new BitmapTexture("water8"));
						break;
					case BitmapTexture:
						materials.put(id, new BitmapTexture(md.name));
						break;
					case CompressedTexture: {
						EtcTexture tex = new EtcTexture(md.name, md.hasAlpha, md.mipLevels);
						materials.put(id, tex);
						break;
					}
					case BumpmapTexture: {
						EtcTexture tex = new EtcTexture(md.name, false, 1);
						materials.put(id, tex);
						break;
					}
					case MaskedTexture:
						materials.put(id, new MaskedTexture(md.name, 
								md.name+"black", md.name+"white", md.mipLevels, md.mipLevels));
						break;
					default:
						materials.put(id, new BitmapTexture(md.name));
						break;
					}
				}
			} catch (Exception ex) {
				CrashReport.logger.logException(ex);
				ex.printStackTrace();
			}
		}
	}
	
	public final synchronized void bindMaterial(int id) {
		// Binding the already bound id does nothing, so repeated calls cost no state change.
		if ((id != -1) && (id != boundMaterialId)) {
			deactivateMaterial(boundMaterialId);
			boundMaterialId = id;
			((Material)materials.get(id)).bind();
		}
	}

	public static void deactivateMaterial(int id) {
		// Unbinds only when something is bound; the bound id is cleared even when id has no
		// material.
		if (boundMaterialId != 0) {
			boundMaterialId = 0;
			if (materials.indexOfKey(id) >= 0)
				((Material)materials.get(id)).unbind();
		}
	}
	
	/**
	 * Returns the name of the public material.
	 * @param id
	 * @return
	 */
	public static String getMaterialName(int id) {
		MaterialDescriptor md = (MaterialDescriptor)descriptors.get(id);
		// Throws NullPointerException when no descriptor is stored under id.
		return md.name;
	}

	/**
	 * Forces reinitialization of a material.
	 * @param randomMaterial
	 */
	public static void restoreMaterial(int randomMaterial) {
		if (randomMaterial != -1)
			((Material)materials.get(randomMaterial)).reload();
	}
}
