/*
 * Static helpers that assemble the castle scene. Each fetches a preloaded object by name from
 * SceneLoader, casts it, and places it with a transform node. It then adjusts the object's mesh or
 * render state and adds it to a tordania.scene2.Scene as an actor or overlay. The loader must
 * already hold objects under these names.
 */
package tordania.scene4;

import tordania.core.GameContext;
import tordania.render.BaseRenderable;
import tordania.effects.LinearMover;
import tordania.effects2.CloudEffect;
import tordania.effects2.Fountain;
import tordania.effects2.KingWalker;
import tordania.effects2.MillEffect;
import tordania.effects2.PickingCircle;
import tordania.geometry.Axis;
import tordania.scene2.Scene;
import tordania.transform.EulerTransform;
import tordania.transform.PointRotationY;

public final class SceneBuilder {

	public static CloudEffect createClouds() {
		final CloudEffect ce = (CloudEffect) SceneLoader.getNamedObject("clouds");
		ce.addNode(new PointRotationY(-20, 40, 0, 0));

		return ce;
	}

	public static PickingCircle createSquare(float scale, Scene s) {
		// Both constructor arguments are 1.2 times the scale, so scale 5 gives 6 and 6.
		PickingCircle square = new PickingCircle(scale * 1.2f, 1.2f * scale);

		square.getState().cullFace = true;

		// The square starts hidden and sits just above the ground at y 0.13, with back faces
		// culled.
		square.getMaterial().setVisible(false);
		square.addNode(new PointRotationY(0, 0.13f, 0, 0));

		square.getMaterial().loadTextureByName("picksquare");
		s.addOverlay(square);
		return square;
	}

	public static void buildCastleScene(Scene s) {
		BaseRenderable cplane = (BaseRenderable) SceneLoader.getNamedObject("castleplane");
		cplane.getState().blend = false;
		cplane.getMaterial().shader = GameContext.getShaderManager().getShaderId(
				"mask");
		cplane.addNode(new PointRotationY(0, 0, 0, 0));
		s.addActor(cplane);

		BaseRenderable tree = (BaseRenderable) SceneLoader.getNamedObject("firtree");
		tree.getState().hasNormals = false;
		tree.getState().blend = false;
		tree.addNode(new PointRotationY(0, 0, 0, 0));
		s.addActor(tree);

		BaseRenderable sky = (BaseRenderable) SceneLoader.getNamedObject("skysphere");
		sky.getState().hasNormals = false;
		sky.getMaterial().shader = GameContext.getShaderManager().getShaderId(
				"fog");
		sky.getState().blend = false;
		sky.addNode(new PointRotationY(0, -35, 0, 0));
		// The sky sphere starts 35 units below the origin and gets a LinearMover on the Y axis
		// with a rate of -0.001.
		sky.addEffect(new LinearMover(Axis.Y, -0.001f));
		s.addActor(sky);

		// This object is typed as the scene4 Scene interface rather than cast to a concrete class,
		// so only addNode and getRootNode are used before it is added.
		tordania.scene4.Scene castleGrass = SceneLoader.getNamedObject("castlegrass");
		castleGrass.addNode(new PointRotationY(-0.15f, 0.06f, 0.125f, 0));
		castleGrass.getRootNode().setScale(0.99f);
		s.addActor(castleGrass);

		BaseRenderable cgrid = (BaseRenderable) SceneLoader.getNamedObject("castlegrid");
		cgrid.addNode(new PointRotationY(0, 0.12f, 0, 0));
		s.addActor(cgrid);

		BaseRenderable millbase = (BaseRenderable) SceneLoader.getNamedObject("millbase");
		millbase.addNode(new PointRotationY(0, 0.075f, -12, 90));
		millbase.getState().blend = false;
		s.addActor(millbase);

		MillEffect mv = (MillEffect) SceneLoader.getNamedObject("mill");
		mv.addNode(new EulerTransform(0, 1.825f, -11.25f, 0, 180, 0));
		s.addActor(mv);

		BaseRenderable trees = (BaseRenderable) SceneLoader.getNamedObject("trees");
		trees.getState().blend = false;
		s.addActor(trees);
	}

	public static void addFountain(Scene s) {
		Fountain fountain = (Fountain) SceneLoader.getNamedObject("fountain");
		fountain.addNode(new PointRotationY(12, 0.075f, 0, 0));
		s.addOverlay(fountain);
		// References are cleared only after the fountain has been added as an overlay.
		fountain.clearReferences();
	}

	public static KingWalker addKing(Scene s) {
		KingWalker kw = (KingWalker) SceneLoader.getNamedObject("king");
		s.addActor(kw);
		// initFrames runs after the king is added as an actor, and the walker is returned so the
		// caller keeps a handle to it.
		kw.initFrames();
		return kw;
	}
}
