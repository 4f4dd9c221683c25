/*
 * Defines a one-method callback interface whose onFlingEnd takes no arguments and returns nothing.
 */
package tordania.picking;

public interface Listener {
	
	public void onFlingEnd();
}
