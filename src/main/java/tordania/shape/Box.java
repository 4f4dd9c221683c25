package tordania.shape;

import tordania.scene.Camera;
import tordania.scene.Frustum;

/**
 * Axis-aligned rectangle. In containsTarget, centerY and halfHeight act along the world Z axis.
 */
public final class Box extends HitTest {
	
	private float	centerX;		/** Centerpoint of the box on the X axis. */
	private float	centerY;		/** Centerpoint of the box on the Y axis. */
	private float	halfWidth;		/** 0.5 * width - it's half the width of the box. */
	private float	halfHeight;		/** 0.5 * height - it's half the height of the box. */
	
	/**
	 * Constructs and builds a {@link Box} object.
	 * @param cx	The center x.
	 * @param cy	The center y.
	 * @param wid	The total width of the box.
	 * @param hei	The total height of the box.
	 */
	public Box(final float cx, final float cy, final float wid, final float hei) {
		this.centerX	=	cx;
		this.centerY	=	cy;
		// Just to avoid 0.5 multiplications when doing a lot of checks on lots of boxes later.
		this.halfWidth	=	0.5f * wid;
		this.halfHeight	=	0.5f * hei;
	}
	
	/**
	 * Gets X (horizontal) center.
	 * @return The center point along the X axis.
	 */
	public final float getCenterX() {
		return this.centerX;
	}
	
	/**
	 * Determines if the target of the {@link Camera}'s view is in the grid cell. We don't care where the camera is, 
	 * only where the thing that the camera is looking at is.
	 * @param cam	The scene camera.
	 * @return	Whether the target is in this cell.
	 */
	public final boolean containsTarget(final Camera cam) {
		final float camX	=	cam.target.x;
		final float camZ	=	cam.target.z;
		// The comparisons are strict, so a target exactly on an edge is in no box.
		return (camX  >  (this.centerX - this.halfWidth)   &&   camX < (this.centerX + this.halfWidth)   &&
		        camZ > (centerY - halfHeight)   &&   camZ < (centerY + halfHeight));		
	}
	
	/**
	 * Always returns true; the frustum is not used.
	 * @param frust	The view frustum.
	 * @return	Always true.
	 */
	@Override
	public final boolean intersectsFrustum(final Frustum frust){
		return true;
	}
	
	/**
	 * Gets the Y (vertical) center.
	 * @return The center point along the vertical (Y) axis.
	 */
	public final float getCenterY() {
		return this.centerY;
	}
	
	/**
	 * Returns half the width of the box.
	 * @return The half width.
	 */
	public final float getHalfWidth() {
		return this.halfWidth;
	}
	
	/**
	 * Returns half the height of the box.
	 * @return The half height.
	 */
	public final float getHalfHeight() {
		return this.halfHeight;
	}
	
}
