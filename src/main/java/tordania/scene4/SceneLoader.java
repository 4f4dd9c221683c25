/*
 * Builds and caches the renderables of three scene groups and hands them out by numeric type id or
 * by name. loadGroup(n), for n of 1, 2 or 3, registers the group's shared textures with the
 * texture manager and creates meshes or planes bound to those handles. It stores the results in
 * the static objectCache (by id) and namedObjects (by name), records each handle in handleCache
 * and sets flags in loadedGroups. Because all four caches are static, every SceneLoader instance
 * shares them, and getObject only finds an id once the group that fills it has loaded.
 * getNamedObject instead loads a missing name on demand.
 */
package tordania.scene4;

import android.util.SparseArray;

import app.CrashReport;
import tordania.core.GameContext;
import tordania.core.Trace;
import tordania.effects2.CloudEffect;
import tordania.effects2.EnergySplash;
import tordania.effects2.EnergyTower;
import tordania.effects2.EnergyWell;
import tordania.effects2.Fountain;
import tordania.effects2.FountainCycle;
import tordania.effects2.KingWalker;
import tordania.effects2.MillEffect;
import tordania.effects2.WallLayout;
import tordania.graphics.mesh.Plane;
import tordania.model.ModelLoader;
import tordania.render.BaseRenderable;
import tordania.texture.BitmapTexture;
import tordania.texture.EtcTexture;
import tordania.texture.GroupTexture;
import tordania.texture.MaskedTexture;
import tordania.texture2.MaterialManager;
import tordania.texture2.TextureAtlas;

import java.util.HashMap;

public final class SceneLoader {
	/**
	 * Maps a key to a registered texture handle. Keys 1, 2, 3, 5, 6 and 7 hold the castle, land,
	 * world, world-object, warehouse and gold-castle textures, and key 4 holds the group texture
	 * of the four pred/pblue planes.
	 */
	private static final SparseArray handleCache;
	/**
	 * Numeric type id to renderable. It is filled by loadGroup and read by getObject.
	 */
	private static final SparseArray objectCache;
	/**
	 * Name to renderable. It is filled by loadGroup and, on a miss, by getNamedObject.
	 */
	private static final HashMap namedObjects;
	private int[] castleIds;
	/**
	 * Group 1 sets indices 0 and 1, group 2 sets index 2 and group 3 sets index 3; nothing in this
	 * class clears them.
	 */
	public static boolean[] loadedGroups;
	private int[] landIds;
	private int[] worldIds;

	static {
		handleCache = new SparseArray();
		objectCache = new SparseArray();
		namedObjects = new HashMap();
		loadedGroups = new boolean[4];
	}

	public SceneLoader() {
		// Castle type ids. Group 1 loads each one from model "b" + id, except 22, which comes from
		// "ratusha".
		this.castleIds = new int[]{
				1, 2, 3, 4, 11, 12, 13, 15, 17, 18, 19, 20, 21, 22, 23, 24, 25, 38, 39, 40, 44, 46, 74, 75, 96
		};
		// Land type ids. Group 2 gives each one a 1.5 × 1.5 plane on the landsbuildings texture.
		this.landIds = new int[]{
				5, 6, 7, 8, 9, 14, 16, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 52, 54, 55
		};
		// World type ids. Group 3 gives each one a 0.9 × 0.9 plane on the worldbuildings texture.
		this.worldIds = new int[]{
				56, 57, 58, 59, 91, 92, 93, 94, 95, 97, 98, 99, 100, 117, 119
		};
	}

	/**
	 * Folds each pair 109/110, 112/113 and 115/116 onto 57, 58 and 59 respectively, so 113 becomes
	 * 58; any other value comes back unchanged. getObject maps these same pairs onto cached ids 57
	 * to 59.
	 */
	public static byte normalizeCastleType(final byte b) {
		switch (b) {
			default: {
				return b;
			}
			case 110:
			case 109: {
				return 57;
			}
			case 113:
			case 112: {
				return 58;
			}
			case 116:
			case 115: {
				return 59;
			}
		}
	}

	/**
	 * On a miss the drawable is loaded once and cached, so later calls with the same name return
	 * the same instance.
	 */
	public static Scene getNamedObject(final String s) {
		if (SceneLoader.namedObjects.containsKey(s)) {
			return (Scene) SceneLoader.namedObjects.get(s);
		}
		final BaseRenderable drawable = ModelLoader.loadDrawable(s);
		SceneLoader.namedObjects.put(s, drawable);
		return (Scene) SceneLoader.namedObjects.get(s);
	}

