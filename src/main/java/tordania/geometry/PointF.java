/*
 * A float 2D point with public mutable x and y that default to zero.
 */
package tordania.geometry;

/**
 * 
 * Quick Floating-Point Geometry
 */
public final class PointF {
	public float x;
	public float y;
	
	public PointF() {
		this.x = 0;
		this.y = 0;
	}
	
	public PointF(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
