/*
 * Builds and draws a board of land tiles seen from above, with zoom, drag and tap picking. The
 * constructor loads the fixed land pieces and vegetation and sets the zoom range. onEvent walks a
 * diamond grid of tile records and batches one model group per row, together with water ring
 * points and progress bars. Each frame, drawFrame restarts ambient sound when needed, applies the
 * gesture's position, re-fits the visible ground area after zoom or orientation changes, pulses
 * the picker light and draws the layers. onTouchEvent turns taps into tile ids, drags into camera
 * moves and pinches into zoom, and updateTasks re-runs onEvent when a progress bar finishes.
 */
package tordania.scene2;

import Platform.Browser.C_Canvas;
import Platform.ui.GameView;

import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import app.main.GameController;
import app.protocol.variant.VariantBlock;
import app.ui.panel.ClockPanel;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.CrashReport;

import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.core.Trace;
import tordania.effect.FlashEffect;
import tordania.effect.PulseEffect;
import tordania.effect.TrailEffect;
import tordania.geometry.Axis;
import tordania.geometry.PointF;
import tordania.geometry.Vector3;
import tordania.light.DirectionalLight;
import tordania.model.ModelLoader;
import tordania.render.BaseRenderable;
import tordania.render.ModelGroup;
import tordania.render.RenderableArray;
import tordania.effects.DrawableGroup;
import tordania.effects.RaceEffect;
import tordania.effects.SmokeEmitter;
import tordania.graphics.mesh.Grid;
import tordania.scene4.SceneBuilder;
import tordania.scene4.SceneLoader;
import tordania.effects2.LandMarkers;
import tordania.effects2.PickingCircles;
import tordania.effects2.ProgressBar;
import tordania.scene.Camera;
import tordania.scene.PerspectiveCamera;
import tordania.layout.BoardLayout;
import tordania.shader2.ShaderType;
import tordania.texture.BitmapTexture;
import tordania.texture2.MaterialManager;
import tordania.transform.PointRotationY;
import tordania.picking.RenderResources;
import tordania.picking.TouchGesture;

import java.util.ArrayList;
import java.util.Iterator;

import start.MainActivity;

public final class ResourceLands2d extends Scene
{
	/**
	 * Overwritten by every constructor call, so getInstance returns the scene built most recently.
	 */
	private static ResourceLands2d instance = null;
	
	/**
	 * x is the world width of one grid column step and y the world depth of one row; onEvent
	 * places tiles with it and onTouchEvent divides by it to decode taps.
	 */
	public static final PointF tileSize = new PointF(0.979f, 0.722f);
	private VariantBlock glView;
	private RaceEffect cursor;
	String soundName = "waterfall";
	private boolean soundPlaying = false;
	private int waveTextureId = -1;
	/**
	 * Reference point for computeBrightness; the ambient volume rises as the camera target nears
	 * it, reaching zero at maxDistance.
	 */
	private Vector3 sunPosition = new Vector3(7.0f , 0.0f , 8.5f);
	private final float maxDistance = 9.0f;
	/**
	 * Caches the last value returned by computeBrightness.
	 */
	private float brightness = 0.0f;
	/**
	 * GL context id recorded when the ambient sound was last started; a different id makes
	 * drawFrame start it again.
	 */
	private int currentEngineVolumeState = -1;
	private Grid underlay;
	private RenderableArray landsLayers;
	private PulseEffect waterfallParticles;
	private TrailEffect waterCircles = null;
	private FlashEffect waterNearStoneParticles;
	private FlashEffect waterNearStoneParticlesTop;
	/**
	 * Index of the row holding the picked tile, or -1 when nothing is picked; drawActors splits
	 * row drawing around it.
	 */
	private int hoverRow = -1;
	private int lastHoverRow = -1;
	private boolean firstFrame = true;
	private LandMarkers markers;
	private boolean dragReleased = true;
	/**
	 * clampCamera keeps the eye this far from the target in z.
	 */
	private float eyeOffsetZ = 0.01f;
	/**
	 * Forces drawFrame to re-measure viewExtent; set at start-up and after each pinch step.
	 */
	private boolean needsUpdate2 = true;
	/**
	 * Half-width and half-depth of the ground area visible around the camera target, in world
	 * units.
	 */
	private PointF viewExtent = new PointF();
	/**
	 * Half-size of the region the view may show, centred on landOffsetX and landOffsetZ.
	 */
	private PointF visibleLimit = new PointF();
	private float landOffsetX = 0.7f;
	private float landOffsetZ = 0.25f;
	private PickingCircles pickerLands;
	/**
	 * The breath fields drive a triangle wave between breathMin and breathMax, in units per
	 * millisecond, that sets the picker light intensity.
	 */
	private boolean breathDirection = false;
	private float breathSpeed = 0.003f;
	private float breathMin = -0.05f;
	private float breathMax = 1.0f;
	private float breathValue = 1.0f;
	private long lastFrameTime3;
	private TouchGesture touchGesture;
	private DirectionalLight waterParams;
	/**
	 * Progress bars for tiles that carry a progress record; onEvent refills it and updateTasks
	 * advances it.
	 */
	private ArrayList progressTasks;
	