	public static int getBufferHandle(final int n) {
		if (null == SceneLoader.handleCache) {
			CrashReport.logger.logException(new NullPointerException("materialMap " + SceneLoader.handleCache));
		}
		int value = -1;
		try {
			// SparseArray.get yields null for an absent key, and unboxing that null throws. The
			// catch block below therefore handles the missing-key case.
			value = (int) SceneLoader.handleCache.get(n);
			return value;
		} catch (Exception ex) {
			ex.printStackTrace();
			CrashReport.logger.logException(ex);
			// Handle missing: reload the atlas texture for the known groups
			final HashMap<Integer, String> hashMap = new HashMap<>();
			hashMap.put(1, "castlebuildings");
			hashMap.put(2, "landsbuildings");
			// Only keys 1 and 2 can be rebuilt here; any other missing key returns -1.
			if (!hashMap.containsKey(n)) {
				return value;
			}
			final EtcTexture etcTexture = new EtcTexture(hashMap.get(n), true, 12);
			value = GameContext.getTextureManager().registerMaterial(etcTexture);
			if (GameContext.getTextureManager().legacyApi) {
				etcTexture.skipBaseLevel();
			}
			// Caching the new handle means the next call for this key finds it directly instead of
			// re-registering the texture.
			SceneLoader.handleCache.put(n, value);
			return value;
		}
	}

