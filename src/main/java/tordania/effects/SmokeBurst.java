/*
 * Shows a burst of smoke particles at a point in a scene. The constructor triggers a SparkEffect
 * that stays hidden. emit places it and adds it to the scene as a top actor, and a later apply
 * reveals it only when tile-layer effects are enabled.
 */
package tordania.effects;

import tordania.core.GameContext;
import tordania.effect.SparkEffect;
import tordania.picking.RenderResources;
import tordania.layout.TileLayerBuilder;
import tordania.scene2.Scene;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

public final class SmokeBurst implements Effect {
	private SparkEffect particles;
	private Scene owner;
	
	@Override
	public final boolean isActive() {
		return true;
	}
	
	public SmokeBurst() {
		// The particle size is 40% of the larger of display-size entries 2 and 3: 512 for a value
		// of 1280.
		int ref_size = Math.max(RenderResources.getDisplaySize()[2],RenderResources.getDisplaySize()[3]);
		particles=new SparkEffect();
		particles.trigger();
		particles.getMaterial().setVisible(false);
		particles.getMaterial().shader=GameContext.getShaderManager().getShaderId("smokeparticles");
		particles.setShader(GameContext.getShaderManager().getShaderByName("smokeparticles"));
		particles.setSize(ref_size*0.4f);
		particles.soften();		
		particles.getMaterial().loadTextureByName("smokeparticle");
	}
	
	public final void emit(Scene scene,float x,float y,float z) {
		particles.addNode(new PointRotationY(x,y,z,0));
		// Each call adds another node, and the emit point is also written into the first three
		// color components.
		particles.getColor()[0]=x;
		particles.getColor()[1]=y;
		particles.getColor()[2]=z;
		
		scene.addTopActor(particles);
		
		owner=scene;
	}
	
	@Override
	public final boolean apply(Transform transform) {		
		if(TileLayerBuilder.isEffectsEnabled()){
			particles.getMaterial().setVisible(true);
		}
		return false;
	}
	
	public final void stop() {
		particles.restart();
	}
}