	public ResourceLands2d() {
		super();
		
		try {
			instance = this;
			
			// size starts at the widest zoom; pinching moves it within minSize and maxSize.
			setShape(99, 1f);
			this.touchGesture = new TouchGesture();
			minSize = 1.1f;
			maxSize = 2.4f;
			size = maxSize;
			camera.eye.y = position.y * size;
			camera.eye.z += eyeOffsetZ;
			
			this.waterParams = new DirectionalLight();
			
			this.progressTasks = new ArrayList();

			sceneType = 1;
			BoardLayout.initialize(tileSize.x, tileSize.y);
			
			waveTextureId = GameContext.getTextureManager().registerMaterialName("wave7");
			
			try {
				// The aspect ratio is stored as long side over short side. With 1920x1080
				// it is about 1.78.
				loadMode = getOrientation();
				aspectRatio = (float) Math.max(RenderResources.getViewport()[2], RenderResources.getViewport()[3]) / Math.min(RenderResources.getViewport()[2], RenderResources.getViewport()[3]);
			} catch (Exception e) {
				e.printStackTrace();
				CrashReport.logger.logException(e);
			}
			
			// In the other orientation all zoom values shrink by the aspect ratio, e.g. maxSize
			// 2.4 / 1.78 ≈ 1.35, and the eye height follows size.
			if (loadMode == 1) {
				size /= aspectRatio;
				maxSize /= aspectRatio;
				minSize /= aspectRatio;
				camera.eye.y = position.y * size;
			}
			
			sceneLoader = new SceneLoader();
			new SceneBuilder();

			visibleLimit.x = 16.0f;
			visibleLimit.y = 16.0f;
			
			this.pickerLands = new PickingCircles(tileSize.x * 1.925f, tileSize.x * 1.925f, GameContext.getTextureManager().registerMaterialName("picklandsback"), GameContext.getTextureManager().registerMaterialName("picklandsfront"));
			this.pickerLands.setTextureId(GameContext.getShaderManager().getShaderId("landspick"));
			this.pickerLands.stopAnimation();
			this.pickerLands.hide();
			
			float shiftX = landOffsetX;
			float shiftZ = landOffsetZ;
			
			BaseRenderable tileModel;
			tileModel = (BaseRenderable) SceneLoader.getNamedObject("land1");
			// The four land pieces sit at plus and minus 8 around the board offset, e.g. land1 at
			// x = -8 + 0.7 = -7.3, z = -8 + 0.25 = -7.75.
			tileModel.addNode(new PointRotationY(-8.0f + shiftX, 0.0f, -8.0f + shiftZ, 0.0f));
			addActor(tileModel);
	
			tileModel = (BaseRenderable) SceneLoader.getNamedObject("land2");
			tileModel.addNode(new PointRotationY(8.0f + shiftX, 0.0f, -8.0f + shiftZ, 0.0f));
			addActor(tileModel);
	
			tileModel = (BaseRenderable) SceneLoader.getNamedObject("land3");
			tileModel.addNode(new PointRotationY(-8.0f + shiftX, 0.0f, 8.0f + shiftZ, 0.0f));
			addActor(tileModel);
	
			tileModel = (BaseRenderable) SceneLoader.getNamedObject("land4");
			tileModel.addNode(new PointRotationY(8.0f + shiftX, 0.0f, 8.0f + shiftZ, 0.0f));
			addActor(tileModel);
			
			markers = new LandMarkers();
	
			shiftX = landOffsetX;
			shiftZ = landOffsetZ;
			BitmapTexture landfir = new BitmapTexture("landfir");
			landfir.getId();
			BitmapTexture landtree = new BitmapTexture("landtree");
			landtree.getId();
			BitmapTexture landbush = new BitmapTexture("landbush");
			landbush.getId();
			
			new ModelLoader();
			tileModel = ModelLoader.buildDrawable(ModelLoader.readModel("landfir3", false), false);
			tileModel.getMaterial().loadTexture(landfir);
			tileModel.addNode(new PointRotationY(shiftX, 0.0f, shiftZ, 0.0f));
			tileModel.getRootNode().setScale(1.05f, 1.0f, 1.05f);
			// With depth testing off, these models rely on draw order, so the order of addActor
			// calls decides what covers what.
			tileModel.getState().depthTest = false;
			addActor(tileModel);
			
			tileModel = ModelLoader.buildDrawable(ModelLoader.readModel("landbush3", false), false);
			tileModel.getMaterial().loadTexture(landbush);
			tileModel.addNode(new PointRotationY(shiftX, 0.0f, shiftZ, 0.0f));
			tileModel.getRootNode().setScale(1.05f, 1.0f, 1.05f);
			tileModel.getState().depthTest = false;
			addActor(tileModel);
	
			// The vegetation below shares the transform of the land piece it stands on.
			BaseRenderable land6 = (BaseRenderable) SceneLoader.getNamedObject("land6");
			land6.addNode(new PointRotationY(2.5f + shiftX, 1.5f, 8.75f + shiftZ, 0.0f));
			land6.getMaterial().shader = GameContext.getShaderManager().getShaderId("etcalpha");
			// Top actors are drawn last in drawActors, after overlays and the waterfall particles.
			addTopActor(land6);
			
			tileModel = ModelLoader.buildDrawable(ModelLoader.readModel("landtree2", false), false);
			tileModel.getMaterial().loadTexture(landtree);
			// Passing land6's root node puts the tree at land6's position instead of a transform
			// of its own.
			tileModel.addNode(land6.getRootNode());
			tileModel.getState().depthTest = false;
			addTopActor(tileModel);
			
			tileModel = ModelLoader.buildDrawable(ModelLoader.readModel("landfir2", false), false);
			tileModel.getMaterial().loadTexture(landfir);
			tileModel.addNode(land6.getRootNode());
			tileModel.getState().depthTest = false;
			addTopActor(tileModel);
			
			tileModel = ModelLoader.buildDrawable(ModelLoader.readModel("landbush2", false), false);
			tileModel.getMaterial().loadTexture(landbush);
			tileModel.addNode(land6.getRootNode());
			tileModel.getState().depthTest = false;
			addTopActor(tileModel);
			
			BaseRenderable land5 = (BaseRenderable) SceneLoader.getNamedObject("land5");
			land5.addNode(new PointRotationY(shiftX, 3.0f, shiftZ + 9.75f, 0.0f));
			land5.getMaterial().shader = GameContext.getShaderManager().getShaderId("etcalpha");
			addTopActor(land5);
	
			tileModel = ModelLoader.buildDrawable(ModelLoader.readModel("landfir", false), false);
			tileModel.getMaterial().loadTexture(landfir);
			tileModel.addNode(land5.getRootNode());
			tileModel.getState().depthTest = false;
			addTopActor(tileModel);
			
			tileModel = ModelLoader.buildDrawable(ModelLoader.readModel("landtree", false), false);
			tileModel.getMaterial().loadTexture(landtree);
			tileModel.addNode(land5.getRootNode());
			tileModel.getState().depthTest = false;
			addTopActor(tileModel);
			
			tileModel = ModelLoader.buildDrawable(ModelLoader.readModel("landbush", false), false);
			tileModel.getMaterial().loadTexture(landbush);
			tileModel.addNode(land5.getRootNode());
			tileModel.getState().depthTest = false;
			addTopActor(tileModel);
			
			this.waterNearStoneParticles = null;
			
			cursor = new RaceEffect(landOffsetX, landOffsetZ);
			
		} catch (Exception ex) {
			CrashReport.logger.logException(ex);
			ex.printStackTrace();
		}

		visible = false;
		ready = true;
	}
	/**
	 * Builds the static scene, then fills the tile rows from the given block.
	 */
	public ResourceLands2d(VariantBlock paramGLView) {this(); onEvent(paramGLView, false);}
	