	public final void loadGroup(final int n) {
		final ModelLoader loader = new ModelLoader();
		switch (n) {
			case 1:
				// "willager" and "builder" are separate FountainCycle objects, each with its own
				// EtcTexture instance of "willager0". Only the builder gets the slow interval.
				final FountainCycle fountainCycle = new FountainCycle("willager", 8, new EtcTexture("willager0", false, 9));
				SceneLoader.namedObjects.put("willager", fountainCycle);
				final BaseRenderable drawableNoFlip = loader.loadDrawableNoFlip("progressdestroy");
				drawableNoFlip.getMaterial().loadTexture(new EtcTexture("progressdestroy", false, 9));
				SceneLoader.namedObjects.put("demontage", drawableNoFlip);
				final BaseRenderable drawableNoFlip2 = loader.loadDrawableNoFlip("progressbuild");
				drawableNoFlip2.getMaterial().loadTexture(new EtcTexture("progressbuild", false, 9));
				SceneLoader.namedObjects.put("stroika", drawableNoFlip2);
				final FountainCycle fountainCycle2 = new FountainCycle("builder", 7, new EtcTexture("willager0", false, 9));
				fountainCycle2.setSlowInterval();
				SceneLoader.namedObjects.put("builder", fountainCycle2);
				SceneLoader.namedObjects.put("wall", new WallLayout());
				final BaseRenderable drawable = loader.loadDrawable("castlegrid");
				drawable.getState().clearReferences();
				SceneLoader.namedObjects.put("castlegrid", drawable);
				final BaseRenderable drawableNoFlip3 = loader.loadDrawableNoFlip("ratusha");
				drawableNoFlip3.getMaterial().loadTexture(new EtcTexture("b22", false, 10));
				// The ratusha model is filed under type id 22 with its own b22 texture, which is
				// why the building loop below skips 22.
				SceneLoader.objectCache.put(22, drawableNoFlip3);
				final BaseRenderable drawableNoFlip4 = loader.loadDrawableNoFlip("castleplane");
				drawableNoFlip4.getMaterial().loadTexture(new MaskedTexture("castlemask", "castlemaskblack", "castlemaskwhite", 11, 11));
				drawableNoFlip4.getState().clearReferences();
				SceneLoader.namedObjects.put("castleplane", drawableNoFlip4);
				final BaseRenderable drawableNoFlip5 = loader.loadDrawableNoFlip("skysphere");
				drawableNoFlip5.getMaterial().loadTexture(new EtcTexture("skysphere", false, 11));
				drawableNoFlip5.getState().clearReferences();
				SceneLoader.namedObjects.put("skysphere", drawableNoFlip5);
				final BaseRenderable drawableNoFlip6 = loader.loadDrawableNoFlip("castlegrass");
				drawableNoFlip6.getMaterial().loadTexture(new EtcTexture("castlegrass", false, 11));
				drawableNoFlip6.getState().clearReferences();
				SceneLoader.namedObjects.put("castlegrass", drawableNoFlip6);
				final BaseRenderable drawableNoFlip7 = loader.loadDrawableNoFlip("trees");
				drawableNoFlip7.getMaterial().loadTexture(new EtcTexture("trees", false, 9));
				// The trees texture handle is kept in c and given to firtree, so both meshes share
				// one registered texture. firtree also switches to the "fog" shader.
				final int c = drawableNoFlip7.getMaterial().getTexture();
				drawableNoFlip7.getState().clearReferences();
				SceneLoader.namedObjects.put("trees", drawableNoFlip7);
				final BaseRenderable drawableNoFlip8 = loader.loadDrawableNoFlip("firtree");
				drawableNoFlip8.getMaterial().setTexture(c);
				drawableNoFlip8.getMaterial().shader = GameContext.getShaderManager().getShaderId("fog");
				drawableNoFlip8.getState().clearReferences();
				SceneLoader.namedObjects.put("firtree", drawableNoFlip8);
				SceneLoader.namedObjects.put("clouds", new CloudEffect());
				final MillEffect millEffect = new MillEffect();
				// The mill effect's texture handle is reused for millbase.
				final int c2 = millEffect.getMaterial().getTexture();
				SceneLoader.namedObjects.put("mill", millEffect);
				final BaseRenderable drawableNoFlip9 = loader.loadDrawableNoFlip("millbase");
				drawableNoFlip9.getMaterial().setTexture(c2);
				drawableNoFlip9.getState().clearReferences();
				SceneLoader.namedObjects.put("millbase", drawableNoFlip9);
				SceneLoader.namedObjects.put("fountain", new Fountain());
				SceneLoader.namedObjects.put("king", new KingWalker());
				// Index 0 is set here, before the progress meshes and the castle buildings load,
				// so it can be true even if a later step throws. Index 1 is set only after the
				// building loop finishes.
				SceneLoader.loadedGroups[0] = true;
				final BaseRenderable drawableNoFlip10 = loader.loadDrawableNoFlip("progressw");
				drawableNoFlip10.getState().clearReferences();
				SceneLoader.namedObjects.put("progress", drawableNoFlip10);
				final BaseRenderable drawableNoFlip11 = loader.loadDrawableNoFlip("progress1");
				drawableNoFlip11.getState().clearReferences();
				SceneLoader.namedObjects.put("progress1", drawableNoFlip11);
				final BaseRenderable drawableNoFlip12 = loader.loadDrawableNoFlip("molot");
				drawableNoFlip12.getState().clearReferences();
				SceneLoader.namedObjects.put("molot", drawableNoFlip12);
				final BaseRenderable drawableNoFlip13 = loader.loadDrawableNoFlip("topor");
				drawableNoFlip13.getState().clearReferences();
				SceneLoader.namedObjects.put("topor", drawableNoFlip13);
				final BaseRenderable drawableNoFlip14 = loader.loadDrawableNoFlip("progressarrow");
				drawableNoFlip14.getState().clearReferences();
				SceneLoader.namedObjects.put("progressarrow", drawableNoFlip14);
				final int[] castleIds = this.castleIds;
				final EtcTexture etcTexture = new EtcTexture("castlebuildings", true, 12);
				if (GameContext.getTextureManager().legacyApi) {
					etcTexture.skipBaseLevel();
				}
				// All castle buildings except 22 share this one atlas handle.
				final int a = GameContext.getTextureManager().registerMaterial(etcTexture);
				for (int i = 0; i < castleIds.length; ++i) {
					// The town hall (22) is loaded separately above
					if (castleIds[i] == 22) {
						continue;
					}
					final BaseRenderable drawable2 = loader.loadDrawable("b" + castleIds[i], false);
					// Culling is turned off for each building; they
					// draw only through the shared atlas material.
					drawable2.getState().cullFace = true;
					drawable2.getMaterial().setTexture(a);
					SceneLoader.objectCache.put(castleIds[i], drawable2);
				}
				// Storing the handle under key 1 lets getBufferHandle(1) return it without
				// rebuilding the texture.
				SceneLoader.handleCache.put(1, a);
				SceneLoader.loadedGroups[1] = true;
				break;
			case 2:
				// Each of the four 16 × 16 land planes registers its own texture, l1 to l4, and
				// drops normals.
				final BaseRenderable plane = new Plane(16.0f, 16.0f);
				plane.getMaterial().setTexture(GameContext.getTextureManager().registerMaterial(new EtcTexture("l1", false, 11)));
				plane.getState().hasNormals = false;
				SceneLoader.namedObjects.put("land1", plane);
				final BaseRenderable plane2 = new Plane(16.0f, 16.0f);
				plane2.getMaterial().setTexture(GameContext.getTextureManager().registerMaterial(new EtcTexture("l2", false, 11)));
				plane2.getState().hasNormals = false;
				SceneLoader.namedObjects.put("land2", plane2);
				final BaseRenderable plane3 = new Plane(16.0f, 16.0f);
				plane3.getMaterial().setTexture(GameContext.getTextureManager().registerMaterial(new EtcTexture("l3", false, 11)));
				plane3.getState().hasNormals = false;
				SceneLoader.namedObjects.put("land3", plane3);
				final BaseRenderable plane4 = new Plane(16.0f, 16.0f);
				plane4.getMaterial().setTexture(GameContext.getTextureManager().registerMaterial(new EtcTexture("l4", false, 11)));
				plane4.getState().hasNormals = false;
				SceneLoader.namedObjects.put("land4", plane4);
				// This single l5 texture instance is shared by the land6 and land5 meshes.
				final EtcTexture etcTexture2 = new EtcTexture("l5", true, 11);
				etcTexture2.getId();
				final BaseRenderable buildDrawable = ModelLoader.buildDrawable(ModelLoader.readModel("l6_1", false), false);
				buildDrawable.getMaterial().loadTexture(etcTexture2);
				SceneLoader.namedObjects.put("land6", buildDrawable);
				final BaseRenderable buildDrawable2 = ModelLoader.buildDrawable(ModelLoader.readModel("l5_3", false), false);
				buildDrawable2.getMaterial().loadTexture(etcTexture2);
				SceneLoader.namedObjects.put("land5", buildDrawable2);
				final int[] landIds = this.landIds;
				final EtcTexture etcTexture3 = new EtcTexture("landsbuildings", "landsbuildings_alpha");
				if (GameContext.getTextureManager().legacyApi) {
					etcTexture3.skipBaseLevel();
				}
				// The handle a2 is shared by every building plane in this group.
				final int a2 = GameContext.getTextureManager().registerMaterial(etcTexture3);
				final TextureAtlas textureAtlas = new TextureAtlas();
				// Planes are passed to packTexture in creation order: the 21 land ids, then ids
				// 370 to 375, then the two progress planes.
				for (int j = 0; j < landIds.length; ++j) {
					final Plane plane5 = new Plane(1.5f, 1.5f);
					plane5.getMaterial().setTexture(a2);
					plane5.getState().hasNormals = false;
					SceneLoader.objectCache.put(landIds[j], plane5);
					textureAtlas.packTexture(plane5);
				}
				// Ids 370 to 375 get smaller 1.2 × 1.2 planes. Because they are at least 300,
				// getObject reaches them through the plain cache lookup.
				for (int k = 370; k < 376; ++k) {
					final Plane plane6 = new Plane(1.2f, 1.2f);
					plane6.getMaterial().setTexture(a2);
					plane6.getState().hasNormals = false;
					SceneLoader.objectCache.put(k, plane6);
					textureAtlas.packTexture(plane6);
				}
				final Plane plane7 = new Plane(1.5f, 1.5f);
				plane7.getMaterial().setTexture(a2);
				plane7.getState().hasNormals = false;
				SceneLoader.namedObjects.put("progrbuild2d", plane7);
				textureAtlas.packTexture(plane7);
				final Plane plane8 = new Plane(1.5f, 1.5f);
				plane8.getMaterial().setTexture(a2);
				plane8.getState().hasNormals = false;
				SceneLoader.namedObjects.put("progrdestr2d", plane8);
				textureAtlas.packTexture(plane8);
				SceneLoader.handleCache.put(2, a2);
				SceneLoader.loadedGroups[2] = true;
				break;
			case 3:
				final int[] worldIds = this.worldIds;
				// The texture name is suffixed with MaterialManager.textureScale.
				final EtcTexture etcTexture4 = new EtcTexture("worldbuildings" + MaterialManager.textureScale);
				final int a3 = GameContext.getTextureManager().registerMaterial(etcTexture4);
				final TextureAtlas textureAtlas2 = new TextureAtlas(1024, 1024);
				for (int l = 0; l < worldIds.length; ++l) {
					final Plane plane9 = new Plane(0.9f, 0.9f);
					plane9.getMaterial().setTexture(a3);
					plane9.getState().hasNormals = false;
					SceneLoader.objectCache.put(worldIds[l], plane9);
					textureAtlas2.packTexture(plane9);
				}
				SceneLoader.handleCache.put(3, a3);
				final BitmapTexture bitmapTexture = new BitmapTexture("warehouses", false);
				final int a4 = GameContext.getTextureManager().registerMaterial(bitmapTexture);
				final TextureAtlas textureAtlas3 = new TextureAtlas(512, 512);
				// The warehouse texture is cached under key 6. Its planes are stored at ids 85,
				// 87, 89 and 108, and getObject maps 86, 88, 90 and 111 onto them.
				SceneLoader.handleCache.put(6, a4);
				final Plane plane10 = new Plane(0.9f, 0.9f);
				plane10.getMaterial().setTexture(a4);
				plane10.getState().hasNormals = false;
				textureAtlas3.packTexture(plane10);
				SceneLoader.objectCache.put(85, plane10);
				final Plane plane11 = new Plane(0.9f, 0.9f);
				plane11.getMaterial().setTexture(a4);
				plane11.getState().hasNormals = false;
				textureAtlas3.packTexture(plane11);
				SceneLoader.objectCache.put(87, plane11);
				final Plane plane12 = new Plane(0.9f, 0.9f);
				plane12.getMaterial().setTexture(a4);
				plane12.getState().hasNormals = false;
				textureAtlas3.packTexture(plane12);
				SceneLoader.objectCache.put(89, plane12);
				final Plane plane13 = new Plane(0.9f, 0.9f);
				plane13.getMaterial().setTexture(a4);
				plane13.getState().hasNormals = false;
				textureAtlas3.packTexture(plane13);
				SceneLoader.objectCache.put(108, plane13);
				final Plane plane14 = new Plane(1.0f, 1.0f, 1.0f, 1.0f, false, true);
				plane14.getState().hasNormals = false;
				// The shield planes load their textures by name rather than using an atlas handle.
				plane14.getMaterial().loadTextureByName("shieldback");
				SceneLoader.namedObjects.put("shieldBack", plane14);
				final Plane plane15 = new Plane(1.0f, 1.0f, 1.0f, 1.0f, false, true);
				plane15.getState().hasNormals = false;
				plane15.getMaterial().loadTextureByName("shieldfront");
				SceneLoader.namedObjects.put("shieldFront", plane15);
				// The four pred/pblue planes each load their own named texture and are also added
				// to one GroupTexture. That group texture's handle is cached under key 4, and the
				// planes stay reachable by name.
				final GroupTexture groupTexture = new GroupTexture((byte) 0);
				final Plane plane16 = new Plane(1.0f, 1.1f, 1.0f, 1.0f, false, true);
				plane16.getState().hasNormals = false;
				plane16.getMaterial().loadTextureByName("predback");
				groupTexture.addSprite(plane16);
				final Plane plane17 = new Plane(1.0f, 1.1f, 1.0f, 1.0f, false, true);
				plane17.getState().hasNormals = false;
				plane17.getMaterial().loadTextureByName("predfront");
				groupTexture.addSprite(plane17);
				final Plane plane18 = new Plane(1.0f, 1.1f, 1.0f, 1.0f, false, true);
				plane18.getState().hasNormals = false;
				plane18.getMaterial().loadTextureByName("pblueback");
				groupTexture.addSprite(plane18);
				final Plane plane19 = new Plane(1.0f, 1.1f, 1.0f, 1.0f, false, true);
				plane19.getState().hasNormals = false;
				plane19.getMaterial().loadTextureByName("pbluefront");
				groupTexture.addSprite(plane19);
				SceneLoader.namedObjects.put("predback", plane16);
				SceneLoader.namedObjects.put("predfront", plane17);
				SceneLoader.namedObjects.put("pblueback", plane18);
				SceneLoader.namedObjects.put("pbluefront", plane19);
				final int a5 = GameContext.getTextureManager().registerMaterial(groupTexture);
				SceneLoader.handleCache.put(4, a5);
				final EtcTexture etcTexture5 = new EtcTexture("goldcastles", true, 10);
				final TextureAtlas textureAtlas4 = new TextureAtlas(512, 512);
				// The four gold-castle planes (g57, g58, g59, gg59) get no texture set here. Only
				// the goldcastles handle is cached, under key 7, and it is registered after the
				// planes are packed.
				final Plane plane20 = new Plane(0.9f, 0.9f, 1.0f, 1.0f, false, true);
				plane20.getState().hasNormals = false;
				textureAtlas4.packTexture(plane20);
				SceneLoader.namedObjects.put("g57", plane20);
				final Plane plane21 = new Plane(0.9f, 0.9f, 1.0f, 1.0f, false, true);
				plane21.getState().hasNormals = false;
				textureAtlas4.packTexture(plane21);
				SceneLoader.namedObjects.put("g58", plane21);
				final Plane plane22 = new Plane(0.9f, 0.9f, 1.0f, 1.0f, false, true);
				plane22.getState().hasNormals = false;
				textureAtlas4.packTexture(plane22);
				SceneLoader.namedObjects.put("g59", plane22);
				final Plane plane23 = new Plane(1.0f, 1.0f, 1.0f, 1.0f, false, true);
				plane23.getState().hasNormals = false;
				textureAtlas4.packTexture(plane23);
				SceneLoader.namedObjects.put("gg59", plane23);
				SceneLoader.handleCache.put(7, GameContext.getTextureManager().registerMaterial(etcTexture5));
				final EtcTexture etcTexture6 = new EtcTexture("worldobjects" + MaterialManager.textureScale);
				final int a6 = GameContext.getTextureManager().registerMaterial(etcTexture6);
				final TextureAtlas textureAtlas5 = new TextureAtlas(1024, 1024);
				// The loop runs from 1 to 15, creating "object1" to "object15" on the worldobjects
				// handle, which is cached under key 5.
				for (int n2 = 1; n2 < 16; ++n2) {
					final BaseRenderable plane24 = new Plane(0.9f, 0.9f);
					plane24.getState().hasNormals = false;
					plane24.getMaterial().setTexture(a6);
					SceneLoader.namedObjects.put("object" + n2, plane24);
					textureAtlas5.packTexture(plane24);
				}
				SceneLoader.handleCache.put(5, a6);
				SceneLoader.loadedGroups[3] = true;
				break;
			default:
				// Any other group number loads nothing and sets no flag.
				break;
		}

	}

