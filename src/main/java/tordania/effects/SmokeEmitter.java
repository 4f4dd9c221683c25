/*
 * Renders a RingEffect built with 10 directly each time apply runs. It uses the given transform as
 * the root, the scene size as the speed, and the scene's camera with no light. Nothing is drawn
 * until SmokeParticleShader reports that it is compiled.
 */
package tordania.effects;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GameContext;
import tordania.core.GameRenderer;
import tordania.effect.RingEffect;
import tordania.picking.RenderResources;
import tordania.scene2.Scene;
import tordania.shader.SmokeParticleShader;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;
import Platform.ui.GameView;

public final class SmokeEmitter implements Effect {
	private RingEffect particles;
	private AndroidGL20 gl;
	private Scene scene;
	
	/**
	 * Only this constructor adds the root node and sets the scene that apply reads, so an emitter
	 * made with the no-argument form alone is not ready for apply.
	 */
	public SmokeEmitter(Scene midground) {		
		this();
		particles.addNode(new PointRotationY());		
		scene=midground;
	}
	
	public SmokeEmitter() {
		int ref_size = Math.max(RenderResources.getDisplaySize()[2],RenderResources.getDisplaySize()[3]);		
		particles=new RingEffect(10);
		particles.resetTrigger();
		particles.getMaterial().setVisible(true);
		particles.getMaterial().shader=GameContext.getShaderManager().getShaderId("smoke2d");
		particles.setShader(GameContext.getShaderManager().getShaderByName("smoke2d"));
		// The size is 1% of the larger display-size entry, which is 12.8 for 1280; depth testing
		// is off, so depth does not hide the smoke.
		particles.setSize(ref_size*0.01f);	
		particles.getState().depthTest=false;
		
		particles.getMaterial().loadTextureByName("smokeparticle2");
		
		// The GL handle is taken once here, from the shared renderer when one exists.
		if (GameRenderer.getShared()!=null)
			gl=GameRenderer.getShared().handle;
		else 
			gl=GameView.glState.handle;
	}
	
	public final void setVisible(boolean enabled) {
		particles.getMaterial().setVisible(enabled);
	}
	
	@Override
	public final boolean isActive() {
		return true;
	}
	
	@Override
	public final boolean apply(Transform transform) {
		if (SmokeParticleShader.isCompiled()) {
			particles.getRootNode().copyFrom(transform);
			particles.setSpeed(scene.getSize());			
			particles.render(gl,scene.camera,null);
		}
		
		return false;
	}
}