	/**
	 * Turns the pixel distance from the last touch point (offsetZ, targetX) to (x, z) into a world
	 * shift. With viewExtent.x 4 and a 1080 px wide viewport, moving 270 px left gives 270 * 4 * 2
	 * / 1080 = 2 world units to the right, so the ground follows the finger. Callers must store
	 * the new point as the last touch afterwards.
	 */
	private void moveView(float x, float z) {
		final float scale = 2.0f;

		final float shiftX = (offsetZ - x) * viewExtent.x * scale / RenderResources.getViewport()[2];
		final float shiftZ = (targetX - z) * viewExtent.y * scale / RenderResources.getViewport()[3];
		
		camera.target.x += shiftX;
		camera.target.z += shiftZ;
		
		clampCamera();
	}
	
	public static ResourceLands2d getInstance() {
		return instance;
	}
	
	/**
	 * Keeps target ± viewExtent inside ±visibleLimit around the board offset. With limit 16,
	 * offset 0.7 and extent 4, target.x stays within -11.3 to 12.7. The eye is then moved over the
	 * target and, while sound plays, the volume is updated. Returns whether the target was moved,
	 * so drawFrame knows to rebuild the view matrix.
	 */
	private boolean clampCamera()
	{
		boolean updated = false;
		
		if (camera.target.x - viewExtent.x < -visibleLimit.x + this.landOffsetX) {
			updated = true;
			camera.target.x = -visibleLimit.x + viewExtent.x + this.landOffsetX;
		} else {
			if (camera.target.x + viewExtent.x > visibleLimit.x + this.landOffsetX) {
				updated = true;
				camera.target.x = visibleLimit.x - viewExtent.x + this.landOffsetX;
			}
		}
		
		if (camera.target.z - viewExtent.y < -visibleLimit.y + this.landOffsetZ) {
			updated = true;
			camera.target.z = -visibleLimit.y + viewExtent.y + this.landOffsetZ;
		} else {
			if (camera.target.z + viewExtent.y > visibleLimit.y + this.landOffsetZ) {
				updated = true;
				camera.target.z = visibleLimit.y - viewExtent.y + this.landOffsetZ;
			}
		}
		
		camera.eye.x = camera.target.x;
		camera.eye.z = camera.target.z + eyeOffsetZ;
		if (soundPlaying) {
			MainActivity.activeInstance.setAmbientVolume(computeBrightness());
		}
		
		return updated;
	}
	
	/**
	 * Closeness to sunPosition, (9 - distance) / 9, floored at 0 and capped at 0.75. When zoomed
	 * in and closeness ≥ 0.25, up to 0.25 more is added, growing with size. Example: distance 4.5
	 * gives 0.5; size 1.75 with range 1.1 to 2.4 adds 0.65 / 1.4 * 0.25 ≈ 0.116, and the result is
	 * 0.616 * 0.65 ≈ 0.40.
	 */
	final float computeBrightness() {
		float brightness = Clock.clamp(0.0f, 0.75f, Math.max(maxDistance - Vector3.distance(sunPosition, camera.target), 0.0f) / maxDistance);
		if ((size < maxSize) && (brightness >= 0.25f)) brightness += (size - minSize) / (maxSize - minSize + 0.1f) * 0.25f;
		
		return this.brightness = brightness * 0.65f;
	}
 
	public final void setMark(int k) {
		Trace.debug(getClass(), "mark");
		
		markers.markTile(k);
	}

