/*
 * Runs the world map scene: it builds a terrain plane, camera, home cursor and tap marker, then
 * loads 9-unit map tiles and sector ownership data through messages on Node2.sharedOffset. Map
 * blocks reach applyBlock, which fixes viewCenter as the origin and builds a BlendLayer per tile;
 * every tile offset and camera position is relative to that origin, while messages and sector
 * lookups use absolute, wrapped coordinates. drawFrame runs the per-frame work: it requests nearby
 * sectors, glides home, applies flings, recomputes view bounds after zoom or rotation, prunes
 * layers and draws terrain, layers and markers. onTouchEvent pans, pinch-zooms and picks cells,
 * and queueTile feeds pendingTiles, which loadStep drains. viewCenter stays null until the first
 * applyBlock, and drawFrame dereferences it.
 */
package tordania.scene2;

import Platform.Browser.C_Canvas;
import Platform.ui.GameView;

import app.event.EventType;
import app.expression.NamedLeafExpression;
import app.main.GameController;
import app.message.Node2;
import app.message.ObjectList;
import app.message.Point;
import app.message.PropertyMap;
import app.message.value.IntValue;
import app.protocol.variant.VariantBlock;
import app.text.style.SimpleFormat;
import app.ui.layout.Frame;
import app.ui.layout.FrameView;
import app.ui.panel.ClockPanel;
import app.chat.AnimatedSprite;

import android.opengl.GLES20;
import android.os.Looper;
import android.util.FloatMath;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.CrashReport;

