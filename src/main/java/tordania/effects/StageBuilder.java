/*
 * Sorts loaded variants into a SceneLayer of stages. Each accepted code fetches a renderable from
 * the scene's loader, places it at the board spot matching its array index and assigns it to a
 * stage. Entries with a header record also get a ProgressScene registered as a loader and an
 * actor, and empty stages are pruned before the layer is returned.
 */
package tordania.effects;

import app.protocol.variant.VariantValue;

import tordania.core.GameContext;
import tordania.render.BaseRenderable;
import tordania.render.ModelGroup;
import tordania.render.SceneLayer;
import tordania.effects2.ProgressScene;
import tordania.scene4.SceneLoader;
import tordania.scene2.CastleScene;
import tordania.scene2.Scene;
import tordania.layout.BoardLayout;
import tordania.transform.PointRotationY;

// StageBuilder - builds scene stages from loaded variants
//

public final class StageBuilder
{
	private static boolean enabled = false;

	/**
	 * Builds the stages of the scene from loaded variants.
	 * @param loaded the array of loaded variants.
	 * @param scene the scene being loaded.
	 * @return the layer holding the built stages.
	 */
	public static SceneLayer buildStages(final VariantValue[] loaded, final Scene scene)
	{
		// The handle becomes the id of every ModelGroup this layer creates, because its
		// fallbackSource is still null.
		final int bid = SceneLoader.getBufferHandle(1);
		final SceneLayer scene2 = new SceneLayer(bid);
		// Together with the stage the constructor makes, this gives five stages. Index 0 holds
		// code 22, and indices 1 to 4 are shared in turn by the other codes.
		scene2.addStage();
		scene2.addStage();
		scene2.addStage();
		scene2.addStage();
		final boolean[] flags = { true, true, true, true };
		int stage = 1;
		// Null entries are skipped but still use up an index, so i always matches the board spot
		// and the frame.
		for (int i = 0; i < loaded.length; i++)
		{
			if (loaded[i] != null)
			{
				if (loaded[i].flags > 0 && loaded[i].flags <= 40
						|| loaded[i].flags == 44 || loaded[i].flags == 46
						|| loaded[i].flags == 49 || loaded[i].flags == 52
						|| loaded[i].flags == 54 || loaded[i].flags == 55
						|| loaded[i].flags == 59
						|| loaded[i].flags == 74 || loaded[i].flags == 75
						|| loaded[i].flags == 96
						|| loaded[i].flags == 101
						|| loaded[i].flags == 102)
				{
					// Codes 10 and 49 pass the first test but place no renderable. They can still
					// produce a ProgressScene below.
					if (loaded[i].flags != 49 && loaded[i].flags != 10
							&& loaded[i].flags != 101
							&& loaded[i].flags != 102)
					{
						final BaseRenderable gr = scene.sceneLoader
								.getObject(loaded[i].flags);
						gr.addNode(BoardLayout
								.spotAt(i));
						gr.getMaterial().setFrame(i);
						if (loaded[i].flags == 22)
						{
							// the stage carries the board transform, the renderable stays at the origin:
							final PointRotationY location = new PointRotationY(0,0,0,0);
							final PointRotationY loc = new PointRotationY(0,0,0,0);
							gr.addNode(loc);
							location.copyFrom(BoardLayout
									.spotAt(i));
							((ModelGroup) scene2.stages.get(0)).addGroup(gr, i);
							((ModelGroup) scene2.stages.get(0)).addNode(location);
						}
						else
						{
							((ModelGroup) scene2.stages.get(stage)).addGroup(gr, i);
						}
						// spread the renderables over stages 1 to 4:
						stage++;
						// The counter also advances for code 22, and it wraps: after an item goes
						// to stage 4, the next one goes to stage 1.
						if(stage >= 5)
							stage = 1;
					}
					else if (loaded[i].flags == 101
							|| loaded[i].flags == 102)
					{
						final BaseRenderable gr = scene.sceneLoader
								.getObject(loaded[i].flags);
						gr.addNode(BoardLayout
								.spotAt(i));
						gr.getMaterial().setFrame(i);
						// Codes 101 and 102 skip the stages and render as direct children of the
						// layer.
						scene2.addChild(gr);
					}
					if(loaded[i].header.record != null)
					{
						final ProgressScene item = new ProgressScene(
								scene.shapeType, scene.scale, i, loaded[i], scene);
						scene.loaders.add(item);
						scene.addActor(item);
					}
				}
				// Code 0 entries never render, but a record still produces a ProgressScene.
				if(loaded[i].flags == 0 && loaded[i].header.record != null)
				{
					final ProgressScene item = new ProgressScene(
							scene.shapeType, scene.scale, i, loaded[i], scene);
					scene.loaders.add(item);
					scene.addActor(item);
				}
			}
		}
		if (scene instanceof CastleScene) ((CastleScene) scene).setFlags(flags);	// the orbit viewer has no villagers
		scene2.prune();
		return scene2;
	}

	public static boolean isEnabled()
    {
	    return enabled;
    }
}