	@Override
	public final void onEvent(final VariantBlock paramGLView, boolean paramBoolean) {
		
		// Cleared first so a rebuild, including one started from updateTasks, does not keep bars
		// from the previous pass.
		progressTasks.clear();
		
		try {
			TrailEffect circles = null;
			glView = paramGLView;
	
			// The items array is indexed by tile key, and every later lookup in this scene uses
			// those keys.
			textures = paramGLView.blocks[1].items;
			// 30 slots, one per row for z = -14 to 15.
			RenderableArray movable = new RenderableArray(30);

			movable.setGroupId(SceneLoader.getBufferHandle(2));
			
			DrawableGroup smokeGroup = null;
			BaseRenderable model = null;
			PointRotationY spot = null;

			// Rows run from z = -14 to 15; tiles in a row are two steps apart in x.
			int z = -14;
			int row = 0;
			while (z <= 15) {
				// Row z starts at key -z above the middle row and at z * 15 below it, and each
				// step right adds 16. Example: z = -13 starts at key 13 with tiles x = -1 and 1,
				// keys 13 and 29; z = 0 holds 15 tiles from key 0 to 224; z = 15 has halfWidth -1
				// and so only its edge tile.
				int key = z <= 0 ? -z : z * 15;
				int halfWidth = 14 - Math.abs(z);
				ModelGroup rowGroup = new ModelGroup(movable.getGroupId());
				
				int x = -halfWidth;
				while (x < halfWidth + 1)
				{
					if (textures[key] != null) {
						int type = textures[key].flags;
						// Only these tile types get a model or progress bar; others are skipped.
						if (type > 0 && type <= 40 || type == 44 || type == 46 || type == 49 || type == 52 || type == 54 || type == 55
								|| type == 59 || type == 74 || type == 75 || type == 96) {
							boolean noGrowthData;

							// Types 37, 49 and 10 get special placement; every other accepted type
							// sits at the grid position.
							if (type != 37 && type != 49 && type != 10) {
								spot = new PointRotationY(x * tileSize.x, 0.0f, z * tileSize.y, 0.0f);
								noGrowthData = true;
							} else {
								if (type == 37) {
									// Picks one of six water variants, 370 to 375: (random * 100)
									// % 6 truncates to 0 to 5.
									type = (int) (Math.random() * 100.0 % 6.0) + 370;
								}
								
								// Keys in the board layout, other than 186 and 191, get no model
								// here; otherwise the layout spot, or the grid spot as a fallback,
								// is used and a water ring point is added.
								if (BoardLayout.hasKey(key) && key != 186 && key != 191) {
									noGrowthData = false;
								} else {
									spot = BoardLayout.spotById(key);
									if (spot == null) {
										spot = new PointRotationY(x * tileSize.x, 0.0f, z * tileSize.y, 0.0f);
									}
									
									if (circles == null) {
										circles = new TrailEffect();
									}
		
									circles.addPoint(spot.getPosition(Axis.X), spot.getPosition(Axis.Z));
									noGrowthData = true;
								}
							}
							
							if ((type == 10 || type == 49) && BoardLayout.hasKey(key) && key != 186 && key != 191) {
								noGrowthData = false;
							}
							
							// For types 49 and 10 the model depends on the progress record. A
							// finished record swaps the tile for its result when that result has
							// nonzero flags, or else the record is dropped and no model is placed.
							// An unfinished record shows the build model for kind 0 and the
							// destroy model for any other kind. A tile without a record gets no
							// model.
							if (noGrowthData) {
								if (type != 49 && type != 10) {
									model = sceneLoader.getObject(type);
								} else if (textures[key].header.record != null) {
									Trace.debug(getClass(), "has progress " + key);
									
									if (textures[key].header.record.start >= textures[key].header.record.end) {
										Trace.debug(getClass(), "has finished progress " + key);
										
										if (textures[key].header.record.value != null && textures[key].header.record.value.flags != 0) {
											type = textures[key].header.record.value.flags;
											textures[key] = textures[key].header.record.value;
											
											model = sceneLoader.getObject(type);
											
											Trace.debug(getClass(), "new model " + type + " at " + key);
										} else {
											model = null;
											textures[key].header.record = null;

											Trace.debug(getClass(), "delete finished progress " + key);
										}
									} else if (textures[key].header.record.kind == 0) {
										model = (BaseRenderable) SceneLoader.getNamedObject("progrbuild2d");
									} else {
										model = (BaseRenderable) SceneLoader.getNamedObject("progrdestr2d");
									}
								}
								
								if (model != null) {
									rowGroup.addEntryWithTransform(model, spot);
									
									// Type 34 shares the row entry's transform with its smoke
									// entry; type 29 passes a copy of the transform values with
									// the flag set to true.
									if (type == 34) {
										if (smokeGroup == null) {
											smokeGroup = new DrawableGroup(new SmokeEmitter(this));
										}
										smokeGroup.addEntry(spot, false);
									} else if (type == 29) {
										if (smokeGroup == null) {
											smokeGroup = new DrawableGroup(new SmokeEmitter(this));
										}
										
										PointRotationY spotCopy = new PointRotationY();
										spotCopy.setValues(spot.getValues());
										smokeGroup.addEntry(spotCopy, true);
									}
								}
							}
				
							// Every accepted tile with a record gets a bar, at its layout spot
							// when the key is in the layout and at the grid spot otherwise.
							if (textures[key].header.record != null) {

								ProgressBar progressEntity = new ProgressBar(textures[key], key);
								
								if (!BoardLayout.hasKey(key)) {
									progressEntity.placeAt(spot.getPosition(Axis.X), spot.getPosition(Axis.Z));
								} else {
									progressEntity.placeAt(BoardLayout.spotById(key).getPosition(Axis.X), BoardLayout.spotById(key).getPosition(Axis.Z));
								}
								this.progressTasks.add(progressEntity);
							}
						}
					}
					
					// Reset so a tile that places nothing cannot reuse the previous tile's model.
					model = null;
					x += 2;
					key += 16;
				}
				
				// Extra tile at the end of each lower row.
				if (z > 0) {
					// Rows below the middle have one extra tile taken from the layout, at index 15
					// - z, so rows 1 to 15 use indexes 14 down to 0.
					int edgeKey = BoardLayout.keyAt(15 - z);

					if (textures[edgeKey] != null) {
						if (textures[edgeKey].flags == 37) {
							int modelTileIndex = (int) (Math.random() * 100.0 % 6.0) + 370;

							model = sceneLoader.getObject(modelTileIndex);

							spot = BoardLayout.spotAtKeyIndex(15 - z);
							rowGroup.addEntryWithTransform(model, spot);
							
							if (circles == null) {
								circles = new TrailEffect();
							}

							circles.addPoint(spot.getPosition(Axis.X), spot.getPosition(Axis.Z));
						}
						
						if (textures[edgeKey].header.record != null) {
							spot = BoardLayout.spotAtKeyIndex(15 - z);
							
							ProgressBar progressEntity = new ProgressBar(textures[edgeKey], edgeKey);
							progressEntity.placeAt(spot.getPosition(Axis.X), spot.getPosition(Axis.Z));
							this.progressTasks.add(progressEntity);
							
							// Kind 0 shows the build model and kind 2 the destroy model; any other
							// kind shows only the bar.
							if (textures[edgeKey].header.record.kind == 0) {
								model = (BaseRenderable) SceneLoader.getNamedObject("progrbuild2d");
								rowGroup.addEntryWithTransform(model, spot);
							} else if (textures[edgeKey].header.record.kind == 2) {
								model = (BaseRenderable) SceneLoader.getNamedObject("progrdestr2d");
								rowGroup.addEntryWithTransform(model, spot);
							}
						}
					}
				}

				// Rows that gathered no geometry leave their slot empty, but row still advances,
				// so slot numbers keep matching z + 14 and hoverRow.
				if (rowGroup.getMaterial().getIndexCount() > 0) {
					rowGroup.build();

					rowGroup.getState().depthTest = false;
					rowGroup.build();
					rowGroup.getMaterial().shader = GameContext.getShaderManager().getShaderId("etcalpha");
					
					movable.setChild(row, rowGroup, null, null);
					
					if (smokeGroup != null) {
						// Each row's smoke group is attached to that row's slot and then reset, so
						// the next row starts its own group.
						movable.setListenerAt(row, smokeGroup);
						smokeGroup = null;
					}
				}
				
				z++;
				row++;
			}
			
			landsLayers = movable;
			
			if (circles != null) {
				circles.getMaterial().shader = GameContext.getShaderManager().getShaderId("circles");
				circles.setShader(GameContext.getShaderManager().getShaderByName("circles"));
	
				circles.getMaterial().setTexture(waveTextureId);
	
				circles.getState().depthTest = false;
				circles.rebuild();
				waterCircles = circles;
			}
			return;
		} catch (Exception ex) {
			CrashReport.logger.logException(ex);
			ex.printStackTrace();
		}
		
	}
 
