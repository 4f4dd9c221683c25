/*
 * Animates a timed building or demolition job on one board slot. It draws ten stacked cubes whose
 * texture coordinates are swapped in as progress rises, an optional sprite, and a swinging hammer
 * pair, an axe or a bobbing arrow. On one board shape it also draws a builder that walks a square
 * path and stops to work. Shared coordinate sets and textures load once; setup builds the per-slot
 * models. update is the only drawing entry point and must run every frame. It returns true on the
 * call after progress passes 1.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.render.ModelGroup;
import tordania.effects.Effect;
import tordania.effects.PathFollower;
import tordania.geometry.Axis;
import tordania.geometry.Vector3;
import tordania.picking.GridCoords;
import tordania.model.ModelLoader;
import tordania.render.BaseRenderable;
import tordania.scene.Camera;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.scene4.SceneLoader;
import tordania.shape.HitTest;
import tordania.light.Light;
import tordania.layout.BoardLayout;
import tordania.core.GameContext;
import tordania.core.Clock;
import tordania.texture.BitmapTexture;
import tordania.transform.EulerTransform;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;
import app.protocol.variant.VariantValue;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class ProgressScene implements Scene
{
	// Common data for all instances
	private static boolean texturesLoaded = false;
	/**
	 * Four sets of 20 UV pairs (40 floats) for one cube. Set 3 is every cube's starting look, and
	 * the set indexed by the record kind replaces it as levels complete. These direct buffers are
	 * shared by all instances, so each read rewinds them to position 0 first.
	 */
	private static FloatBuffer[] cubeBuffers = null;
	private static int cubesTexture = -1;
	private static int progressTexture = -1;
	private static int progressWideTexture = -1;
	private static int hammerTexture = -1;
	private static int axeTexture = -1;
	private static int arrowTexture = -1;

	// Structural members
	private Vector3 position;
	private long startTime;
	private ModelGroup cubeGroup;
	private BaseRenderable progressSprite;
	private BaseRenderable toolSprite;
	private PointRotationY progressPos;
	private PointRotationY cubeOffset;
	private EulerTransform leftTool;
	private EulerTransform rightTool;

	// Animation state
	private float progress;
	private boolean turning = false;
	private boolean pendingTurn = true;
	private int swingStep = 0;
	private int stepsPerCycle = 0;
	private int cycleLength = 0;
	private int spriteTexture = -1;
	private int toolTexture = -1;
	private FountainCycle willagerModel;
	private FountainCycle builderModel;
	public boolean finished = true;
	private PathFollower path;

	private boolean goingUp = true;
	private int loadedSteps = 0;

	// Construction parameters
	private int slot;
	private int kind;
	private float scale;
	private VariantValue info;
	private tordania.scene2.Scene level;
	private float armHeight;
	private final int startProgress;
	private long startMillis;

	public ProgressScene(int kindIdx, float scullSize, int slotIdx, VariantValue variant, tordania.scene2.Scene lvl)
	{
		this(kindIdx, scullSize, slotIdx, variant, lvl, 3f);
	}

	public ProgressScene(int kindIdx, float scullSize, int slotIdx, VariantValue variant, tordania.scene2.Scene lvl, float armsHeight)
	{
		// Runs only for the first instance; texturesLoaded guards the shared buffers and texture
		// ids below.
		if (!texturesLoaded)
		{
			cubeBuffers = new FloatBuffer[4];

			cubeBuffers[0] = ByteBuffer.allocateDirect(40 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			// Cube texture coordinates, set 0
			cubeBuffers[0].put(new float[]
			                             { 0.45f, 0.45f,
						                   0.0f, 0.45f,
								           0.0f, 0.0f,
				                           0.45f, 0.0f,
				                           0.45f, 0.0f,

				                           0.45f, 0.45f,
				                           0.0f, 0.45f,
				                           0.0f, 0.0f,
				                           0.45f, 0.0f,
				                           0.45f, 0.45f,

				                           0.0f, 0.45f,
				                           0.0f, 0.0f,
				                           0.45f, 0.0f,
				                           0.45f, 0.45f,
				                           0.0f, 0.45f,

				                           0.0f, 0.0f,
				                           0.45f, 0.0f,
				                           0.45f, 0.45f,
				                           0.0f, 0.45f,
				                           0.0f, 0.0f
			                            });
			((Buffer)cubeBuffers[0]).position(0);

			cubeBuffers[1] = ByteBuffer.allocateDirect(40 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			// Cube texture coordinates, set 1

			cubeBuffers[1].put(new float[]
			                             { 1.0f, 0.45f,
						                   0.55f, 0.45f,
						                   0.55f, 0.0f,
						                   1.0f, 0.0f,
						                   1.0f, 0.0f,

						                   1.0f, 0.45f,
						                   0.55f, 0.45f,
						                   0.55f, 0.0f,
						                   1.0f, 0.0f,
						                   1.0f, 0.45f,

						                   0.55f, 0.45f,
						                   0.55f, 0.0f,
						                   1.0f, 0.0f,
						                   1.0f, 0.45f,
						                   0.55f, 0.45f,

						                   0.55f, 0.0f,
						                   1.0f, 0.0f,
						                   1.0f, 0.45f,
						                   0.55f, 0.45f,
						                   0.55f, 0.0f
			                            });
			((Buffer)cubeBuffers[1]).position(0);

			cubeBuffers[2] = ByteBuffer.allocateDirect(40 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			// Cube texture coordinates, set 2

			cubeBuffers[2].put(new float[]
			                             { 0.485f, 1f,
						                   0f, 1f,
						                   0f, 0.515f,
						                   0.485f, 0.515f,
						                   0.485f, 0.515f,

						                   0.485f, 1f,
						                   0f, 1f,
						                   0f, 0.515f,
						                   0.485f, 0.515f,
						                   0.485f, 1f,

						                   0f, 1f,
						                   0f, 0.515f,
						                   0.485f, 0.515f,
						                   0.485f, 1f,
						                   0f, 1f,

						                   0f, 0.515f,
						                   0.485f, 0.515f,
						                   0.485f, 1f,
						                   0f, 1f,
						                   0f, 0.515f
			                            });
			((Buffer)cubeBuffers[2]).position(0);

			// 160 bytes is the same 40 floats as the other sets.
			cubeBuffers[3] = ByteBuffer.allocateDirect(160).order(ByteOrder.nativeOrder()).asFloatBuffer();
			// Cube texture coordinates, set 3
			cubeBuffers[3].put(new float[]
			                             { 1.0f, 1.0f,
						                   0.55f, 1.0f,
						                   0.55f, 0.55f,
						                   1.0f, 0.55f,
						                   1.0f, 0.55f,

						                   1.0f, 1.0f,
						                   0.55f, 1.0f,
						                   0.55f, 0.55f,
						                   1.0f, 0.55f,
						                   1.0f, 1.0f,

						                   0.55f, 1.0f,
						                   0.55f, 0.55f,
						                   1.0f, 0.55f,
						                   1.0f, 1.0f,
						                   0.55f, 1.0f,

						                   0.55f, 0.55f,
						                   1.0f, 0.55f,
						                   1.0f, 1.0f,
						                   0.55f, 1.0f,
						                   0.55f, 0.55f
			                            });
			((Buffer)cubeBuffers[3]).position(0);

			cubesTexture = GameContext.getTextureManager().registerMaterial(new BitmapTexture("progresscubes"));
			progressTexture = GameContext.getTextureManager().registerMaterial(new BitmapTexture("progress"));
			progressWideTexture = GameContext.getTextureManager().registerMaterial(new BitmapTexture("progressw"));
			hammerTexture = GameContext.getTextureManager().registerMaterial(new BitmapTexture("molot"));
			axeTexture = GameContext.getTextureManager().registerMaterial(new BitmapTexture("topor"));
			arrowTexture = GameContext.getTextureManager().registerMaterial(new BitmapTexture("progressarrow"));
			texturesLoaded = true;
		}

		// Scene model creation
		slot = slotIdx;
		kind = kindIdx;
		scale = scullSize;
		info = variant;
		level = lvl;
		// Arms sit one unit above the given height, so the default of 3 gives the arrow a rest
		// height of 4.
		armHeight = 1f+armsHeight;
		// The record's start value at construction is the base that update adds elapsed
		// milliseconds to.
		startProgress = variant.header.record.start;
		startMillis = System.currentTimeMillis();
		setup();
	}

	private void setup()
	{
		finished = false;
		// Shape type 7 gets a walking builder and a board-layout position. Shape type 15 takes its
		// position from the grid square centre. Only these two branches assign position.
		if (level.shapeType == 7)
		{
			// Prepare place where the progress must be performed
			float x = BoardLayout.spotAt(slot).getRawValues()[0];
			float y = BoardLayout.spotAt(slot).getRawValues()[1];
			float z = BoardLayout.spotAt(slot).getRawValues()[2];
			position = new Vector3(x, y, z);

			// Create points that the builders must follow
			float growValue = level.scale*0.5f;
			// Eight waypoints at height 0.12 on a square of half-side level.scale*0.5 around the
			// block, alternating corners and edge midpoints, starting at the +x,-z corner. With
			// scale 2, the corners are one unit off on each axis.
			float[][] points = new float[][]
			{
				{ position.x+growValue, 0.12f, position.z-growValue },
				{ position.x, 0.12f, position.z-growValue },
				{ position.x-growValue, 0.12f, position.z-growValue },
				{ position.x-growValue, 0.12f, position.z },
				{ position.x-growValue, 0.12f, position.z+growValue },
				{ position.x, 0.12f, position.z+growValue },
				{ position.x+growValue, 0.12f, position.z+growValue },
				{ growValue+position.x, 0.12f, position.z }
			};

			// Prepare variables that will represent builders working in the scene
			SceneLoader loader = level.sceneLoader;
			@SuppressWarnings(
			{ "cast", "RedundantCast" })
			FountainCycle template = (FountainCycle)SceneLoader.getNamedObject("willager");
			// The walker is a copy of the named template with its own root node at the origin,
			// which the path moves.
			willagerModel = new FountainCycle(template);
			willagerModel.addNode(new PointRotationY(0, 0, 0, 0));
			path = new PathFollower(points);

			@SuppressWarnings(
			{ "cast", "RedundantCast" })
			FountainCycle template2 = (FountainCycle)SceneLoader.getNamedObject("builder");
			builderModel = new FountainCycle(template2);
			// The builder shares the walker's root node, so it appears wherever the path has moved
			// the walker. The 90-degree turns in update rotate that shared node.
			builderModel.addNode(willagerModel.getRootNode());
			// A model of 5 frames gives stepsPerCycle 4 and cycleLength 14. update needs at least
			// two frames, because stepsPerCycle is used as a modulus.
			stepsPerCycle = builderModel.getCount()-1;
			cycleLength = builderModel.getCount()*3-1;
		}
		else if (level.shapeType == 15)
		{
			// Prepare place where the progress must be performed
			position = GridCoords.squareCenter(slot, kind, scale);
		}

		cubeGroup = new ModelGroup(cubesTexture);
		ModelLoader loader = new ModelLoader();

		// Branch order matters: the wide sprite for flags 37 wins over the kind checks, and flags
		// 22 hides the sprite only when kind is neither 0 nor 2.
		if (info.header.record.value.flags == 37)
		{
			progressSprite = (BaseRenderable)SceneLoader.getNamedObject("progressw");
			float x = position.x;
			float z = position.z;
			progressPos = new PointRotationY(x, 0.16f, z, 0);
			spriteTexture = progressWideTexture;
		}
		else if (info.header.record.kind == 0)
		{
			// Or stroika
			progressSprite = (BaseRenderable)SceneLoader.getNamedObject("stroika");
			spriteTexture = progressSprite.getMaterial().getTexture();
			float x = position.x;
			float z = position.z;
			progressPos = new PointRotationY(x, 0.075f, z, 0);
			progressPos.setScale(10);
		}
		else if (info.header.record.kind == 2)
		{
			// Or demontage
			progressSprite = (BaseRenderable)SceneLoader.getNamedObject("demontage");
			spriteTexture = progressSprite.getMaterial().getTexture();
			float x = position.x;
			float z = position.z;
			progressPos = new PointRotationY(x, 0.075f, z, 0);
			progressPos.setScale(6);
		}
		else if (info.header.record.value.flags == 22)
		{
			// It's off
			progressSprite = null;
		}
		else
		{
			// Ordinary sprite above block
			progressSprite = (BaseRenderable)SceneLoader.getNamedObject("progress" + (int)info.header.record.kind);
			spriteTexture = progressTexture;
			float x = position.x;
			float z = position.z;
			progressPos = new PointRotationY(x, 0.075f, z, 0);
		}
		if (progressSprite != null)
		{
			progressSprite.addNode(progressPos);
		}

		BaseRenderable cube = ModelLoader.loadDrawableNoFlip("progresscube");

		// The single cube starts with the coordinates of set 3
		float[] textureCoords = new float[40];
		((Buffer)cubeBuffers[3]).position(0);
		// Copies set 3 into a private array after rewinding the shared buffer, so all ten stacked
		// copies start with it.
		cubeBuffers[3].get(textureCoords);
		cube.getState().texCoords.data = textureCoords;

		if (info.header.record.kind == 1)
		{
			// Ten cubes stacked 0.28 apart in Y, one per tenth of progress.
			for (int i = 0; i < 10; i++)
			{
				cubeGroup.addEntryWithTransform(cube, new PointRotationY(0, 0.28f*i, 0, 0));
			}
		}
		else
		{
			for (int i = 0; i < 10; i++)
			{
				cubeGroup.addEntryWithTransform(cube, new PointRotationY(0, 0.28f*i, 0, 0));
			}
		}

		// Apply the coordinates of the current kind to the first step
		cubeGroup.build();
		// Each cube takes 40 coordinates in the built group. Overwriting the first 40 with the
		// kind's set marks the bottom cube as the first completed step, which is why loadedSteps
		// becomes 1. The kind must be a valid index into cubeBuffers.
		cubeGroup.getState().texCoords.setPosition(0);
		((Buffer)cubeBuffers[info.header.record.kind]).position(0);
		cubeGroup.getState().texCoords.appendBuffer(cubeBuffers[info.header.record.kind]);
		loadedSteps++;

		// Where the stack stands relative to the block depends on kind, and for kind 1 also on
		// flags 22, which also enlarges it 1.8 times.
		if (info.header.record.kind == 1)
		{
			if (info.header.record.value.flags == 22)
			{
				float x = position.x+0.65f;
				float z = position.z+0.65f;
				cubeOffset = new PointRotationY(x, 0.05f, z, 0);
				cubeOffset.setScale(1.8f);
			}
			else
			{
				float x = position.x+0.23f;
				float z = (position.z+0.48f);
				cubeOffset = new PointRotationY(x, 0.05f, z, 0);
			}
		}
		else
		{
			float x = position.x+0.1f;
			float z = position.z;
			cubeOffset = new PointRotationY(x, 0.05f, z, 0);
		}
		cubeGroup.addNode(cubeOffset);

		// Load tool for drawing
		if (info.header.record.kind == 0)
		{
			// Make hammers
			float x = position.x+0.4f;
			float z = position.z;
			leftTool = new EulerTransform(x, 1.8f, z, 0,0,0);

			x = position.x-0.4f;
			z = position.z;
			rightTool = new EulerTransform(x, 1.8f, z, 0,180,0);

			toolSprite = (BaseRenderable)SceneLoader.getNamedObject("molot");
			toolTexture = hammerTexture;
		}
		else if (info.header.record.kind == 1)
		{
			// Arrow above the block
			float x = position.x;
			float y = armHeight;
			float z = position.z;
			leftTool = new EulerTransform(x,y,z,0,0,0);
			leftTool.setScale(2f);
			toolSprite = (BaseRenderable)SceneLoader.getNamedObject("progressarrow");
			toolTexture = arrowTexture;

		}
		else if (info.header.record.kind == 2)
		{
			// To demontage we use axe
			float x = position.x+0.35f;
			float z = position.z;
			leftTool = new EulerTransform(x, 2f, z, 0,0,0);
			toolSprite = (BaseRenderable)SceneLoader.getNamedObject("topor");
			toolTexture = axeTexture;
		}

		// Frame clock for the tool animation. update replaces it with its currentTime on each
		// call, so tool movement uses per-frame deltas.
		startTime = Clock.now();
	}

	// Getters
	@Override
	public final HitTest getView() { return null; }
	@Override
	public final Transform getRootNode() { return null; }
	public final int getSlot() { return slot; }
	public final VariantValue getTarget() { return info.header.record.value; }
	@Override
	public final Mesh getState() { return null; }
	@Override
	public final RenderState getMaterial() { return null; }

	// Advances the progress and draws the scene; returns true once finished
	public final boolean update(long currentTime, AndroidGL20 gl, Camera cam, Light sun)
	{
		// After the frame in which progress passed 1 has drawn the sinking cubes, every later call
		// just reports completion.
		if (finished)
		{
			return true;
		}
		else
		{
			// Same timing as the bar: start 2000, end 10000 and 3000 ms elapsed give progress 0.5,
			// and 5000 is written back as start. Progress past 1 is clamped to 1 and sets finished
			// for the next call.
			float value = (currentTime - startMillis);
			info.header.record.start = this.startProgress + (int)value;
			this.progress = (float)(this.startProgress + value) / info.header.record.end;
			if (this.progress > 1)
			{
				finished = true;
				this.progress = 1;
			}

			// One level per full tenth: progress 0.37 gives 37/10 = 3, so with loadedSteps 1 the
			// loop swaps in sets for cubes 1 and 2. Progress 1 gives 10, which covers all ten
			// cubes.
			int levelIdx = (int)(this.progress*100)/10;

			if (levelIdx > loadedSteps)
			{
				// Load next x times cubes
				for (int x = loadedSteps; x < levelIdx; x++)
				{
					((Buffer)cubeBuffers[info.header.record.kind]).position(0);
					// Cube x occupies floats 40*x to 40*x+39. The shared set is rewound before
					// each of the two reads so each read starts from its first float.
					cubeGroup.getState().texCoords.setPosition(x*40);
					cubeGroup.getState().texCoords.appendBuffer(cubeBuffers[info.header.record.kind]);

					((Buffer)cubeBuffers[info.header.record.kind]).position(0);
					cubeGroup.getState().texCoords.updateSubData(cubeBuffers[info.header.record.kind], 40*x);
					loadedSteps++;
				}
			}

			// Draw builders first (if exists)
			if (willagerModel != null)
			{
				// Move builders around the block and build
				if (!path.apply(willagerModel.getRootNode()))
				{
					if (pendingTurn)
					{
						// The test uses the waypoint index minus one. Index 1 or 3 resumes, index
						// 2 turns and works, and index 0 works too because -1 % 2 is -1 in Java.
						if (((path.getWaypointIndex()-1)%2) == 0)
						{
							path.resume();
						}
						else
						{
							// Turn the builder by 90 degrees before working
							builderModel.getRootNode().addRotation(Axis.Y, 90f);
							turning = true;
							pendingTurn = false;
						}
					}

					if (turning)
					{
						// Draw and animate instead of willager
						if (builderModel.getIndex() == ((swingStep)%stepsPerCycle))
						{
							swingStep++;
						}

						builderModel.render(gl, cam, sun);
						if (swingStep >= cycleLength)
						{
							swingStep = 0;

							// Turn back and continue along the path
							turning = false;
							pendingTurn = true;
							// Undoes the work turn on the shared root node before the walker moves
							// on.
							builderModel.getRootNode().addRotation(Axis.Y, -90f);
							path.resume();
						}
					}
				}
				else
				{
					willagerModel.render(gl, cam, sun);
				}
			}

			// Updating tools
			if (info.header.record.kind == 1)
			{
				// Arrow bobs up and down while spinning
				float deltaTime = currentTime - startTime;
				if (goingUp)
				{
					leftTool.addPosition(Axis.Y, deltaTime*0.001f);
					if (leftTool.getPosition(Axis.Y) > armHeight+.5f)
					{
						leftTool.setPosition(Axis.Y, armHeight+.5f);
						goingUp = false;
					}
				}
				else
				{
					leftTool.addPosition(Axis.Y, -deltaTime*0.001f);
					if (leftTool.getPosition(Axis.Y) < (armHeight-.5f))
					{
						leftTool.setPosition(Axis.Y, (armHeight-.5f));
						goingUp = true;
					}
				}
				leftTool.addRotation(Axis.Y, deltaTime*0.075f);
			}
			else
			{
				// Animate tools a little
				EulerTransform drawTarget = leftTool;
				boolean moveUp = this.goingUp;

				if (moveUp)
				{
					float moveStep = (currentTime-startTime)*.2f;
					if (moveStep > 45)
					{
						moveStep = 20;
					}
					drawTarget.addRotation(Axis.Z, -moveStep);
					if (drawTarget.getRotation(Axis.Z) < -80)
					{
						drawTarget.setRotation(Axis.Z, -80f);
						moveUp = false;
					}
				}
				else
				{
					float moveStep = (currentTime-startTime)*.2f;
					if (moveStep > 45)
					{
						moveStep = 20;
					}
					drawTarget.addRotation(Axis.Z, moveStep);
					if (drawTarget.getRotation(Axis.Z) > -5)
					{
						drawTarget.setRotation(Axis.Z, -5f);
						moveUp = true;
					}
				}
				// goingUp is shared with the arrow branch; only one of the two branches runs for a
				// given kind.
				goingUp = moveUp;
			}
			if (finished)
			{
				// Disappear animation
				float deltaTime = (currentTime-startTime);
				cubeOffset.addPosition(Axis.Y, -0.01f*deltaTime);
				leftTool.addPosition(Axis.Y, -0.01f*deltaTime);
			}

			// Draw cubes
			cubeGroup.render(gl, cam, sun);

			// The walker and builder are built from templates, but the sprite and tool are used as
			// getNamedObject returns them. Their node and texture are therefore set again every
			// frame before drawing.
			if (progressSprite != null)
			{
				progressSprite.addNode(progressPos);
			}

			if (progressSprite != null)
			{
				progressSprite.getMaterial().setTexture(spriteTexture);
			}

			if (progressSprite != null)
			{
				progressSprite.render(gl, cam, sun);
			}

			// Draw tools
			toolSprite.getMaterial().setTexture(toolTexture);
			toolSprite.addNode(leftTool);
			toolSprite.render(gl, cam, sun);
			if (info.header.record.kind == 0)
			{
				// Other hammer
				rightTool.setRotation(Axis.Z, -90f-leftTool.getRotation(Axis.Z));
				rightTool.setPosition(Axis.Y, leftTool.getPosition(Axis.Y));
				toolSprite.addNode(rightTool);
				toolSprite.render(gl, cam, sun);
			}

			startTime = currentTime;
			return false;
		}
	}

	@Override
	public final void render(AndroidGL20 gl, Camera cam, Light sun)
	{
		// Not used
	}

	// Not used
	@Override
	public final void setHitTest(HitTest hitTest) { }
	@Override
	public final void addEffect(Effect effect) { }
	@Override
	public final void addNode(Transform node) { }
	@Override
	public final void reset() { }
}
