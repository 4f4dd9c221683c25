/*
 * Draws a large textured cloud plane that drifts back and forth. The constructor builds the mesh,
 * loads the "cloud" bitmap and installs an X-axis OscillatingMover as the listener; each render
 * call lets that mover update the transform before the draw.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GameContext;
import tordania.geometry.Axis;
import tordania.render.BaseRenderable;
import tordania.effects.OscillatingMover;
import tordania.graphics.mesh.Plane;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.texture.BitmapTexture;
import tordania.texture2.MaterialManager;

public final class CloudEffect extends BaseRenderable {
	public CloudEffect() {
		super(new Plane(160, 160, 8, 8));
		mesh.hasNormals = false;
		mesh.cullFace = false;
		mesh.hasColors = false;
		BitmapTexture margenes = new BitmapTexture("cloud", (byte) 0);
		state.loadTexture(margenes);
		GameContext.getTextureManager();
		MaterialManager.getMaterial(state.getTexture()).dispose();
		listener = new OscillatingMover(Axis.X);
	}

	@Override
	public final void render(AndroidGL20 gl, Camera camera, Light light) {
		// The motion update and the draw both sit behind this check, so a hidden cloud neither
		// moves nor draws.
		if (state.isVisible()) {
			listener.apply(transform);
			mesh.drawModel(gl, state, transform, camera, light);
		}
	}
}
