/*
 * Cycles a RenderState's texture through a fixed list, moving one step whenever apply finds the
 * interval has passed. The constructor sets the first texture, so the list must not be empty.
 */
package tordania.effects;

import tordania.core.Clock;
import tordania.texture2.MaterialManager;
import tordania.core.GlState;
import tordania.scene4.RenderState;
import tordania.transform.Transform;

public final class TextureCycler implements Effect {
	private int[] textures;
	private float interval;
	private int index;
	private boolean first;
	
	private long lastTime;
	private RenderState renderState;
	
	public TextureCycler(int[] texture_ids,float time_interval,RenderState render_state) {
		textures=texture_ids;
		interval=time_interval;
		index=0;
		first=true;
		renderState=render_state;		
		renderState.setTexture(textures[0]);
		
		lastTime=Clock.now();
	}
	
	@Override
	public final boolean isActive() {
		return first;
	}

	/**
	 * -5 makes the first apply refresh the textures, unless the context id is itself -5.
	 */
	private int lastState=-5;
	
	@Override
	public final boolean apply(Transform transform) {
		boolean bApply = false;
		
		// Touch every texture again once the GL state generation has changed
		if (lastState!=GlState.getContextId()){
			for(int texture:textures) MaterialManager.getMaterial(texture).getId();
			lastState=GlState.getContextId();
		}
		
		long currentTime=Clock.now();
		long delta=currentTime-lastTime;
		
		// It moves at most one step per call: with interval 100 and 250 units elapsed, it advances
		// once and restarts timing from now. With 3 textures, index 2 wraps to 0.
		if(delta>=interval) {
			index++;
			if(index>=textures.length) index=0;
			renderState.setTexture(textures[index]);	
			lastTime=currentTime;
		}
		
		bApply = true;
		return bApply;
	}		
}
