package tordania.shape;

import tordania.graphics.mesh.Camera;
import tordania.scene.Frustum;

/** A bounding shape: frustum culling and pick-ray tests. */
public abstract class HitTest {
	public abstract boolean intersectsFrustum(Frustum frustum);

	/** Distance from the ray origin when the pick ray hits this shape, else -1. */
	public float intersectRay(Camera ray) {
		// Shapes that do not override this are never hit, so callers must treat a negative
		// distance as a miss.
		return -1f;
	}
}