	public final int[] getCastleIds() {
		// This returns the internal array itself, so a caller that changes it changes this
		// loader's list.
		return this.castleIds;
	}

	public final void loadAll() {
		// Groups load in order 1, 2, 3. An exception is logged and skips every group after it,
		// leaving their loadedGroups flags false.
		try {
			this.loadGroup(1);
			this.loadGroup(2);
			this.loadGroup(3);
		} catch (Exception ex) {
			CrashReport.logger.logException(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Ids up to 100 (but the warehouse pairs 85..90) and from 300 upward are plain cache lookups and
	 * yield null when absent; ids 85..90 and 101..299 go through the switch below.
	 */
	public final BaseRenderable getObject(final int n) {

		// Example: n = 50 and n = 370 fail neither range test and take the plain lookup. For n =
		// 86, which lies in 85 to 90, the switch returns cached object 85. For n = 114 no case
		// matches, so the default returns null.
		if ((n < 85 || n > 90) && (n <= 100 || n >= 300)) {
			return (BaseRenderable) SceneLoader.objectCache.get(n);
		}
		// Types in this range are either created per call or share a cached object
		switch (n) {
			default: {
				Trace.debug(this.getClass(), "return null");
				return null;
			}
			case 85:
			case 86:
				return (BaseRenderable) SceneLoader.objectCache.get(85);
			case 87:
			case 88:
				return (BaseRenderable) SceneLoader.objectCache.get(87);
			case 89:
			case 90:
				return (BaseRenderable) SceneLoader.objectCache.get(89);
			// Ids 101 to 107 build a new effect object on every call, and none of these is cached.
			case 101:
				return new EnergyTower((byte) 101);
			case 102:
				return new EnergyTower((byte) 102);
			case 103:
				return new EnergySplash((byte) 103);
			case 104:
				return new EnergySplash((byte) 104);
			case 105:
				return new EnergyWell((byte) 105);
			case 106:
				return new EnergyWell((byte) 106);
			case 107:
				return new EnergyWell((byte) 107);
			case 108:
			case 111:
				return (BaseRenderable) SceneLoader.objectCache.get(108);
			// Ids 57, 58, 59, 117 and 119 are world ids, so these cases resolve only after group 3
			// has loaded.
			case 109:
			case 110:
				return (BaseRenderable) SceneLoader.objectCache.get(57);
			case 112:
			case 113:
				return (BaseRenderable) SceneLoader.objectCache.get(58);
			case 115:
			case 116:
				return (BaseRenderable) SceneLoader.objectCache.get(59);
			case 117:
			case 118:
				return (BaseRenderable) SceneLoader.objectCache.get(117);
			case 119:
			case 120:
				return (BaseRenderable) SceneLoader.objectCache.get(119);
		}
	}
}
