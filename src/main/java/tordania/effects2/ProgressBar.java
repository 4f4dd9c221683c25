/*
 * Draws a timed progress bar from three planes with depth testing off: a back plate, a fill scaled
 * along X by progress, and a front plate on top. After placeAt, update is called each frame; it
 * derives progress from elapsed milliseconds, writes it back into the record and draws. render
 * redraws with the last computed progress. The two frame textures are registered once for all
 * bars, while the fill texture follows the record kind.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.geometry.Axis;
import tordania.effects.Effect;
import tordania.graphics.mesh.Plane;
import tordania.light.Light;
import tordania.core.GameContext;
import tordania.scene.Camera;
import tordania.scene.PerspectiveCamera;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.shape.HitTest;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;
import app.protocol.variant.VariantValue;

public final class ProgressBar implements Scene
{
	/**
	 * Shared by all bars; -1 means not yet registered, so the first constructor registers both.
	 */
	private static int backTexture = -1;
	private static int frontTexture = -1;
	private static float barHeight = 0.15f;
	private static float barWidth = 1.05f;
	private static float barY = -.375f;
	private Plane backSprite;
	private Plane frontSprite;
	private Plane fillSprite;
	private float progress;
	public boolean finished = true;
	private VariantValue info;
	private int slot;
	private final int startProgress;
	private long startMillis;

	public ProgressBar(VariantValue variant, int slotIdx)
	{
		info = variant;
		slot = slotIdx;
		startProgress = variant.header.record.start;
		startMillis = System.currentTimeMillis();

		if (backTexture == -1)
		{
			backTexture = GameContext.getTextureManager().registerMaterialName("progrback");
		}

		if (frontTexture == -1)
		{
			frontTexture = GameContext.getTextureManager().registerMaterialName("progrfront");
		}

		backSprite = new Plane(barWidth, barHeight, 1, 1);
		backSprite.getState().depthTest = false;
		backSprite.getMaterial().setTexture(backTexture);

		frontSprite = new Plane(barWidth, barHeight, 1, 1);
		frontSprite.getState().depthTest = false;
		frontSprite.getMaterial().setTexture(frontTexture);

		fillSprite = new Plane(barWidth, barHeight, 1, 1);
		fillSprite.getState().depthTest = false;
		// The fill texture name ends in the record kind, so kind 2 loads progr2.
		fillSprite.getMaterial().loadTextureByName("progr" + (int)info.header.record.kind);

		// Adds four corners with x from 0 to barWidth and z at plus and minus half the height, so
		// scaling along X stretches this quad away from x = 0.
		fillSprite.getState().vertices.appendArray(new float[]
		                                                   {
				                                           0f, 0f, barHeight*.5f,
				                                           barWidth, 0f, -barHeight*.5f,
				                                           0f, 0f, -barHeight*.5f,
				                                           barWidth, 0f, barHeight*.5f
		                                                    });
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

	public final void placeAt(float scullSize, float y)
	{
		backSprite.addNode(new PointRotationY(scullSize, 0, barY+y, 0));
		// The fill node sits half a bar width left of the back plate's node, so its quad grows
		// from there. The front plate reuses the back plate's root node and moves with it.
		fillSprite.addNode(new PointRotationY(scullSize-barWidth*.5f, 0, barY+y, 0));
		fillSprite.getRootNode().setScale(Axis.X, .5f);
		frontSprite.addNode(backSprite.getRootNode());
	}

	@Override
	public final void render(AndroidGL20 gl, Camera cam, Light sun)
	{
		if (progress >= 1f)
		{
			return;
		}
		// With depth testing off, draw order alone sets layering: back, then fill, then front.
		backSprite.render(gl, cam, sun);
		fillSprite.getRootNode().setScale(Axis.X, progress);
		fillSprite.render(gl, cam, sun);
		frontSprite.render(gl, cam, sun);
	}

	// Advances the progress and draws the bar; returns true once finished
	public final boolean update(long currentTime, AndroidGL20 gl, PerspectiveCamera cam, Light sun)
	{
		// Elapsed milliseconds are added to the initial start. With start 2000, end 10000 and 3000
		// ms elapsed, start is written back as 5000 and progress becomes 0.5.
		float value = (currentTime - startMillis);
		info.header.record.start = this.startProgress+(int)value;
		this.progress = (float)(this.startProgress + value) / info.header.record.end;
		// Returns true without drawing once progress reaches 1, so a finished bar is not shown on
		// that frame.
		if (progress >= 1f)
		{
			return true;
		}
		backSprite.render(gl, cam, sun);
		fillSprite.getRootNode().setScale(Axis.X, progress);
		fillSprite.render(gl, cam, sun);
		frontSprite.render(gl, cam, sun);
		return false;
	}

	@Override
	public final void reset()
	{
		backSprite.reset();
		fillSprite.reset();
		frontSprite.reset();
	}
	
	@Override
	public final void addNode(Transform node)
	{
		backSprite.addNode(node);
		fillSprite.addNode(node);
		frontSprite.addNode(node);
	}
	
	// Unused
	@Override
	public final void setHitTest(HitTest hitTest) { }
	@Override
	public final void addEffect(Effect effect) { }
}