	@Override
	public final void drawFrame(AndroidGL20 gl20) {
		
		// Records this scene's type (1) as the current one.
		currentScene = sceneType;
		
		try {
			
			ClockPanel.setVisible(false);
			C_Canvas.setFlag(false);
			
			// The engine sound is (re)started on the UI thread on the first frame and whenever the
			// GL state id changes; there is none when the debug activity hosts the scene.
			if (((!soundPlaying) || (currentEngineVolumeState != GlState.getContextId())) && MainActivity.activeInstance != null)
			{
				soundPlaying = true;
				currentEngineVolumeState = GlState.getContextId();
				
				MainActivity.activeInstance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainActivity.activeInstance.playAmbient(computeBrightness());
					}
				});
				
				Trace.debug(getClass(), "start sound");
			}

			// Water effects are scaled with the current zoom each frame.
			if (this.waterCircles != null) this.waterCircles.setSize(this.size);
			if (this.waterfallParticles != null) this.waterfallParticles.setSize(this.size);
			if (this.waterNearStoneParticles != null) this.waterNearStoneParticles.setSize(this.size);
			if (this.waterNearStoneParticlesTop != null) this.waterNearStoneParticlesTop.setSize(this.size);
			
			if (CastleScene.getInstance() != null) CastleScene.getInstance().loadStep();
			if (WorldMapScreen.getInstance() != null) WorldMapScreen.getInstance().unloadMap();
			
			// When the touch gesture reports finished, its current point is applied as a drag from
			// the last touch position.
			if (touchGesture.isFinished()) {
				float x = touchGesture.getCurrX();
				float z = touchGesture.getCurrY();
				
				moveView(x, z);
				offsetZ = x;
				targetX = z;
				
				dragReleased = false;
			} else if (!dragReleased) {
				dragReleased = true;
			}
			
			// Runs the base scene frame before the view fit below.
			super.drawFrame(gl20);
			
			int j;
			// Re-measures only after a zoom change or a GL context change, not on every frame.
			if ((this.needsUpdate2) || (this.lastContextId != GlState.getContextId())) {
				j = getOrientation();
				if (j != loadMode) {
					// Moving from orientation 1 to 0 multiplies the zoom values by the aspect
					// ratio, and moving back divides, so the two changes cancel.
					if ((loadMode == 1) && (j == 0)) {
						size *= aspectRatio;
						maxSize *= aspectRatio;
						minSize *= aspectRatio;
					} else if ((loadMode == 0) && (j == 1)) {
						size /= aspectRatio;
						maxSize /= aspectRatio;
						minSize /= aspectRatio;
					}
					camera.eye.y = position.y * size;
					camera.updateViewMatrix();
					loadMode = j;
				}
				
				// Projects screen point (0, 0) onto the ground; its distance from the target on
				// each axis gives the visible half-extents.
				viewExtent = RenderResources.groundPoint(0.0f, 0.0f, camera.getViewMatrix(), Camera.getProjectionMatrix());

				viewExtent.x = Math.abs(viewExtent.x - camera.target.x);
				viewExtent.y = Math.abs(viewExtent.y - camera.target.z);
				
				if ((viewExtent.x > visibleLimit.x) || (viewExtent.y > visibleLimit.y)) {
					
					// Zoom in until the visible area fits inside the limits.
					float multiplier = 1.0f;
					
					if (viewExtent.x > visibleLimit.x) {
						// Zooms in by the smaller of the two ratios. Example: extent.x 20 against
						// limit 16 gives 0.8; extent.y 18 gives 0.889, which is not smaller, so
						// size is multiplied by 0.8. Each axis that was too wide is re-centred on
						// the board and its extent is set to the limit, not re-measured.
						multiplier = visibleLimit.x / viewExtent.x;
						Trace.debug(getClass(), "Distance.x " + viewExtent.x + ", Limit.x " + visibleLimit.x + ", multiplier = " + multiplier);
						viewExtent.x = visibleLimit.x;
						
						camera.target.x = landOffsetX;
						camera.eye.x = landOffsetX;
					}
					
					if (viewExtent.y > visibleLimit.y) {
						if (multiplier > visibleLimit.y / viewExtent.y) {
							multiplier = visibleLimit.y / viewExtent.y;
						}
						Trace.debug(getClass(), "visibilityDistance.x > visibilityDistanceLimit.x, multiplier = " + multiplier);
						viewExtent.y = visibleLimit.y;
						
						camera.target.z = landOffsetZ;
						camera.eye.z = landOffsetZ + eyeOffsetZ;
					}
					size *= multiplier;
					camera.eye.y = position.y * size;
					
					camera.updateViewMatrix();
				} else if (clampCamera()) {
					camera.updateViewMatrix();
				}

				needsUpdate2 = false;
				lastContextId = GlState.getContextId();
			}
			
			// Outside GL version 2 the picker uses the unlit shader and the breathing light is not
			// updated.
			if (getGlVersion() != 2)
			{
				pickerLands.setTextureId(ShaderType.PerPixelTexturedShaderNoLight.getId());
			} else {
				// A full sweep from -0.05 to 1.0 at 0.003 per millisecond takes 350 ms. Values
				// below 0 give zero intensity, so the light stays dark for about 17 ms on each
				// side of the low turn. On the first frame lastFrameTime3 is 0, so the step
				// overshoots and the value is clamped to a bound.
				long currentTime3 = Clock.now();
				
				if (breathDirection) {
					breathValue += ((currentTime3 - lastFrameTime3) * breathSpeed);
					
					if (breathValue >= breathMax) {
						breathValue = breathMax;
						breathDirection = false;
					}
				} else {
					breathValue -= ((currentTime3 - lastFrameTime3) * breathSpeed);
					
					if (breathValue <= breathMin) {
						breathValue = breathMin;
						breathDirection = true;
					}
				}
				
				if (breathValue < 0.0f) {
					this.waterParams.intensity = 0.0f;
				} else {
			        this.waterParams.intensity = breathValue;
				}
				
				lastFrameTime3 = currentTime3;
				
			}
			
	        // Premultiplied-alpha blending for the actors and rows; drawActors switches to
	        // straight alpha before overlays.
	        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GameContext.getShaderManager().useShaderOfType(ShaderType.PerPixelTexturedShaderNoLight);
			
			drawActors(gl20);

			updateTasks(gl20);
			updateTasksPending();
			
		} catch (Exception ex) {
			CrashReport.logger.logException(ex);
			ex.printStackTrace();
		} 
		
		// Runs even when the frame threw, so loadStep can act after any frame.
		firstFrame = false;
	}
	
	@Override
	public final void onData(byte[] paramArrayOfByte) {
		// Action 0 starts the cursor effect with the value in byte 1, accepted only from 0 to 3;
		// an action 0 message therefore needs at least two bytes.
		switch (paramArrayOfByte[0])
		{
			case 0:
				byte sound = paramArrayOfByte[1];
				if ((sound >= 0) && (sound <= 3)) cursor.start(sound);
				return;
			default:
				Log.e("ResourceLands2d", "passByteArray: unknown action " + paramArrayOfByte[0]);
		}
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		
		// While the controller is busy, for instance after a tile was selected, touches are
		// ignored.
		if (GameController.instance != null && GameController.instance.isBusy()) {
			return false;
		}
		
		float evx, evy;
		
		evx = event.getX();
		evy = event.getY();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				
				// offsetZ and targetX hold the last touch point in pixels and speedZ the total
				// movement since touch down. pinchFailed is 1 for a one-finger drag, 2 for a pinch
				// and 0 for neither.
				offsetZ = event.getX();
				targetX = event.getY();
				
				speedZ = 0.0f;
				startTime = System.currentTimeMillis();
				
				touchGesture.reset();
				
				pinchFailed = 1;
				
				break;
			case MotionEvent.ACTION_UP:
					
				// A tap is a release within 500 ms that moved less than 5% of the viewport height,
				// e.g. 54 px at 1080.
				if ((System.currentTimeMillis() - startTime < 500) && (speedZ < RenderResources.getViewport()[3] * 0.05f)) {
					PointF point = RenderResources.groundPoint(evx, evy, camera.getViewMatrix(), PerspectiveCamera.getPerspectiveMatrix());
					
					if (point != null) {
						boolean isHit;
						int spotId;
						int row = 0;
						
						// Shifts the ground point by 0.31 of a row before decoding; the shift is
						// undone before the distance checks against spots 186 and 191.
						point.y -= tileSize.y * 0.31f;
						
						// tileY holds the x position in column widths and tileX the z position in
						// rows.
						float tileY = point.x / tileSize.x;
						float tileX = point.y / tileSize.y;
						
						// Doubling, truncating, pushing away from zero by one and halving rounds
						// to the nearest integer: tileY 1.6 gives 3, then 4, so q = 2; tileY 0.4
						// gives 0, then -1, so q = 0.
						int idx = (int) (2 * tileY);
						int idy = (int) (2 * tileX);
						
						if (idx > 0) idx++; else idx--;
						if (idy > 0) idy++; else idy--;
						
						int q = idx / 2;
						int r = idy / 2;
						int absQ = Math.abs(q);
						int absR = Math.abs(r);
						
						// The point lies between tiles; move to the neighbour on its side.
						if (absQ % 2 != absR % 2) {
							float cdx = Math.abs(tileY % 1f);
							float cdy = Math.abs(tileX % 1f);
							
							if (Math.abs(tileY) < absQ) {
								cdx = -(1.0f - cdx);
							}
							
							if (Math.abs(tileX) < absR) {
								cdy = -(1.0f - cdy);
							}
							
							if (q < 0) {
								cdx = -cdx;
							}
							
							if (r < 0) {
								cdy = -cdy;
							}
							
							if (cdy > cdx) {
								if (cdy < -cdx) {
									q--;
								} else {
									r++;
								}						
							} else {
								if (cdy < -cdx) {
									r--;	
								} else {
									q++;
								}						
							}
							
							absQ = Math.abs(q);
							absR = Math.abs(r);
						}
						
						// Accepts points inside the diamond |q| + |r| ≤ 14.
						if ((absQ < 15) && (15 - 1 - absR >= absQ)) {
							if (absQ % 2 == absR % 2) {
								isHit = true;
								
								hoverRow = 0;
								// Adds up the 15 - |i| tiles of each row above r, and counts those
								// rows into hoverRow, so hoverRow ends at r + 14.
								for (int i = -14; i < r; i++) {
									row += 15 - Math.abs(i);
									hoverRow++;
								}
								
								// Position within row r plus the tiles before it. Example: r =
								// -13, q = 1 gives (14 - 13 + 1) / 2 + 1 = 2.
								spotId = (15 - 1 - absR + q) / 2 + row;
								
								// Ids in the layout sequence count as a hit only within 1.5 units
								// of spot 186 or spot 191; these select 186 and 131 respectively.
								if (BoardLayout.containsSequence(spotId)) {
									isHit = false;
									
									point.y += tileSize.y * 0.31f;
									
									float x = BoardLayout.spotById(186).getPosition(Axis.X);
									float y = BoardLayout.spotById(186).getPosition(Axis.Z);
								
									if (point.x < x + 1.5f && point.x > x - 1.5f
											&& point.y < y + 1.5f && point.y > y - 1.5f) {
										
										isHit = true;
										spotId = 186;
										
										pickerLands.setPosition(x + 0.05f, y + 0.25f);
									}
									
									x = BoardLayout.spotById(191).getPosition(Axis.X);
									y = BoardLayout.spotById(191).getPosition(Axis.Z);
									
									if (point.x < x + 1.5f && point.x > x - 1.5f
											&& point.y < y + 1.5f && point.y > y - 1.5f) {
										
										isHit = true;
										spotId = 131;
										
										pickerLands.setPosition(x + 0.05f, y + 0.25f);
									}
								} else {
									pickerLands.setPosition(q * tileSize.x + 0.05f, r * tileSize.y + 0.25f);
								}
							} else {
								spotId = 0;
								isHit = false;
							}
						} else if ((q > 0) && (r > 0) && (q + r == 16)) {
							isHit = true;
							spotId = BoardLayout.sequenceAt(q - 1);
							pickerLands.setPosition(q * tileSize.x + 0.05f, r * tileSize.y + 0.25f);
							hoverRow = r + 14 - 1;
						} else {
							spotId = 0;
							isHit = false;
						}
						
						if (!isHit) {
							pickerLands.hide();
							hoverRow = -1;
						}
						
						// Marks the controller busy before selecting, which blocks further touches
						// until it clears.
						if ((GameController.instance != null) && (isHit)) {
							
							GameController.instance.beginBusy();
							
							GameView.selectEntry(spotId);
						}
					}
				} else if (pinchFailed == 1) {
					// A one-finger drag that was not a tap is handed to the gesture with its
					// release point.
					touchGesture.fling((int) (evx), (int) (evy));
				}
				
				startTime = 0;
				touchMoved = false;
				pinchFailed = 0;

				break;
				
			case MotionEvent.ACTION_POINTER_UP:
				
				// Ends the pinch without returning to drag mode, so the remaining finger does not
				// move the view until a new touch down.
				pinchFailed = 0;
				touchGesture.reset();
				
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				
				pinchFailed = 2;
				pinchBaseDistance = getPinchDistance(event);
				
				try {
					touchGesture.reset();
				} catch (Exception e) {
					pinchFailed = 0;
				}
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				if (pinchFailed == 1) {
					// speedZ gathers the x and y distance moved; the tap test on release compares
					// it with the limit.
					speedZ = speedZ + Math.abs(offsetZ - evx) + Math.abs(targetX - evy);
					
					moveView(evx, evy);
					touchGesture.addSample((int) (evx - offsetZ), (int) (evy - targetX));
					offsetZ = evx;
					targetX = evy;
				} else if (pinchFailed == 2) {
					// Moving startTime back by 2 seconds makes sure the release after a pinch is
					// never taken as a tap.
					startTime -= 2000;
					
					float f1 = getPinchDistance(event);
					
					try {
						// Pinch steps smaller than 0.5% of the viewport height are ignored. A
						// positive difference, meaning the fingers moved closer, raises size.
						if (Math.abs(this.pinchBaseDistance - f1) > RenderResources.getViewport()[3] * 0.005f) {
							float f2 = pinchBaseDistance - f1;
							
							// Average the last three pinch steps to smooth the zoom.
							if (pending.size() >= 3) {
								pending.remove(0);
								pending.add(this.pinchBaseDistance - f1);

								f2 = (pending.get(0) + pending.get(1) + pending.get(2)) / 3.0f;
							} else pending.add(f2);
							
							float sizeStep = this.getSize() + f2 * this.scaleFactor * 0.1f;
							setSize(sizeStep);
							// size is kept within minSize and maxSize, and needsUpdate2 makes the
							// next frame re-fit the view.
							if (getSize() > getMaxSize()) setSize(getMaxSize());
							if (getSize() < getMinSize()) setSize(getMinSize());
							
							camera.eye.y = position.y * size;
							needsUpdate2 = true;
							pinchBaseDistance = getPinchDistance(event);
						}
					} catch (Exception localException) {
						pinchFailed = 0;
						return false;
					}
				}
				
			default:
				break;
		}
		
		return true;
	}
	
	@Override
	public final void onHide() {
		// Pauses the ambient sound and clears soundPlaying, so the next frame starts it again.
		if (soundPlaying) {
			soundPlaying = false;

			MainActivity.activeInstance.pauseAmbient();
			
			Trace.debug(getClass(), "stop sound");
		}
		
		// Each water effect is restarted; any effect that is missing is only logged.
		if (waterfallParticles != null) {
			waterfallParticles.restart();
		} else {
			Trace.debug(getClass(), "Exception here! waterfallParticles");
		}
		
		if (this.waterNearStoneParticles != null) {
			waterNearStoneParticles.restart();
		} else {
			Trace.debug(getClass(), "Exception here! waterNearStoneParticles");
		}
		
		if (this.waterNearStoneParticlesTop != null) {
			waterNearStoneParticlesTop.restart();
		} else {
			Trace.debug(getClass(), "Exception here! waterNearStoneParticlesTop");
		}
		
		if (waterCircles != null) {
			waterCircles.restart();
		} else {
			Trace.debug(getClass(), "Exception here! waterCircles");
		}
	}
	
	public final void clearMark(int k) {
		markers.unmarkTile(k);
	}
	
	/**
	 * Advances the progress bars and rebuilds the board when one of them finishes.
	 */
	@Override
	protected final void updateTasks(AndroidGL20 gl) {
		try {
			boolean refresh = false;
			
			if (!progressTasks.isEmpty()) {
				long currentTime = System.currentTimeMillis();
				
				Iterator iterator = progressTasks.iterator();
				
				while (iterator.hasNext()) {
					ProgressBar pEntity = (ProgressBar) iterator.next();
					
					if ((pEntity != null) && (pEntity.update(currentTime, gl, camera, light))) {
						Log.v(getClass().getSimpleName(), "progress finished  at " + pEntity.getSlot());
						
						// A bar that finishes with no target, or a target with zero flags, empties
						// its slot. A target whose flags already match the slot is only removed
						// from the list; any other target is written into the slot. Bars that
						// change a slot are not removed here, because the rebuild from onEvent
						// refills the whole list.
						if ((pEntity.getTarget() == null) || (pEntity.getTarget().flags == 0)) {
							textures[pEntity.getSlot()] = null;
							
							Trace.debug(getClass(), "finished 1 at " + pEntity.getSlot());
							refresh = true;
						} else {
							if ((pEntity.getTarget() == null) || (pEntity.getTarget().flags == textures[pEntity.getSlot()].flags)) {
								iterator.remove();
							} else {
								textures[pEntity.getSlot()] = pEntity.getTarget();
								Trace.debug(getClass(), "finished 2 " + (int) pEntity.getTarget().flags + " at " + pEntity.getSlot());
								refresh = true;
							}
						}
					}
				}
			}
			
			// The rebuild runs once after the loop, so the list is not changed while it is being
			// iterated.
			if (refresh) {
				onEvent(glView, glView.enabled);
			}
			
		} catch (Exception ex) {
			CrashReport.logger.logException(ex);
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Draws the scene layers in order.
	 */
	@Override
	protected final void drawActors(AndroidGL20 gl) {
		// Drawn in this order: actors, water rings, the underlay, land rows with the picker
		// between them, markers and cursor; after the blend switch come overlays, waterfall
		// particles and top actors.
		for (int i = 0; i < actors.size(); i++) {
			tordania.scene4.Scene actor = actors.get(i);
		
			actor.render(gl, camera, light);
		}
		
		if (waterCircles != null) waterCircles.render(gl, camera, light);
		
		if (underlay != null) {
	        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			underlay.render(gl, camera, light);
		}
		
		// hoverRow is read once here, so both range calls below use the same row.
		lastHoverRow = hoverRow;
		
		if (landsLayers != null) {
			if (lastHoverRow == -1) {
				landsLayers.render(gl, camera, light);
			} else {
				// The picker is drawn between the rows so nearer rows cover it.
				pickerLands.drawBack(gl, camera, waterParams);
				landsLayers.renderRange(lastHoverRow + 1, gl, camera, light);
				
				pickerLands.drawFront(gl, camera, waterParams);
				landsLayers.renderFrom(lastHoverRow + 1, gl, camera, light);
			}
		}
		
		markers.render(gl, camera, light);
		cursor.update(gl, camera, light);

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
		for (int i = 0; i < overlays.size(); i++) {
			tordania.scene4.Scene actor = overlays.get(i);
			actor.render(gl, camera, light);
		}
		
		if (waterfallParticles != null) {
			waterfallParticles.render(gl, camera, light);
		}
		
		for (int i = 0; i < topActors.size(); i++) {
			tordania.scene4.Scene actor = topActors.get(i);
			actor.render(gl, camera, light);
		}
	}
	
	public final void loadStep() {
		// Acts only after at least one frame since the last call. It restores materials and
		// releases render states for actors, overlays and the row buffer, then sets firstFrame so
		// a repeat call before the next frame does nothing.
		if (!firstFrame) {
			for (int i = 0; i < actors.size(); i++) {
				MaterialManager.restoreMaterial(actors.get(i).getMaterial().getTexture());

				actors.get(i).getState().release();
			}
			
			for (int i = 0; i < overlays.size(); i++) {
				MaterialManager.restoreMaterial(overlays.get(i).getMaterial().getTexture());
				overlays.get(i).getState().release();
			}
			
			MaterialManager.restoreMaterial(SceneLoader.getBufferHandle(2));
			
			landsLayers.updateChildren();
			
			firstFrame = true;
			return;
		}
	}
	
	public final void unloadMarks() {
		markers.unmarkAll();
	}
	
}
