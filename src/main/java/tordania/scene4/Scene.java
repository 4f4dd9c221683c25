/*
 * Contract for a renderable object that holds transform nodes and effects, exposes mesh and render
 * state, and draws itself given a camera and light.
 */
package tordania.scene4;

import tordania.effects.Effect;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.shape.HitTest;
import tordania.transform.Transform;

public interface Scene {

	void setHitTest(HitTest hitTest);

	HitTest getView();

	void render(com.badlogic.gdx.backends.android.AndroidGL20 g, Camera camera, Light light);

	void addEffect(Effect effect);

	void addNode(Transform node);
	
	Transform getRootNode();

	void reset();

	Mesh getState();

	RenderState getMaterial();
}
