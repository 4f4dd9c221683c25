package tordania.render;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.event.EventType;

import android.opengl.GLES20;

import app.message.Node2;

import tordania.geometry.PointF;
import tordania.geometry.Vector3;
import tordania.light.Light;
import tordania.effects.Effect;
import tordania.graphics.effects.Sector;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.scene.Camera;
import tordania.shape.Box;
import tordania.shape.HitTest;
import tordania.transform.Transform;

import java.util.ArrayList;

// BlendLayer - blended scene layer with shadows and glow
//

public final class BlendLayer implements Scene
{
	/**
	 * Only renderIfInBounds sets this, and render draws nothing while it is false, so
	 * renderIfInBounds must run first in a frame for render to reflect the current bounds.
	 */
	private boolean visible = true;
	private Box target;
	private Sector owner;
	private ModelGroup leftLayer;
	private ModelGroup bottomLayer;
	private ModelGroup midLayer;
	private ModelGroup topLayer;
	private ModelGroup shadowLayer;
	private ModelGroup highlightLayer;
	private ArrayList children;
	private ArrayList labels;
	/**the glow layer of the scene. */
	private ModelGroup glowLayer;
	/**the backdrop layer of the scene. */
	private ModelGroup backdrop;
	private int width;
	private int height;

	public BlendLayer(final int width, final int height,
			final Sector owner)
	{
		super();
		this.owner = owner;
		this.width = width;
		this.height = height;
		children = new ArrayList();
		labels = new ArrayList();
	}

	@Override
	@Deprecated
	public final HitTest getView()
	{
		return null;
	}	

	/**
	 * Labels draw only for projections whose code is EventType.Y; each label is placed at loc x
	 * and z minus offset x and y.
	 */
	public void drawLabels(Node2 projection, float x, PointF offset, Vector3 loc, float alpha) {
		if (projection.code == EventType.Y) {
			final int cnt = labels.size();
			for (int i = 0; i < cnt; i++) {
				final NameTag lbl = (NameTag)labels.get(i);
				lbl.draw(projection, loc.x - offset.x, loc.z - offset.y, x, alpha);
			}
		}	
	}
	
	/**
	 * Backdrop, shadow and highlight draw with standard alpha, then children, left and top layers
	 * premultiplied. Reordering changes which layers cover which.
	 */
	@Override
    public final void render(final AndroidGL20 gl, final Camera camera, final Light light)
	{
		if (visible)
		{
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); // standard alpha blending
			if (backdrop != null)
				backdrop.render(gl, camera, light);
			if (shadowLayer != null)
				shadowLayer.render(gl, camera, light);
			if (highlightLayer != null)
				highlightLayer.render(gl, camera, light);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA); // premultiplied alpha blending
			for (int i = 0; i < children.size(); i++)
			{
				final Scene scene = (Scene) children.get(i);
				scene.render(gl, camera, light);
			}
			if (leftLayer != null)
			{
				leftLayer.render(gl, camera, light);
			}
			if (topLayer != null)
			{
				topLayer.render(gl, camera, light);
			}
		}
	}

	@Override
    public final void setHitTest(final HitTest shape)
	{
		// The shape must be a Box or null; any other HitTest throws ClassCastException.
		this.target = (Box) shape;
	}

	@Override
	@Deprecated
	public final void addEffect(final Effect effect)
	{
	}

	/**
	 * Adds a sub-scene to this layer.
	 * @param scene the scene to add.
	 */
	public final void addChild(final Scene scene)
	{
		children.add(scene);
	}

	@Override
	@Deprecated
	public final void addNode(final Transform settings)
	{
		// do nothing
	}

	public void addLabel(String name, float x, float y)
	{
		labels.add(new NameTag(name, x, y));
	}
	
	public final boolean renderIfInBounds(final AndroidGL20 gl,
			final Camera camera, final Light light, final PointF container)
    
	{
		// The camera target must lie strictly inside the box widened by container on each side,
		// with camera z tested against the box's center Y. Example: center x 10, half width 5,
		// container x 2 accepts x only between 3 and 17. A null target always passes.
		if (target == null
				|| (camera.target.x > target.getCenterX() 
					- target.getHalfWidth() - container.x
					&& camera.target.x < target.getCenterX()
							+ target.getHalfWidth() + container.x
					&& camera.target.z > target.getCenterY() 
					- target.getHalfHeight() - container.y
					&& camera.target.z < target.getCenterY()
							+ target.getHalfHeight() + container.y))
		{
			visible = true;
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); // standard alpha blending
			// Glow, bottom and mid layers are drawn only here, so they appear only when the camera
			// is in bounds.
			if (glowLayer != null)
			{
				glowLayer.render(gl, camera, light);
			}
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA); // premultiplied alpha blending
			if (bottomLayer != null)
			{
				bottomLayer.render(gl, camera, light);
			}
			if (midLayer != null)
			{
				midLayer.render(gl, camera, light);
			}
			return true;
		} else
		{
			visible = false;
			return false;
		}
	}

	@Override
	@Deprecated
	public final Transform getRootNode()
	{
		return null;
	}

	@Override
	@Deprecated
	public final Mesh getState()
	{
		return null;
	}

	@Override
    @Deprecated
	public final RenderState getMaterial()
	{
		return null;
	}

	@Override
	public final void reset()
	{
		// Only the mid, left and shadow layers and the children are reset; the other layers keep
		// their state.
		if(midLayer != null)
		{
			midLayer.reset();
		}
		if(leftLayer != null)
		{
			leftLayer.reset();
		}
		if(shadowLayer != null)
		{
			shadowLayer.reset();
		}
		for (int i = 0; i < children.size(); i++)
		{
			Scene child = (Scene) children.get(i);
			child.reset();
		}
	}
	
	/**
	 * This is the live list, so changes made through it affect rendering.
	 */
	public ArrayList getChildren()
	{
		return children;
	}

	public Sector getOwner()
	{
		return owner;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Sets the left layer of this scene.
	 * @param leftLayer the left-layer model group.
	 */
	public void setLeftLayer(final ModelGroup leftLayer)
    {
	    this.leftLayer = leftLayer;
    }
	
	/**
	 * Sets the top layer of this scene.
	 * @param topLayer the top-layer model group.
	 */
	public void setTopLayer(final ModelGroup topLayer)
    {
	    this.topLayer = topLayer;
    }
	
	/**
	 * Sets the middle layer of this scene.
	 * @param midLayer the middle-layer model group.
	 */
	public void setMidLayer(final ModelGroup midLayer)
	{
		this.midLayer = midLayer;
	}
	
	/**
	 * Sets the shadow layer for this scene object.
	 * @param shadowLayer the shadow-layer model group.
	 */
	public void setShadowLayer(final ModelGroup shadowLayer)
	{
		this.shadowLayer = shadowLayer;
	}
	
	/**
	 * Sets the highlight layer for this scene object.
	 * @param highlightLayer the highlight-layer model group.
	 */
	public void setHighlightLayer(final ModelGroup highlightLayer)
	{
		this.highlightLayer = highlightLayer;
	}
	
	/**
	 * Sets the backdrop layer of this scene.
	 * @param backdrop the backdrop layer render group.
	 */
	public void setBackdrop(final ModelGroup backdrop)
    {
	    this.backdrop = backdrop;
    }
	
	/**
	 * Sets the glow layer of this scene.
	 * @param glowLayer the glow layer model group.
	 */
	public void setGlowLayer(final ModelGroup glowLayer)
    {
	    this.glowLayer = glowLayer;
    }
}