import tordania.scene.Camera;
import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.core.ScreenState;
import tordania.core.Trace;
import tordania.render.BaseRenderable;
import tordania.render.BlendLayer;
import tordania.effects2.BorderedFrame;
import tordania.effects2.ButtonPanel;
import tordania.effects2.CellMarkers;
import tordania.effects2.ElementHolder;
import tordania.effects2.PickingCircles;
import tordania.graphics.effects.Sector;
import tordania.effects2.WidgetGroup;
import tordania.scene4.SceneBuilder;
import tordania.scene4.SceneLoader;
import tordania.graphics.mesh.Plane;
import tordania.geometry.Axis;
import tordania.geometry.PointF;
import tordania.geometry.Vector3;
import tordania.light.DirectionalLight;
import tordania.layout.EventLoop;
import tordania.layout.TileLayerBuilder;
import tordania.shader2.ShaderType;
import tordania.texture.BitmapTexture;
import tordania.texture.MaskedTexture;
import tordania.transform.PointRotationY;
import tordania.texture2.MaterialManager;
import tordania.touch.TargetFollower;
import tordania.touch.TouchManager;
import tordania.picking.TouchGesture;
import tordania.picking.RenderResources;
import tordania.picking.GridCoords;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WorldMapScreen extends Scene {
	
	/**
	 * Message codes registered once with EventType; the scene sends requests with these codes
	 * through Node2.sharedOffset and matches replies by the same codes in onMessage.
	 */
	public static final int MSG_VISIBILITY_BOUNDS = EventType.register("GT1WMC");
	public static final int MSG_MARK_TILE = EventType.register("GT1SSM");
	public static final int MSG_TILE_UPDATE = EventType.register("GT1MBG");
	public static final int MSG_PENDING_ACTION = EventType.register("GT1AFB");
	public static final int MSG_SECTOR_SYNC = EventType.register("GT1GSS");
	public static final int MSG_SECTOR_ADD = EventType.register("GT1GSP");
	public static final int MSG_ROUTE_BUILD = EventType.register("GT1CBW");
	public static final int MSG_TARGET_SET = EventType.register("GT1GCF");
	public static final int MSG_SECTOR_LIST = EventType.register("GT1GMT");
	public static final int MSG_CONFIG = EventType.register("GT1GMN");
	public static final int MSG_STATUS_SYNC = EventType.register("CSB");
	public static final int MSG_STATUS_CHANGE = EventType.register("CBBSCW");
		
	/**
	 * Filled from the MSG_CONFIG reply in onMessage; static, so every instance shares the last
	 * values received.
	 */
	public static int configWidth = 0;
	public static int configHeight = 0;

	/**
	 * Set by the constructor, so getInstance returns the most recently built screen.
	 */
	private static WorldMapScreen instance = null;
	
	public GameView renderListener;

	/**
	 * Layer built from the last block that reached applyBlock with enabled false; drawActors and
	 * the label pass use it alone whenever sectorList holds one layer or none.
	 */
	private BlendLayer currentSector;
	private WidgetGroup overlay;
	private final int zoomLevel = 2;
	
	private boolean needsRebuild = true;

	private Frame loadingLabel = null;
	
	private Frame[] sectorLabels = null;

	private SimpleFormat labelFont = new SimpleFormat("georgia.ttf", false, false, false, 0xFFE7E7, (byte) 0, (byte) 0);

	/**
	 * Sector origins, already wrapped into the non-negative range, whose data loadSectorAt has
	 * requested; emptied by clearSectorState when the view center changes.
	 */
	private ArrayList pendingSectors = new ArrayList();
	/**
	 * Indices into sectorList of at most eight layers that passed the bounds test in the last
	 * drawActors; the label pass in onMessage reads the first renderCount entries.
	 */
	private int[] renderOrder = new int[8];
	private int renderCount = 0;
	/**
	 * Set at the start of every drawFrame and returned by getLastFrameTime.
	 */
	private long lastFrameTime4 = 0l;
	/**
	 * True until applyBlock or drawFrame runs; unloadMap does nothing while it is true and sets it
	 * back to true when it finishes.
	 */
	private boolean idle = true;
	/**
	 * Set once the polarity requests around the view center have gone out; cleared whenever
	 * applyBlock moves the center, so drawFrame requests them again.
	 */
	private boolean sectorsQueued = false;
	private final int tileSize = 9;
	private final float minOffset = 0f;

	/**
	 * Absolute tile that acts as the map origin; loaded tile offsets, layer positions and the
	 * camera are all measured from it.
	 */
	private Sector viewCenter = null;
	private Sector targetTile = null;
	/**
	 * Tile offsets from viewCenter; a Sector with loaded false has been requested but has no block
	 * yet.
	 */
	private List loadedTiles = new ArrayList();
	private List pendingTiles = new ArrayList();
	/**
	 * Used only inside one loadStep pass to skip repeated tiles; it is keyed by absolute x, so it
	 * keeps a single z per x.
	 */
	private SparseArray tileIndex = new SparseArray();
	/**
	 * Slot in block.blocks[2].items whose payload is shown once the block for clickTile arrives.
	 */
	private int selectedSlot = -1;
	/**
	 * Set by getSectorInfo when a tapped sector has no polarity yet; the matching MSG_SECTOR_ADD
	 * reply shows the buttons and clears it together with pendingTouchTile.
	 */
	private boolean pendingClick = false;
	private Sector clickTile = new Sector(-1, -1, false);
	private Sector pendingTouchTile = new Sector(-1, -1, false);

	/**
	 * Set by panViewBy; clearSectorData only looks for missing tiles while it is set.
	 */
	private boolean visibilityDirty = false;
	private boolean panEnded = true;
	/**
	 * When set, drawFrame recomputes viewBounds and zoomScale from the current view and projection
	 * matrices.
	 */
	private boolean layoutDirty = true;
	/**
	 * Half width and half depth of the visible ground in world units, measured from the camera
	 * target.
	 */
	private PointF viewBounds = new PointF();
	private Vector3 cameraPos = new Vector3();
	private float zoomScale = 1f;

	/**
	 * Absolute corners from MSG_VISIBILITY_BOUNDS; while either is null, panViewBy does not clamp
	 * the camera.
	 */
	private tordania.geometry.Point visibleMin = null, visibleMax = null;
	/**
	 * Incremented by unloadMap; loadSectorAt requests a sector again when its cached frame carries
	 * an older tag.
	 */
	private int polarityVersion = 0;
	/**
	 * Set when the home tap queues a target tile that differs from the center; the block for that
	 * tile then clears enabled in applyBlock, which recenters the map on it.
	 */
	private boolean retargeting = false;

	private boolean animating = false;
	/**
	 * The home glide moves at camera offset divided by this many milliseconds per millisecond and
	 * stops at the latest once this much time has passed.
	 */
	private float animDuration = 500f;
	private float animVelX = 0f;
	private float animVelY = 0f;
	private Vector3 animStart = new Vector3();
	private long animTime = 0l;
	private long animLastTime = 0l;

	/**
	 * Added to camera.eye.z beyond camera.target.z each time the camera moves, so the eye always
	 * sits slightly behind the target.
	 */
	private float labelOffsetY = 0.01f;
	/**
	 * Asks drawFrame to re-test, on the next frame, whether the tap marker is still near the
	 * camera.
	 */
	private boolean markerCheckPending = true;
	private Frame selectedLabel = null;

	private TouchGesture gesture;
	private ButtonPanel markers;
	private TouchManager stage;
	private BaseRenderable worldMap;
	private CellMarkers sectorHighlight;
	private ArrayList sectorList;
	private ArrayList sectorPolarities;
	private ElementHolder routes;
	private TargetFollower cursor;
	private PickingCircles marker;
	private long lastCheck;

	public WorldMapScreen() {

		try {

			// Label margin is one sixtieth of the viewport width, for example 20 pixels on a 1200
			// pixel wide view.
			int margin = Camera.getViewport()[2] / 60;
			Frame label = new Frame();
			labelFont.scale = 0.7f;
			labelFont.colorText = 0xFFFFFF;
			label.addText("Loading...");
			label.defaultStyle = labelFont;
			label.setMargins(margin, margin, margin, margin);
			label.background = new NamedLeafExpression("i7322");
			loadingLabel = label;
			instance = this;
			
			setShape(99, 1f);
			camera.eye.z += labelOffsetY;
			sceneType = 2;
			
			gesture = new TouchGesture();
			// Eye height is position.y times size; every zoom or orientation change below
			// recomputes it the same way.
			camera.eye.y = position.y * size;
			
			light = new DirectionalLight();
			
			markers = new ButtonPanel();
			stage = new TouchManager();

			try {

				orientation = getOrientation();
				// Ratio of the long screen side to the short one, for example 1920 by 1080 gives
				// about 1.78; sizes are divided or multiplied by it when orientation changes.
				scaleFactor = Math.max(RenderResources.getViewport()[2], RenderResources.getViewport()[3]) / (float) Math.min(RenderResources.getViewport()[2], RenderResources.getViewport()[3]);
			
			} catch (Exception e) {

				e.printStackTrace();
				CrashReport.logger.logException(e);
				
			}
			
			sceneLoader = new SceneLoader();
			new SceneBuilder();
			// The 30 by 30 terrain plane matches the 30-unit grid that drawFrame uses to place up
			// to four copies of it.
			Plane terrain = new Plane(30f, 30f, 15f, 15f, false, true);
			MaskedTexture ground = new MaskedTexture("worldmask", "worldsand", "grasstiled1", 10, 10);
			ground.getId();
			terrain.getMaterial().loadTexture(ground);
			GameContext.getTextureManager().registerMaterialName("maskworld");
			terrain.addNode(new PointRotationY(0f, 0f, 0f, 0f));
			terrain.getState().cullFace = false;
			terrain.getState().depthTest = false;
			worldMap = terrain;
			
			sectorHighlight = new CellMarkers();
					
			// The origin offset starts unloaded, so the first block for the view center marks it
			// loaded and builds its layer.
			loadedTiles.add(new Sector(0, 0, false));
			sectorList = new ArrayList();
			sectorPolarities = new ArrayList();
			
			routes = new ElementHolder(mode, MSG_ROUTE_BUILD);
			
			// Both replies are handled in onMessage: the sector list fills sectorLabels and the
			// marker template, and the config fills configWidth and configHeight.
			Node2.sharedOffset.handleEvent(new Node2(mode, MSG_SECTOR_LIST, null));
			Node2.sharedOffset.handleEvent(new Node2(mode, MSG_CONFIG, null));
			
			float cursorWidth = Math.min(RenderResources.getViewport()[2], RenderResources.getViewport()[3]) * 0.15f;
			
			cursor = new TargetFollower(cursorWidth, cursorWidth, new BitmapTexture("home"), camera);
			cursor.setTarget(new Vector3(0f, 0f, 0f));
			stage.addTarget(cursor);
			
			marker = new PickingCircles(scale, scale * 1.1f);
						marker.hide();
			
			// Orientation 1 divides the sizes by scaleFactor, which is the same adjustment
			// drawFrame makes when it sees a switch from 0 to 1.
			if (orientation == 1) {

				size /= scaleFactor;
				sizeK /= scaleFactor;
				sizeM /= scaleFactor;
				
				camera.eye.y = position.y * size;
				cursor.setZoom(size);
				layoutDirty = true;
				markerCheckPending = true;
				
			}
			
			try {
				// Looper.prepare throws when the thread already has a looper, so the exception is
				// only printed.
				Looper.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			EventLoop.getInstance().setListener(this);
			
		} catch (Exception e) {

			CrashReport.logger.logException(e);
			e.printStackTrace();

		}
		
		// Sent after the outer try block, so the sector configuration is requested even when setup
		// failed partway.
		Node2.sharedOffset.handleEvent(new Node2(mode, MSG_SECTOR_SYNC, null));
		visible = false;
		ready = true;
		lastCheck = Clock.now();

	}

	/**
	 * Runs the full default setup first; if applying the block fails, the error is logged and the
	 * screen still exists without a center.
	 */
	public WorldMapScreen(VariantBlock block) {
		this();
		try {
			applyBlock(block);
		} catch (Exception e) {
			CrashReport.logger.logException(e);
			e.printStackTrace();
		}
	}

	public static WorldMapScreen getInstance() {
		return instance;
	}
	
	/*
	 * Clears all loaded tiles and releases the map textures
	 */
	public final void unloadMap() {
		
		// Nothing has loaded since the last unload, so there is nothing to release.
		if (idle) return;
		
		try {
				
			camera.target.set(0f, 0f, 0f);
			camera.eye.x = 0f;
			camera.eye.z = labelOffsetY;
			// Points the pending tap at the center with slot 40, so the next center block fills
			// the button panel from that slot.
			clickTile.x = viewCenter.x;
			clickTile.y = viewCenter.y;

			selectedSlot = 40;

			marker.hide();
			markers.reset();
			loadedTiles.clear();
			// The origin is re-added as already loaded with the current slots, so later blocks for
			// it replace its layer rather than adding a new one.
			Sector sctor = new Sector(0, 0, true);
			sctor.slots = textures;
			loadedTiles.add(sctor);
			sectorList.clear();
			int previousShape = shapeType;
			TileLayerBuilder.createObjectLayer(scale, sctor.slots, new PointRotationY(0f, 0f, 0f, 0f),
					sceneLoader, this, sctor, viewCenter.x, viewCenter.y);

		} catch (Exception e) {
			
			CrashReport.logger.logException(e);
			e.printStackTrace();
			
		}

		try {

			// Restores the materials behind buffer handles 3 to 6 and the terrain texture, then
			// releases the terrain render state; failures here are logged apart from the layer
			// reset above.
			GameContext.getTextureManager();
			MaterialManager.restoreMaterial(SceneLoader.getBufferHandle(3));
			GameContext.getTextureManager();
			MaterialManager.restoreMaterial(SceneLoader.getBufferHandle(4));
			GameContext.getTextureManager();
			MaterialManager.restoreMaterial(SceneLoader.getBufferHandle(5));
			GameContext.getTextureManager();
			MaterialManager.restoreMaterial(SceneLoader.getBufferHandle(6));
			GameContext.getTextureManager();
			MaterialManager.restoreMaterial(worldMap
					.getMaterial().getTexture());
			worldMap.getState().release();

		} catch (Exception e) {
			
			CrashReport.logger.logException(e);
			e.printStackTrace();
			
		}
			
		try {

			// Stops the event loop, which drawFrame starts again on its next call.
			EventLoop.getInstance().stop();
			
		} catch (Exception e) {
			
			CrashReport.logger.logException(e);
			e.printStackTrace();
			
		}
		
		// Bumping the version makes loadSectorAt treat every cached sector polarity as stale.
		polarityVersion += 1;
		idle = true;

	}

	public final ArrayList getSectorList() {	
		return sectorList;
	}

	/*
	 * Forgets requested sectors and their polarities
	 */
	private void clearSectorState() {
		// Called whenever the origin changes, because the cached polarities carry positions
		// relative to the old center.
		pendingSectors.clear();
		sectorPolarities.clear();
	}
	
	/**
	 * Pans the camera by a touch delta, clamped to the visible corners.
	 */
	private void panViewBy(float chX, float chY) {
		
		float moveByX, moveByY;
		// Converts the pixel move since the last touch into world units: the delta times the full
		// visible span over the viewport size. With viewBounds.x 5 on a 1000 pixel view, a finger
		// moving from 500 to 400 moves the target 1 unit.
		moveByX = (offsetZ - chX) * (viewBounds.x * 2) / RenderResources.getViewport()[2];
		moveByY = (targetX - chY) * (viewBounds.y * 2) / RenderResources.getViewport()[3];

		camera.target.x += moveByX;
		camera.target.z += moveByY;

		camera.eye.x = camera.target.x;
		camera.eye.z = camera.target.z + labelOffsetY;
		
		// The corners are absolute tiles, so the view center is subtracted before they are
		// compared with the relative camera target.
		if (visibleMin != null && visibleMax != null) {
			
			if (camera.target.x < visibleMin.x - viewCenter.x) {

				camera.target.x = visibleMin.x - viewCenter.x;
				
			} else if (camera.target.x > visibleMax.x - viewCenter.x) {

				camera.target.x = visibleMax.x - viewCenter.x;
				
			}
			
			if (camera.target.z < visibleMin.y - viewCenter.y) {

				camera.target.z = visibleMin.y - viewCenter.y;
				
			} else if (camera.target.z > visibleMax.y - viewCenter.y) {

				camera.target.z = visibleMax.y - viewCenter.y;
				
			}

			// The eye is placed again after clamping so that it stays over the clamped target.
			camera.eye.x = camera.target.x;
			camera.eye.z = camera.target.z + labelOffsetY;
			
		}

		// Panning can move the marker out of view and uncover unloaded tiles, so both checks are
		// flagged for later.
		markerCheckPending = true;
		visibilityDirty = true;
		
	}

	@Override
	public final void setRenderListener(GameView renderListener) {

		try {

			this.renderListener = renderListener;
			// Shows the info of the slot under the origin cell; the catch covers the case where no
			// block has filled textures yet.
			setActiveFrame(textures[GridCoords.cellIndex(new Vector3(0f, 0f, 0f), scale)].payload.info);

		} catch (Exception e) {

			e.printStackTrace();
			CrashReport.logger.logException(e);

		}

	}
	
	/**
	 * Applies a block of map data. The first block, or one that is not
	 * incremental, recenters the map and resets the loaded tiles.
	 */
	public final void applyBlock(VariantBlock block) {
		
		// A reply for the tile the home tap asked for is turned into a recentering block, which
		// ends retargeting.
		if (retargeting && targetTile != null && targetTile.x == block.minValue && targetTile.y == block.maxValue) { block.enabled = false; retargeting = false; }
		
		// A block with enabled false, or the first block ever, resets the view: it asks again for
		// visibility bounds and target, homes the camera and keeps only a loaded origin tile.
		if (!block.enabled || viewCenter == null) {
			
			Node2.sharedOffset.handleEvent(new Node2(mode, MSG_VISIBILITY_BOUNDS, null));
			Node2.sharedOffset.handleEvent(new Node2(mode, MSG_TARGET_SET, null));
			
			visibleMin = null;
			visibleMax = null;
			camera.target.set(0f, 0f, 0f);
			camera.eye.x = 0f;
			camera.eye.z = labelOffsetY;
			loadedTiles.clear();
			sectorList.clear();
			Sector sctor0 = new Sector(0, 0, true);
			sctor0.slots = textures;
			loadedTiles.add(sctor0);

			// The first block sets the origin; its enabled flag is cleared so the layer built
			// below becomes currentSector.
			if (viewCenter == null) {
			
				sectorsQueued = false;
				clearSectorState();
				viewCenter = new Sector(block.minValue, block.maxValue, true);
				sectorHighlight.setOrigin(block.minValue, block.maxValue);
				block.enabled = false;
				
			} else if (block.minValue != viewCenter.x || block.maxValue != viewCenter.y) {
				
				viewCenter.set(block.minValue, block.maxValue, true);
				sectorHighlight.setOrigin(block.minValue, block.maxValue);
				clearSectorState();
				sectorsQueued = false;
				
			}
			
			markers.setAnchor(block.minValue, block.maxValue);
			marker.setPosition(0f, -0.05f);
			textures = block.blocks[2].items;
			
			// With a render listener attached, the new center's slot 40 is queued for display as
			// if it had been tapped.
			if (renderListener != null) {

				clickTile.x = viewCenter.x;
				clickTile.y = viewCenter.y;
				selectedSlot = 40;
				
			}
			
		}
		
		if (viewCenter.x == block.minValue && viewCenter.y == block.maxValue)
			textures = block.blocks[2].items;
		
		// Relative offset of this block from the origin; only a loaded tile entry with this offset
		// gets a layer.
		int x = block.minValue - viewCenter.x;
		int y = block.maxValue - viewCenter.y;

		for (int i = 0; i < loadedTiles.size(); i++) {

			Sector old = (Sector) loadedTiles.get(i);
			if (old.x != x || old.y != y) continue;
			int idx = -1;
			// A tile that was already loaded has an older layer; it is found by its absolute
			// coordinates so it can be dropped after the new one is built.
			if (old.loaded) {
				
				for (int j = 0; j < sectorList.size(); j++) {

					BlendLayer el = (BlendLayer) sectorList.get(j);
					if (el.getWidth() == block.minValue &&
							el.getHeight() == block.maxValue) {
						
						idx = j;
						break;
						
					}
					
				}
				
			} else old.loaded = true;
			old.slots = block.blocks[2].items;
			int previousShape = shapeType;
			// The layer is placed at the block's offset from the origin, so a block at center plus
			// 9 in x lands 9 units to the right.
			BlendLayer el = TileLayerBuilder.createObjectLayer(scale, old.slots, new PointRotationY(block.minValue - viewCenter.x, 0f, block.maxValue - viewCenter.y, 0f),
					sceneLoader, this, old, block.minValue, block.maxValue);
			
			if (!block.enabled) currentSector = el;
			
			// Removal happens after the new layer exists, and only the first matching tile entry
			// is handled.
			if (idx != -1) sectorList.remove(idx);
			break;
			
		}

		
		// This block is the one a tap was waiting for: the selected slot's buttons are shown, or
		// for an empty slot the panel opens at the marker's absolute tile.
		if (clickTile.x == block.minValue && clickTile.y == block.maxValue) {
			
			if (block.blocks[2].items[selectedSlot] != null) {
				
				markers.setButtons(block.blocks[2].items[selectedSlot].payload.ext);
				
			} else {
				
				markers.showAt(viewCenter.x + (int) marker.getRootNode().getPosition(Axis.X),
						viewCenter.y + (int) marker.getRootNode().getPosition(Axis.Z));
								
			}
			
			markers.setContent(selectedLabel);
			
		}

		idle = false;
		Log.v("WorldMap2d", "Sectors loaded: " + loadedTiles.size());

	}

	@Override
	public final void onEvent(VariantBlock ev, boolean flag) {

		// Blocks are only queued here; the event loop decides when they are processed.
		EventLoop.getInstance().enqueue(ev);
		
	}

	@Override
	public final void onMessage(Node2 message) {
		
		super.onMessage(message);

		// Labels are drawn only when zoomed in to the lower 30 percent of the size range; with
		// sizeM 10 and sizeK 20 that means size 13 or less.
		if (message.code == EventType.DRAW_OVERLAY &&
				size <= sizeM + (sizeK - sizeM) * 0.3f) {

			float olx = message.getPointerX(), oly = message.getPointerY();
			// The message is moved to the origin for drawing, and the finally block moves it back
			// even when a layer throws.
			message.translate((int) -olx, (int) -oly);
			
			try {
				
				// Uses the render order from the last drawActors, so labels appear only on layers
				// that passed the bounds test.
				if (sectorList.size() > 1) {
					for (int i = 0; i < renderCount; i++) {
						
						((BlendLayer) sectorList
								.get(renderOrder[i]))
								.drawLabels(message, zoomScale, viewBounds, cameraPos, size);
						
					}
				} else currentSector.drawLabels(message, zoomScale, viewBounds, cameraPos, size);
					
			} finally {

				message.translate((int) olx, (int) oly);
				
			}
			
		}
	
		if (message.code == MSG_VISIBILITY_BOUNDS) {
			
			Trace.debug(getClass(), "got message");
			
			ObjectList list = (ObjectList) message.payload;
			tordania.geometry.Point vMins = new tordania.geometry.Point();
			tordania.geometry.Point vMaxs = new tordania.geometry.Point();
			vMins.x = list.getIntValueAt(0);
			vMins.y = list.getIntValueAt(1);
			vMaxs.x = list.getIntValueAt(2);
			vMaxs.y = list.getIntValueAt(3);

			// The bounds are kept only when they contain the view center; otherwise clamping is
			// switched off.
			if (viewCenter.x >= vMins.x && viewCenter.y >= vMins.y &&
					viewCenter.x <= vMaxs.x && viewCenter.y <= vMaxs.y) {
			
				visibleMin = vMins;
				visibleMax = vMaxs;
				
				if (overlay != null)
					overlay.createBar(visibleMin.x - viewCenter.x, visibleMin.y - viewCenter.y,
							visibleMax.y - viewCenter.y);
				
			} else {

				visibleMin = null;
				visibleMax = null;
				
				Trace.debug(getClass(), "visibilityCorners reset");
				
			}
			
		} else {

			if (message.code == MSG_TARGET_SET && viewCenter != null) {

				Point pnt = (Point) message.payload;

				// The target is stored in absolute tiles, and the cursor gets its offset from the
				// origin.
				targetTile = new Sector(pnt.x, pnt.y, true);
				
				cursor.setTarget(new Vector3(targetTile.x - viewCenter.x, 0f, targetTile.y - viewCenter.y));
				
			}

			if (message.code != MSG_TILE_UPDATE) {

				if (message.code == MSG_SECTOR_SYNC) {
					
					BorderedFrame.loadConfig((ObjectList) message.payload);
					
				} else if (message.code == MSG_ROUTE_BUILD) {

					routes.setElement(message);
					
				} else {

					if (message.code == MSG_SECTOR_ADD && viewCenter != null) {
						
						// Each reply carries sector x, y, a polarity value and a name; all cached
						// frames that match are refreshed with the new value and version, and
						// gradient ends as the last match.
						ObjectList polarity = (ObjectList) message.payload;
						int sectorX = polarity.getIntValueAt(0);
						int sectorY = polarity.getIntValueAt(1);
						boolean known = false;
						BorderedFrame gradient = null;
						
						for (int i = 0; i < sectorPolarities.size(); i++) {
							
							if (((BorderedFrame) sectorPolarities.get(i)).matches(sectorX, sectorY)) {
							
								((BorderedFrame) sectorPolarities.get(i)).setSector(polarity.getIntValueAt(2), polarityVersion);
								gradient = ((BorderedFrame) sectorPolarities.get(i));
								Trace.debug(getClass(), "refresh sector polarity " + sectorX + " " + sectorY);
								known = true;
			
							}
							
						}
						
						if (!known) {

							Trace.debug(getClass(), "add new sector polarity " + sectorX + " " + sectorY);
							
							// A new frame's sprite sits at the sector's middle less half a cell,
							// relative to the origin; with sector width 30 and scale 1, sector x
							// 90 lands at 104.5 minus the center x.
							PointRotationY spritePos = new PointRotationY(
									polarity.getIntValueAt(0) + BorderedFrame.getSectorWidth() / 2 - scale / 2f - viewCenter.x,
									0f, polarity.getIntValueAt(1) + BorderedFrame.getSectorHeight() / 2 - scale / 2f - viewCenter.y, 0f);

							gradient = new BorderedFrame(polarity.getIntValueAt(2), sectorX, sectorY, polarity.getStringAt(3), spritePos);

							sectorPolarities.add(gradient);
							
						}
						
						// gradient is always set here, either found or created; the sector holding
						// the pending tile is that tile minus its remainder, so tile 47 with width
						// 30 falls in sector 30.
						if (pendingClick && gradient.matches(pendingTouchTile.x - (pendingTouchTile.x %
								BorderedFrame.getSectorWidth()), pendingTouchTile.y - (pendingTouchTile.y %
								BorderedFrame.getSectorHeight()))) {
							
							// The panel opens only if the marker still sits on the tile that was
							// tapped.
							if (marker.isVisible() &&
									marker.getRootNode().getPosition(Axis.X) + viewCenter.x == pendingTouchTile.x &&
									marker.getRootNode().getPosition(Axis.Z) + viewCenter.y == pendingTouchTile.y) {

								markers.showAt(pendingTouchTile.x, pendingTouchTile.y);
								
							}
							
							pendingTouchTile.reset();
							pendingClick = false;
							
						}

						// Sector replies stop here, so routes and markers never see them.
						return;
						
					}

					if (message.code == MSG_SECTOR_LIST) {
						
						ObjectList labels = (ObjectList) message.payload;
						// The last two entries are the marker template and its text; the earlier
						// entries are label frames indexed by the type value.
						sectorLabels = new Frame[labels.size()];

						for (int i = 0; i < sectorLabels.length - 2; i++) 
							sectorLabels[i] = (Frame) labels.get(i);
						markers.setTemplate((AnimatedSprite) labels.get(labels.size() - 2));
						markers.setText(labels.getStringAt(labels.size() - 1));
						return;
						
					}

					if (message.code == MSG_CONFIG) {
						
						ObjectList list = (ObjectList) message.payload;
						configWidth = list.getIntegerAt(0);
						configHeight = list.getIntegerAt(1);
						
					} else {

						// Any other message goes to routes and markers.
						routes.handleEvent(message);
						markers.handleEvent(message);
						
					}

				}

			}

		}

	}

	public final void showSectorLabel(PropertyMap info) {

		// The type value picks the label frame, which receives a SELECT event with the info and
		// then becomes the render listener's target.
		int type = ((IntValue) info.getByName("type")).value;
		sectorLabels[type].handleEvent(new Node2(EventType.DEFAULT_MODE, EventType.SELECT, info));
		selectedLabel = sectorLabels[type];
		renderListener.setListener(sectorLabels[type]);

	}

	@Override
	public final void drawFrame(AndroidGL20 gl) {

		try {
	
			currentScene = sceneType;

			boolean isCrouching, isTOFL, isTOFR, isTOFT, isTOFB;
			lastFrameTime4 = System.currentTimeMillis();
			
			// This scene's frame also drives loading in the castle and resource scenes whenever
			// they exist.
			if (CastleScene.getInstance() != null) CastleScene.getInstance().loadStep();
			if (ResourceLands2d.getInstance() != null) ResourceLands2d.getInstance().loadStep();
			
			ClockPanel.setVisible(false);
			C_Canvas.setFlag(true);
			
			// onHide sets needsRebuild, so buttons and routes are attached again on the first
			// frame after the scene returns.
			if (needsRebuild) {
				
				markers.attachButtons();
				routes.show();
				needsRebuild = false;
				
			}

			EventLoop.getInstance().start();
			
			// Once the sector configuration has loaded, the center's sector is requested, plus
			// each neighbor whose edge is fewer than 5 tiles away. With width 30, center x 27
			// gives a remainder above 25 and asks for the right neighbor; x 62 gives 2 and asks
			// for the left one.
			if (!sectorsQueued && BorderedFrame.isLoaded()) {

				requestSectorAt(viewCenter.x, viewCenter.y);
				
				isTOFR = false;
				isTOFL = false;
				isTOFT = false;
				isTOFB = false;
				if (viewCenter.x % BorderedFrame.getSectorWidth() > BorderedFrame.getSectorWidth() - 5) isTOFR = true;
				else if (viewCenter.x % BorderedFrame.getSectorWidth() < 5) isTOFL = true;
				
				if (viewCenter.y % BorderedFrame.getSectorHeight() > BorderedFrame.getSectorHeight() - 5) isTOFB = true;
				else if (viewCenter.y % BorderedFrame.getSectorHeight() < 5) isTOFT = true;

				if (isTOFR)
					requestSectorAt(viewCenter.x + BorderedFrame.getSectorWidth(), viewCenter.y);
				if (isTOFL)
					requestSectorAt(viewCenter.x - BorderedFrame.getSectorWidth(), viewCenter.y);
				if (isTOFB)
					requestSectorAt(viewCenter.x, viewCenter.y + BorderedFrame.getSectorHeight());
				if (isTOFT)
					requestSectorAt(viewCenter.x, viewCenter.y - BorderedFrame.getSectorHeight());
				// Diagonal sectors are requested only when the center is near both of their edges.
				if (isTOFR && isTOFB)
					requestSectorAt(viewCenter.x + BorderedFrame.getSectorWidth(), viewCenter.y + BorderedFrame.getSectorHeight());
				if (isTOFR && isTOFT)
					requestSectorAt(viewCenter.x + BorderedFrame.getSectorWidth(), viewCenter.y - BorderedFrame.getSectorHeight());
				if (isTOFL && isTOFB)
					requestSectorAt(viewCenter.x - BorderedFrame.getSectorWidth(), viewCenter.y + BorderedFrame.getSectorHeight());
				if (isTOFL && isTOFT)
					requestSectorAt(viewCenter.x - BorderedFrame.getSectorWidth(), viewCenter.y - BorderedFrame.getSectorHeight());

				sectorsQueued = true;
				
			}
			
			stage.update();

			// Home button: glide the camera back to the center sector
			if (!animating && cursor.consumeTap()) {

				if (targetTile != null && !(viewCenter.x == targetTile.x && viewCenter.y == targetTile.y)) {

					queueTile(targetTile.x - viewCenter.x, targetTile.y - viewCenter.y);
					retargeting = true;
					
				} else {
					
					gesture.reset();
					animating = true;
					animStart.set(0f, 0f, 0f);
					// Speed per millisecond that covers the current offset in animDuration; a
					// target at x 10 moves 0.02 units per millisecond.
					animVelX = camera.target.x / animDuration;
					animVelY = camera.target.z / animDuration;
					if (textures[40] != null) setActiveFrame(textures[40].payload.info);
					marker.setPosition(0f, -0.05f);
					animTime = System.currentTimeMillis();
					animLastTime = animTime;
					
				}

			}

			if (animating) {
				
				long thisMoment = System.currentTimeMillis();
				// Each step uses the time since the previous frame, so the glide speed does not
				// depend on frame rate.
				float tdelta = thisMoment - animTime, bdeltaX, bdeltaY;
				bdeltaX = animVelX * tdelta;
				bdeltaY = tdelta * animVelY;

				gesture.reset();
				camera.eye.x -= bdeltaX;
				camera.eye.z -= bdeltaY;
				camera.target.x -= bdeltaX;
				camera.target.z -= bdeltaY;
				animTime = thisMoment;

				// The glide ends within 0.5 units of the origin or after animDuration, then snaps
				// the camera to animStart and shows the center's buttons.
				if ((Math.abs(camera.target.x) < 0.5f &&
						Math.abs(camera.target.z) < 0.5f) ||
						(thisMoment - animLastTime) > animDuration) {
				
					if (textures[40] == null) markers.showAt(viewCenter.x, viewCenter.y);
					else markers.setButtons(textures[40].payload.ext);
					markers.setAnchor(viewCenter.x, viewCenter.y);
					camera.eye.x = animStart.x;
					camera.eye.z = animStart.z + labelOffsetY;
					camera.target.x = animStart.x;
					camera.target.z = animStart.z;
					animating = false;
					
				}

			}

			// While a fling is running, its current point is fed to panViewBy as if it were a
			// finger, and becomes the new last touch position.
			if (gesture.isFinished()) {

				float flingX = gesture.getCurrX();
				float flingY = gesture.getCurrY();
				panViewBy(flingX, flingY);
				offsetZ = flingX;
				targetX = flingY;
				
				panEnded = false;
				
			} else if (!panEnded) {
				
				panEnded = true;
							
			}

			cameraPos.set(camera.target);
			super.drawFrame(gl);

			// Runs after zoom, rotation or a screen state change, since all of them change how
			// much ground is visible.
			if (layoutDirty || displayState != ScreenState.current()) {

				int orientationIter = getOrientation();
				if (orientationIter != orientation) {

					boolean switched = false;
					// Each switch scales size and both limits by scaleFactor in opposite
					// directions, so a round trip restores them.
					if (orientation == 1 && orientationIter == 0) {
						
						size *= scaleFactor;
						sizeK *= scaleFactor;
						sizeM *= scaleFactor;
						switched = true;
						
					} else if (orientation == 0 && orientationIter == 1) {

						size /= scaleFactor;
						sizeK /= scaleFactor;
						sizeM /= scaleFactor;
						switched = true;
						
					}

					if (switched) {

						camera.eye.y = position.y * size;
						cursor.setZoom(size);
						camera.updateViewMatrix();
						layoutDirty = true;
						markerCheckPending = true;
						
					}
					
					orientation = orientationIter;
								
				}
								
				// viewBounds becomes the distance from the target to the ground point the view
				// returns for (0, 0).
				viewBounds = RenderResources.groundPoint(0f, 0f, camera.getViewMatrix(), Camera.getProjectionMatrix());
				// zoomScale is pixels per world unit: viewport width over twice the half extent,
				// for example 1080 over 12 gives 90.
				zoomScale = Math.abs(Camera.getViewport()[2] / (viewBounds.x - camera.target.x) / 2f);
				viewBounds.x = Math.abs(viewBounds.x - camera.target.x);
				viewBounds.y = Math.abs(viewBounds.y - camera.target.z);

				if (orientation == 0) cursor.setTolerance(viewBounds.x, viewBounds.y);
				else cursor.setTolerance(viewBounds.x * scaleFactor, viewBounds.y * scaleFactor);

				layoutDirty = false;

				markerCheckPending = true;
				displayState = ScreenState.current();

			}

			if (marker.isVisible() && markerCheckPending) {
				
				markerCheckPending = false;
				// Square root of a square is the absolute distance of the marker from the camera
				// target on each axis.
				float deltaTouchX = FloatMath.sqrt((camera.target.x - marker.getRootNode()
						.getPosition(Axis.X)) * (camera.target.x - marker.getRootNode().getPosition(Axis.X))),
						deltaTouchY = FloatMath.sqrt(((camera.target.z - marker.getRootNode()
								.getPosition(Axis.Z)) * (camera.target.z - marker.getRootNode().getPosition(Axis.Z))));
				// In states 0 and 1 the panel collapses once the marker lies more than half a unit
				// beyond the visible half extent; in states 2 and 3 an idle panel starts again
				// when the marker returns into view.
				if (markers.getState() == 0 ||
						markers.getState() == 1) {

					if (deltaTouchX > viewBounds.x + 0.5f || deltaTouchY > viewBounds.y + 0.5f) {
						
						markers.collapse();
						setActiveFrame(null);
						
					}
					
				} else {

					if (markers.isIdle() && (markers.getState() == 2 ||
							markers.getState() == 3)) {

						if (deltaTouchX <= viewBounds.x + 0.5f && deltaTouchY <= viewBounds.y + 0.5f) {

							markers.start();
							setActiveFrame(selectedLabel);
							
						}
						
					}

				}

			}
			
			light.update(camera);

			// Premultiplied alpha blending
			GLES20.glBlendFunc(GLES20.GL_ONE,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			GameContext.getShaderManager().useShaderOfType(ShaderType.PerPixelTexturedShaderNoLight);

			// Above 60 loaded tiles, up to 20 hidden layers are dropped; only layers whose
			// coordinates differ from the center on both axes qualify, and their tiles leave
			// loadedTiles so they can be queued again.
			if (loadedTiles.size() > 60) {
				
				int deleteCount = 0;

				try {
					
					for (Iterator iterator = sectorList.iterator(); iterator.hasNext() &&
							deleteCount < 20;) {
						BlendLayer el = (BlendLayer) iterator.next();
						if (el.getWidth() != viewCenter.x &&
								el.getHeight() != viewCenter.y && !el.isVisible()) {

							deleteCount += 1;
							loadedTiles.remove(el.getOwner());
							iterator.remove();
							
						}
						
					}

				} catch (Exception e) {  e.printStackTrace(); CrashReport.logger.logException(e); }
				
			}

			// Draw the terrain tiles that cover the camera view

			int
			intCamX = (int) camera.target.x,
			intCamZ = (int) camera.target.z;

			// The camera position is moved to absolute tiles, snapped down to the 30-unit terrain
			// grid and made relative again.
			int
			atX = intCamX + viewCenter.x,
			atZ = intCamZ + viewCenter.y;

			atX -= atX % 30;
			atZ -= atZ % 30;

			atX -= viewCenter.x;
			atZ -= viewCenter.y;

			// The flags mark which of two columns and two rows the view overlaps; the first plane
			// reaches to atX plus 15. With target x 40, atX 30 and viewBounds.x 8, both columns
			// are drawn.
			isCrouching = camera.target.x - viewBounds.x <= (atX + 15);
			isTOFT = camera.target.z - viewBounds.y <= (atZ + 15);
			isTOFR = camera.target.x + viewBounds.x >= (atX + 15) && camera.target.x - viewBounds.x <= (atX + 45);
			isTOFB = camera.target.z + viewBounds.y >= (atZ + 15) && camera.target.z - viewBounds.y <= (atZ + 45);

			// One plane object is moved and drawn up to four times.
			if (isCrouching && isTOFT) {

				worldMap.getRootNode().setPosition(atX, 0f, atZ);
				worldMap.render(gl, camera, light);

			}
			if (isTOFT && isTOFR) {

				worldMap.getRootNode().setPosition(atX + 30, 0f, atZ);
				worldMap.render(gl, camera, light);

			}
			if (isCrouching && isTOFB) {

				worldMap.getRootNode().setPosition(atX, 0f, atZ + 30);
				worldMap.render(gl, camera, light);

			}
			if (isTOFR && isTOFB) {

				worldMap.getRootNode().setPosition(atX + 30, 0f, atZ + 30);
				worldMap.render(gl, camera, light);

			}
			
			drawActors(gl);
			
			stage.render(gl);

			endOffscreen();

		} catch (Exception e) {
			
			CrashReport.logger.logException(e);
			e.printStackTrace();
			
		}

		// Runs even after an exception, so unloadMap always finds the scene active after a frame.
		idle = false;

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		boolean handled = false;

		// Touches are ignored while the controller is busy or a glide runs, and any touch the
		// cursor stage consumes never reaches the map.
		if (GameController.instance != null && !GameController.instance.isBusy() && !animating && !stage.onTouchEvent(event)) {

			float
			touchX = event.getX(),
			touchY = event.getY();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				
			case MotionEvent.ACTION_DOWN:

				offsetZ = event.getX(); 
				targetX = event.getY();
				speedZ = 0f;
				startTime = System.currentTimeMillis();

				gesture.reset();
				touchMode = 1;
				break;

			case MotionEvent.ACTION_UP:

				// A release counts as a tap when it comes within 500 ms and the total finger
				// travel stays under 5 percent of the viewport height.
				if (System.currentTimeMillis() - startTime < 500 &&
						speedZ < RenderResources.getViewport()[3] * 0.05f)
				{

					Vector3 touchedAt = RenderResources.groundCell(scale, event.getX(),
							event.getY(), camera.getViewMatrix(), Camera.getProjectionMatrix());
					
					// A tap on a different cell moves the marker and looks up that cell; a tap on
					// the same cell toggles the marker and panel.
					if (touchedAt.x != marker.getRootNode().getPosition(Axis.X) ||
							touchedAt.z + -0.05f !=
							marker.getRootNode().getPosition(Axis.Z)) {			
						
						marker.setPosition(touchedAt.x, touchedAt.z + -0.05f);
						int intTouchX = (int) touchedAt.x;
						int intTouchZ = (int) touchedAt.z;

						int atX = intTouchX + viewCenter.x;
						int atZ = viewCenter.y + intTouchZ;
						
						// Negative absolute coordinates wrap by adding 65536, so -3 becomes 65533.
						if (atX < 0) atX += 65535 + 1;
						if (atZ < 0) atZ += 65535 + 1;
						
						markers.setAnchor(atX, atZ);
						
						// Rounds to the nearest multiple of 9 away from zero: 13 becomes 17 and
						// then 9, -13 becomes -9, and 3 stays in tile 0.
						int roundedZ = intTouchZ > 4 ? intTouchZ + 4 :
							intTouchZ < -4 ? intTouchZ - 4 : intTouchZ;
						int sectorX = (intTouchX > 4 ? intTouchX + 4 :
							intTouchX < -4 ? intTouchX - 4 : intTouchX) / 9 * 9;
						int sectorZ = roundedZ / 9 * 9;
						
						// Converts to a cell inside that tile, so 13 becomes 4.
						if (Math.abs(intTouchX) > 4) intTouchX -= sectorX;
						if (Math.abs(intTouchZ) > 4) intTouchZ -= sectorZ;
						boolean known = false;
						for (int i = 0; i < loadedTiles.size(); i += 1) {
			
							Sector old = (Sector) loadedTiles.get(i);
							if (old.x != sectorX || old.y != sectorZ) continue;
							int slot = GridCoords.cellIndex(
									new Vector3(intTouchX, 0f, intTouchZ), scale);
			
							// A loaded tile shows the slot's buttons right away; an unloaded one
							// records the tile and slot and shows the loading label until the
							// block arrives.
							if (old.loaded) {

								if (old.slots[slot] != null) {

									markers.setButtons(old.slots[slot].payload.ext);
									
								} else {

									Trace.debug(getClass(), "click " + touchedAt.x + " " + touchedAt.z);
			
									markers.showAt(viewCenter.x + (int) (touchedAt.x),
											viewCenter.y + (int) (touchedAt.z));
									
								}
								
								clickTile.reset();
			
							} else {

								clickTile.x = viewCenter.x + sectorX;
								clickTile.y = viewCenter.y + sectorZ;

								selectedSlot = slot;
								setActiveFrame(loadingLabel);
								
							}
			
							known = true;
			
						}
			
						// A tile that is not known yet is queued, and the tap waits for its block
						// in the same way.
						if (!known) {

							queueTile(sectorX, sectorZ);
							clickTile.x = viewCenter.x + sectorX;
							clickTile.y = viewCenter.y + sectorZ;
							selectedSlot = GridCoords
									.cellIndex(new Vector3(intTouchX, 0f, intTouchZ), scale);
							
							setActiveFrame(loadingLabel);
							
						}
						
					} else {
						
						if (!marker.isVisible()) {
						
							marker.setPosition(touchedAt.x, touchedAt.z + -0.05f);
							Trace.info(getClass(), "show touch");
							markers.start();
							setActiveFrame(selectedLabel);
							
						} else {
							
							marker.hide();
							Trace.info(getClass(), "hide touch");
							markers.collapse();
							setActiveFrame(null);
							
						}
						
					}
					
				} else if (touchMode == 1) {

					// A pan that did not qualify as a tap hands its release point to the fling
					// gesture.
					gesture.fling((int) touchX, (int) touchY);

				}
				
				startTime = 0L;
				dragReleased = false;
				touchMode = 0;
				break;

			case MotionEvent.ACTION_MOVE:

				if (touchMode == 1) {

					// speedZ adds up the travel in both axes and decides later whether the release
					// was a tap.
					speedZ = speedZ + Math.abs(offsetZ - touchX)
							+ Math.abs(targetX - touchY);

					panViewBy(touchX, touchY);
					gesture.addSample((int) (touchX - offsetZ), (int) (touchY - targetX));
					offsetZ = touchX;
					targetX = touchY;
					break;
					
				}

				if (touchMode == 2) {
					
					// Pushing the start time back means a pinch release can never count as a tap.
					startTime -= 2000;
					float distance = getPinchDistance(event);
					try {
						
						// Only pinch changes over 0.5 percent of the display size zoom; the value
						// is averaged over the last three steps.
						if (Math.abs(pinchBaseDistance - distance) > RenderResources
								.getDisplaySize()[3] * 0.005f) {
							
							float value = (pinchBaseDistance - distance);
							
							// Average the last three pinch steps to smooth the zoom
							if (pending.size() >= 3) {
							
								pending.remove(0);
								pending.add(pinchBaseDistance - distance);
								float sum = pending.get(0) + pending.get(1);
								value = (pending.get(2) + sum) / 3f;
								
							} else {
								
								pending.add(value);
								
							}
							
							float base = getSize();
							// Zoom is clamped between the minimum and maximum size, then the eye
							// height and cursor zoom follow.
							setSize(value * zoomSpeed * 0.1f + base);
							if (getSize() > getMaxSize())
								setSize(getMaxSize());
							if (getSize() < getMinSize())
								setSize(getMinSize());

							camera.eye.y = position.y * size;
							cursor.setZoom(size);

							layoutDirty = true;
							markerCheckPending = true;
							pinchBaseDistance = getPinchDistance(event);

						}
						
					} catch (Exception e) {

						// Any failure ends the pinch and reports the event as not handled.
						touchMode = 0;
						return handled;
						 
					}

				}

				break;

			case MotionEvent.ACTION_POINTER_DOWN:

				touchMode = 2;
				pinchBaseDistance = getPinchDistance(event);

				try {
					
					gesture.reset();

				} catch (Exception e) {

					touchMode = 0;

				}

				break;

			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;

				gesture.reset();
				break;

			default:
				break;

			}

			handled = true;

		}

		return handled;
		
	}

	public final PropertyMap getSectorInfo(int x, int z) {

		String preview = "", pic = "", ctrl = "";
		int
		intValue = -1,
		isCrouching = x;

		// The sector is found by subtracting each coordinate's remainder, before the coordinates
		// are wrapped.
		int
		atX = x - (isCrouching % BorderedFrame.getSectorWidth()),
		atZ = z - (z % BorderedFrame.getSectorHeight());
		
		for (int i = 0; i < sectorPolarities.size(); i++) {

			if (((BorderedFrame) sectorPolarities.get(i)).matches(atX, atZ)) {

				intValue = ((BorderedFrame) sectorPolarities.get(i)).getSector();
				preview = ((BorderedFrame) sectorPolarities.get(i)).getName();
				Trace.debug(getClass(), "found polarity: " + preview);
				
				break;
				
			}

		}

		if (isCrouching < 0) isCrouching += 65535 + 1;
		if (z < 0) z += 65535 + 1;

		// Polarity values 0, 2 and 1 pick an icon and a control label; any other value, including
		// -1 when no sector matched, marks the tap as pending until its sector reply arrives.
		if (intValue == 0) {
	
			pic += "i7532";
			ctrl += "Нейтрально";
			
		} else if (intValue == 2) {
	
			pic += "i7530";
			ctrl += "Единство";
			
		} else if (intValue == 1) {
	
			pic += "i7531";
			ctrl += "Легион";
			
		} else {

			pendingClick = true;
			pendingTouchTile.set(isCrouching, z, false);
			pic += "i7532";
			ctrl += "Не захвачено";
			preview = "-";
			
		}

		PropertyMap her = new PropertyMap();
		her.putNumberByName("type", 0);
		her.putNumberByName("x", isCrouching);
		her.putNumberByName("y", z);
		her.putStringByName("cntrl", ctrl);
		her.putValueByName("conPic", new FrameView(pic));
		her.putStringByName("prvinc", preview);
		
		return her;

	}

	@Override
	public final void onHide() {

		// Buttons and routes are detached here and attached again by the next drawFrame.
		needsRebuild = true;
		markers.detachButtons();
		routes.hide();
				
	}

	public final void markSector(int x, int z) {

		Trace.debug(getClass(), "mark");
		sectorHighlight.markCell(x, z);
		
	}

	@Override	
	protected final void drawActors(AndroidGL20 gl) {

		// Draw order: sector frames, overlays, the bounds pass for the layers, the marker's back,
		// the layers, the marker's front, the bar overlay and the highlights.
		for (int i = 0; i < sectorPolarities.size(); i++)
			((BorderedFrame) sectorPolarities.get(i)).render(gl, camera, light);

		for (int i = 0; i < overlays.size(); i++) {
			
			overlays.get(i).render(gl, camera, light);
		
		}
		
		// Stale entries are reset to -1 and only the first eight layers in range are recorded.
		for (int i = 0; i < renderOrder.length; i++) renderOrder[i] = -1;
		int
		orderIndex = 0;

		renderCount = 0;
		
		if (sectorList.size() > 1) {

			boolean isVisible;
			
			for (int i = 0; i < sectorList.size(); i++) {

				isVisible = ((BlendLayer) sectorList.get(i))
						.renderIfInBounds(gl, camera, light, viewBounds);
				if (isVisible) {
					
					renderOrder[orderIndex] = i;
					orderIndex += 1;
					renderCount += 1;
					if (orderIndex > renderOrder.length - 1) break;
					
				}				

			}

		} else {

			currentSector.renderIfInBounds(gl, camera, light, viewBounds);
			
		}

		marker.drawBack(gl, camera, light);
		
		if (sectorList.size() > 1) {

			for (int i = 0; i < renderCount; i++) {

				((BlendLayer) sectorList.get(renderOrder[i])).render(gl, camera, light);
	
			}
			
		} else {

			currentSector.render(gl, camera, light);

		}

		marker.drawFront(gl, camera, light);


		if (overlay != null) overlay.render(gl, camera, light);
				
		sectorHighlight.render(gl, camera, light);
		
	}

	/*
	 * Queues the tiles around the camera that are not loaded yet
	 */
	public final void clearSectorData() {

		long
		thisMoment = Clock.now();

		// Runs at most once a second, only after panning and never during a glide.
		if (!visibilityDirty || thisMoment - lastCheck < 1000l || animating) return;

		int
		intCamX = (int) camera.target.x,
		intCamZ = (int) camera.target.z;
		
		// Tile under the camera, rounded to the 9 grid as in onTouchEvent; camera x 13 gives tile
		// 9.
		int cellZ = intCamZ > 4 ? intCamZ + 4 :
			intCamZ < -4 ? intCamZ - 4 : intCamZ;
		int cellX = (intCamX > 4 ? intCamX + 4 :
			intCamX < -4 ? intCamX - 4 : intCamX) / 9 * 9;
		cellZ = cellZ / 9 * 9;

		int
		boxX,
		boxZ;

		boolean
		c = false,
		l,
		f,
		r = false;
		
		// The neighbor tile lies on the side the camera leans toward, so x 13 adds tile 18; at
		// exactly 0 there is no neighbor on that axis and the diagonal is skipped.
		if (intCamX > 0f) { boxX = cellX + 9; l = false; } else if (intCamX < -0f) { boxX = cellX - 9; l = false; }

		else { boxX = cellX; l = true; }
			
		if (intCamZ > 0f) { boxZ = cellZ + 9; f = false; } else if (intCamZ < -0f) { boxZ = cellZ - 9; f = false; } else {
			boxZ = cellZ; f = true; }

		if (l || f) r = true;

		// Marks each of the up to four tiles that already appear in loadedTiles, then queues only
		// the ones that are missing.
		for (int i = 0; i < loadedTiles.size(); i++) {

			Sector old = (Sector) loadedTiles.get(i);
			if (!c && old.x == cellX && old.y ==
					cellZ) c = true;
			if (!l && old.x == boxX && old.y == cellZ) l = true;
			if (!f && old.x == cellX && old.y == boxZ) f = true;
			if (!r && old.x == boxX && old.y == boxZ) r = true;

		}

		if (!c) queueTile(cellX, cellZ);
		if (!l) queueTile(boxX, cellZ);
		if (!f) queueTile(cellX, boxZ);
		if (!r) queueTile(boxX, boxZ);

		visibilityDirty = false;
		lastCheck = thisMoment;
		
	}

	private void setActiveFrame(Frame forElement) {

		// null clears the listener but keeps the last selected label, which the marker check
		// restores later.
		if (forElement != null) selectedLabel = forElement;
		renderListener.setListener(forElement);
		
	}

	public final Frame getSelectedLabel() {
		return selectedLabel;
	}

	public final void highlightSector(int x, int z) {
		
		sectorHighlight.markCell(x, z);
		
	}

	/*
	 * Requests the polarity of the sector containing the given tile
	 */
	private void requestSectorAt(int x, int z) {

		// Snaps the tile to its sector origin by subtracting the remainder.
		loadSectorAt(x - x % BorderedFrame.getSectorWidth(), z - z % BorderedFrame.getSectorHeight());

	}
	
	/**
	 * Queues a tile offset from the view center for loading
	 * @param x
	 * @param z
	 */
	private void queueTile(int x, int z) {
		
		pendingTiles.add(new Sector(x, z, false));
		
	}
	
	private void loadSectorAt(int x, int z) {

		boolean known = false;
		for (int j = 0; j < sectorPolarities.size(); j++) {
			
			if (((BorderedFrame) sectorPolarities.get(j)).matches(x, z)) {
				
				// A cached sector counts as known only when it was tagged under the current
				// polarityVersion.
				if (((BorderedFrame) sectorPolarities.get(j)).getTag() == polarityVersion)
					known = true;
			
				break;
				
			}
			
		}
	
		if (!known) {
			
			// Coordinates are wrapped into the non-negative range before they are stored and sent.
			if (x < 0) x += 65535 + 1;
			if (z < 0) z += 65535 + 1;
			pendingSectors.add(new PointF(x, z));
			
			Node2.sharedOffset.handleEvent(new Node2(mode,
					MSG_SECTOR_ADD,
					new Point(x, z)));
	
		}
	
	}

	public final void loadStep() {

		if (pendingTiles.size() == 0) return;
		// Converts each queued offset to absolute tiles, skips a tile already taken in this pass,
		// asks for it to be marked, adds it to loadedTiles unloaded, and requests its sector.
		for (int i = 0; i < pendingTiles.size(); i++) {

			Sector crd = (Sector) pendingTiles.get(i);
			int atX = crd.x + viewCenter.x;
			int atZ = crd.y + viewCenter.y;
			if (tileIndex.indexOfKey(atX) >= 0 && 
					(Integer) tileIndex.get(atX) == atZ) continue;
			
			tileIndex.put(atX, atZ);
			Node2.sharedOffset.handleEvent(new Node2(mode,
					MSG_MARK_TILE, new Point(atX, atZ)));
			
			loadedTiles.add(crd);
			
			loadSectorAt(atX -
					(atX % BorderedFrame.getSectorWidth()),
					atZ -
					(atZ % BorderedFrame.getSectorHeight()));
			
		}
		
		// Both lists are emptied once the pass ends, so a skipped repeat is not retried.
		tileIndex.clear();
		pendingTiles.clear();
		
	}

	public final long getLastFrameTime() {

		return lastFrameTime4;
		
	}

	public final void clearHighlights() {

		sectorHighlight.unmarkAll();
		
	}
	
}
