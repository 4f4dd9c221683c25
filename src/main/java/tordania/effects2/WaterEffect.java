/*
 * Draws an animated water surface on a grid mesh. Each constructor sets the water shader id on the
 * state, either for a new grid or for a scene's borrowed mesh and state, and stamps the tick
 * clock. Each render re-uploads the mesh if its id differs from the GL context id, then advances a
 * tick counter at most once per interval. It then picks the plain or the lighted water shader by
 * the unlighted flag, passes ticks * 0.05 as ripple time along with waveStrength, and draws.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.graphics.mesh.Grid;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.scene4.Scene;
import tordania.shader.WaterShader;
import tordania.shader.WaterShaderLighted;
import tordania.shader2.ShaderType;

public final class WaterEffect extends Grid {
	public boolean unlighted = true;
	/**
	 * This starts at 1000, so the first ripple time is 1000 * 0.05 = 50.
	 */
	private long ticks = 1000;
	/**
	 * This is the minimum gap between ticks, in Clock.now units. At most one tick is added per
	 * render, however long the gap was.
	 */
	private long tickInterval = 30;
	private long lastTickTime;
	public float waveStrength = 2.0f;

	public WaterEffect() {
		super(6.0f, 6.0f, 6, 6);
		state.shader = ShaderType.WaterShader.getId();
		lastTickTime = Clock.now();
	}
	
	public WaterEffect(byte id) {
		super(43.0f, 43.0f, 10, 10, 6, 6);
		state.shader = ShaderType.WaterShader.getId();
		lastTickTime = Clock.now();
	}
	
	/**
	 * Borrows the scene's mesh and state instead of the 1×1 grid, so the shader id is changed on
	 * the scene's objects (the engine casts no shadows).
	 */
	public WaterEffect(final Scene scene) {
		super(1.0f, 1.0f, 1, 1);
		mesh = scene.getState();
		state = scene.getMaterial();
		state.shader = ShaderType.WaterShader.getId();
		lastTickTime = Clock.now();
	} 
	
	public final void setTicks(long ticks) { this.ticks = ticks; }

	@Override
	public final void render(AndroidGL20 gl, Camera camera, final Light light) {
		// rebuild the mesh when the GL context has changed
		if (mesh.getProgramId() != GlState.getContextId())
			mesh.upload(state);

		final long currentTime = Clock.now();
		// The test is strictly greater: with lastTickTime 100, now 130 adds nothing, while 131
		// adds one tick and moves the mark to 131. While the clock is stopped, the ripples hold
		// still.
		if (Clock.isRunning() && currentTime - lastTickTime > tickInterval) {
			++ticks;
			lastTickTime = currentTime;
		}

		if (unlighted) {
			if (GameContext.getShaderManager().getCurrentShader() != ShaderType.WaterShader.getId())//switch to the water shader if another program is active
				GameContext.getShaderManager().useShaderOfType(ShaderType.WaterShader);
			((WaterShader)GameContext.getShaderManager().getShaderByType(ShaderType.WaterShader)).setRippleParams(ticks*0.05f, waveStrength);
			mesh.drawModel(gl, state, transform, camera, null);
		} else { 
			if (GameContext.getShaderManager().getCurrentShader() != ShaderType.WaterShaderLighted.getId())
				GameContext.getShaderManager().useShaderOfType(ShaderType.WaterShaderLighted);
			((WaterShaderLighted)GameContext.getShaderManager().getShaderByType(ShaderType.WaterShaderLighted)).applyRippleUniforms(ticks*0.05f, waveStrength, transform.getMatrix(), camera);
			mesh.drawModel(gl, state, transform, camera, null);
		} 
	}
}
