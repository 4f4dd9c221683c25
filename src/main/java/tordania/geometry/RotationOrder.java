/*
 * Lists the six orders in which three axis rotations can be applied.
 */
package tordania.geometry;

public enum RotationOrder {
	XYZ(0), XZY(1), ZXY(2), ZYX(3), YZX(4), YXZ(5);
	private int index = 0;
	private RotationOrder(int index) {
		this.index = index;
	}
}
