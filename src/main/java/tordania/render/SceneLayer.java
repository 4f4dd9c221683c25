package tordania.render;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.geometry.Axis;
import tordania.light.Light;
import tordania.effects.Effect;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.scene.Camera;
import tordania.shape.HitTest;
import tordania.texture2.Material;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

import java.util.ArrayList;
import java.util.Iterator;

// SceneLayer - grouped scene with stage batching
//

public final class SceneLayer implements Scene
{	
	/**
	 * Every stage created while fallbackSource is null gets this buffer id.
	 */
	private int initialId = -1;
	private int maxStages;
	/**the child layers of this scene. */
	private ArrayList children = new ArrayList();
	/**the root transform of this scene. */
	private Transform position = null;
	/**the scene's motion effect. */
	private Effect motion = null;
	/**the stages of this scene. */
	public ArrayList stages = new ArrayList();
	/**the fallback source for new stages. */
	public Material fallbackSource = null;
	
    public SceneLayer(final int bid)
	{
		super();
		initialId = bid;
		fallbackSource = null;
		// emit starts a new stage once the last one holds this many entries, so the 101st entry
		// opens a second stage.
		maxStages = 100;
		// create the first stage:
		stages.add(new ModelGroup(initialId));		
	}	
	
	@Override
    public final HitTest getView()
    {
	    return null;
    }
	
	public final void removeById(final int id)
    {
	    // Entries with the id are removed from every stage, and child scenes whose material id
	    // matches are dropped as well.
	    for (int i = 0; i < stages.size(); i++)
	    {
	    	final ModelGroup stage = (ModelGroup) stages.get(i);
	    	stage.removeEntry(id);
	    }
	    // Removing through the iterator keeps the loop from skipping elements while it deletes.
	    final Iterator it = children.iterator();
	    while(it.hasNext())
	    {
	    	final Scene child = (Scene) it.next();
	    	// A child's getMaterial must not return null here, yet SceneLayer and BlendLayer both
	    	// return null from getMaterial.
	    	if(child.getMaterial().getTexture() == id)
	    	{
	    		it.remove();
	    	}
	    }
    }
	
	@Override
    public final void render(final AndroidGL20 gl, final Camera camera, final Light light)
    { 
	    // If either a root transform or a motion effect is set, stages render through renderWith,
	    // so either one may still be null there.
	    if (motion != null || position != null)
	    {
	    	for (int i = 0; i < stages.size(); i++)
	    	{
	    		final ModelGroup stage = (ModelGroup) stages.get(i);
	    		stage.renderWith(gl, camera, light, position, motion);
	    	}
	    }
	    else
	    {
	    	for (int i = 0; i < stages.size(); i++)
	    	{
	    		final ModelGroup stage = (ModelGroup) stages.get(i);
	    		stage.render(gl, camera, light);
	    	}
	    }
	    
	    // check for child scenes to draw:
		if (!children.isEmpty())
		{
			for (int i = 0; i < children.size(); i++)
		    {
				final Scene child = (Scene) children.get(i);
				child.render(gl, camera, light);
		    }
		}
    }
	    
	@Override
    public final void setHitTest(final HitTest shape)
    {
	    // do nothing
    }
	
	@Override
    public final void addEffect(final Effect effect)
    {
	   motion = effect;
    }	
	
	/**
	 * Adds a sub-scene to this layer.
	 * @param scene the scene to add.
	 */
	public final void addChild(final Scene scene)
	{
		children.add(scene);
	}
	
	/**
	 * Adds a renderable to the last stage, starting a new stage when it is full.
	 * @param gr the renderable to add.
	 * @param bid the id of the entry.
	 */
	public final void emit(final BaseRenderable gr, final int bid)
	{
		final Transform settings = gr.transform;
		// Only the last stage receives entries; earlier stages are not refilled after removals.
		if(((ModelGroup) stages.get(stages.size() - 1)).entries.size() == maxStages)
		{
			if(fallbackSource == null)
				stages.add(new ModelGroup(initialId));
			else
				stages.add(new ModelGroup(fallbackSource));
			((ModelGroup) stages.get(stages.size() - 1)).addEntryWithId(gr, settings, bid);
		}
		else
		{
			((ModelGroup) stages.get(stages.size() - 1)).addEntryWithId(gr, settings, bid);
		}
	}
	
	@Override
    public final void addNode(final Transform settings)
    {
		// Children take only the scale of this transform; they keep their own position values, or
		// zeros when they have no root node.
		position = settings;
		if (!children.isEmpty())
		{
			for (int i = 0; i < children.size(); i++)
		    {
				// Each child gets a new transform, so no two children share one instance.
				final Transform settings2 = new PointRotationY(0, 0, 0, 0);
				if (((Scene) children.get(i)).getRootNode() != null)
				{
					settings2.setValues(((Scene) children.get(i)).getRootNode().getRawValues());
				}
				settings2.setScale(settings.getScale(Axis.X), 
						settings.getScale(Axis.Y), 
						settings.getScale(Axis.Z));
				((Scene) children.get(i)).addNode(settings2);
		    }
		}
    }
	
	@Override
    public final Transform getRootNode()
    {
	    return position;
    }
	
	@Override
    public final void reset()
    {
		for (int i = 0; i < stages.size(); i++)
		{
			((ModelGroup) stages.get(i)).reset();
		}
    }
	
	@Override
    public final Mesh getState()
    {
	    return null;
    }
	
	@Override
    public final RenderState getMaterial()
    {
	    return null;
    }
	
	/**
	 * Removes empty stages and builds the remaining ones.
	 */
	public final void prune()
	{
		// Empty stages are removed first, so build only runs on stages that have entries.
		final Iterator it = stages.iterator();
		while (it.hasNext())
		{
			final ModelGroup stage = (ModelGroup) it.next();
			if (stage.entries.size() == 0)
			{
				it.remove();
				continue;
			}
			stage.build();
		}
	}
	
	/**
	 * Add a new stage to the stages collection.
	 */
	public final void addStage()
	{
		// This picks the stage source the same way emit does when it adds an overflow stage.
		if(fallbackSource == null)
			stages.add(new ModelGroup(initialId));
		else
			stages.add(new ModelGroup(fallbackSource));
	}
}
