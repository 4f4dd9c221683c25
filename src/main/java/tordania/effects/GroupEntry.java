/*
 * Holds one DrawableGroup entry: the transform to draw, its visibility flag and the owning group.
 */
package tordania.effects;

import tordania.transform.Transform;

final class GroupEntry {
	final DrawableGroup group;
	
	public Transform sprite;
	public boolean visible;
	
	public GroupEntry(DrawableGroup drawable_group,Transform model,boolean flag) {
		group=drawable_group;
		
		sprite=model;
		visible=flag;
	}
}
