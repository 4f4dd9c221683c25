/*
 * Collects transforms with visibility flags and replays them through one SmokeEmitter on each
 * apply. For every entry, in insertion order, it sets the emitter's visibility and then draws with
 * that entry's transform. apply ignores its own argument and returns false.
 */
package tordania.effects;

import java.util.ArrayList;

import tordania.geometry.Axis;
import tordania.transform.Transform;

public final class DrawableGroup implements Effect {
	private ArrayList entries;		
	private SmokeEmitter target=null;

	public DrawableGroup(SmokeEmitter smoke_emitter) {
		target=smoke_emitter;
		entries=new ArrayList();
	}
	
	public final void addEntry(Transform sprite,boolean visible) {
		
		// Visible entries are shifted before being stored
		if(visible) sprite.addPosition(Axis.X,0.33749998f);
		if(visible) sprite.addPosition(Axis.Z,0.4275f);
		// The transform is kept by reference, so later changes by the caller show in the next
		// apply.
		entries.add(new GroupEntry(this,sprite,visible));
	}

	@Override
	public final boolean isActive() {
		return true;
	}
	
	@Override
	public final boolean apply(Transform transform) {
				
		for(int i=0;i<entries.size();i++) {
			target.setVisible(((GroupEntry)entries.get(i)).visible);
			target.apply(((GroupEntry)entries.get(i)).sprite);
		}		
				
		return false;
	}
}
