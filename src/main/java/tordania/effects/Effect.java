package tordania.effects;

import tordania.transform.Transform;

/** A per-frame animation acting on a transform until it is no longer active. */
public interface Effect {
	boolean apply(Transform transform);

	/**
	 * False means the effect has finished and can be dropped.
	 */
	boolean isActive();
}
