/*
 * A mutable integer 2D point with public x and y that default to the origin.
 */
package tordania.geometry;

public final class Point {
	public int x;
	public int y;
	
	public Point() {
		this.x = 0;
		this.y = 0;
	}
	
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
