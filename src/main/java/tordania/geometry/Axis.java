/*
 * Names the three axes and maps each to array index 0, 1 or 2.
 */
package tordania.geometry;

public enum Axis {
	X(0), Y(1), Z(2);
	private int value = 0;
	private Axis(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
}
