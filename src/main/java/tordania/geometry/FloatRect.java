/*
 * A mutable float rectangle held as four public edge coordinates.
 */
package tordania.geometry;

public final class FloatRect {
	public float left;
	public float top;
	public float right;
	public float bottom;
	
	public FloatRect() {

	}
}
