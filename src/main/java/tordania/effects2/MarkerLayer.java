/*
 * Draws one shared marker model at each marked board cell, and each marker bobs vertically under
 * its own BounceMover. mark, unmark and clearMarks edit pending lists that are aligned by index.
 * render copies the pending transforms and movers into the lists it draws only after a change, so
 * edits show from the next frame on.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.layout.BoardLayout;
import tordania.core.Trace;
import tordania.geometry.Axis;
import tordania.light.Light;
import tordania.model.ModelLoader;
import tordania.render.BaseRenderable;
import tordania.effects.BounceMover;
import tordania.scene.Camera;
import tordania.texture.BitmapTexture;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

import java.util.ArrayList;
import java.util.List;

public final class MarkerLayer extends BaseRenderable
{
	private boolean dirty = false;
	/**
	 * marked, pendingItems and pendingEffects stay aligned by index, so entry i of each list
	 * belongs to the same mark; items and effects are render's copies of the two pending lists.
	 */
	private List marked, pendingItems, items, effects, pendingEffects;

	public MarkerLayer()
	{
		final BitmapTexture texture = new BitmapTexture("mark3d4");
		texture.dispose();
		ModelLoader mLoader = new ModelLoader();
		BaseRenderable model2 = mLoader.buildDrawable(mLoader.readModel("mark3d4", false), false);
		model2.getMaterial().loadTexture(texture);
		this.mesh = model2.getState();
		this.state = model2.getMaterial();
		
		this.transform = new PointRotationY();
		this.marked = new ArrayList();
		this.pendingItems = new ArrayList();
		this.items = new ArrayList();
		this.effects = new ArrayList();
		this.pendingEffects = new ArrayList();
	}

	public void unmark(int cell)
	{
		Trace.debug(getClass(), "unmark " + cell + " -> " + marked.indexOf(cell));
		// The index is read while the cell is still in marked. For a cell that was never marked,
		// indexOf gives -1 and remove throws IndexOutOfBoundsException.
		pendingItems.remove(this.marked.indexOf(cell));
		pendingEffects.remove(this.marked.indexOf(cell));
		// Boxing makes this a remove by value, so it drops the first occurrence. If a cell was
		// marked twice, that is the same entry the two index-based removes above dropped.
		marked.remove(Integer.valueOf(cell));
		dirty = true;
	}
	
	// Adds a bouncing marker above the given cell at height yyy.
	public void mark(int cell, float yyy)
	{
		marked.add(cell);
		PointRotationY pp = new PointRotationY();
		pp.copyFrom(BoardLayout.spotAt(cell));
		pp.setPosition(Axis.Y, yyy);
		pp.setScale(0.002f);
		pendingItems.add(pp);
		// Each mark gets its own mover whose range starts at its height and ends half a unit above
		// it, e.g. yyy = 1.0 gives 1.0 to 1.5.
		pendingEffects.add(new BounceMover(Axis.Y, Axis.Y, yyy, yyy+0.5f));
		dirty = true;
	}

	@Override
	public void render(AndroidGL20 gl, Camera camera, Light light)
	{
		// Copying only when dirty means the lists drawn below change at most once per frame, and
		// only after mark, unmark or clearMarks.
		if (dirty)
		{
			items.clear();
			items.addAll(pendingItems);
			effects.clear();
			effects.addAll(pendingEffects);
			dirty = false;
		}
		
		if(!items.isEmpty())
		{
			for(int i = 0; i < items.size(); i++)
			{
				((BounceMover)effects.get(i)).apply((Transform)items.get(i));
				// Every marker reuses the same mesh and state and differs only by its transform,
				// which the mover updated just before this draw.
				this.mesh.drawModel(gl, this.state, (Transform)items.get(i), camera, light);
			}
		}
	}

	public void clearMarks()
	{
		Trace.debug(getClass(), "unmarkAll ");
		// The drawn lists keep their old contents until the next render sees dirty and empties
		// them.
		pendingEffects.clear();
		marked.clear();
		pendingItems.clear();
		dirty = true;
	}
}
