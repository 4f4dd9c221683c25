// Stand-in for the ad service the client shows on SHOW_ADS (no ad SDK can be had here); it only logs.
package app.text.style;

public class Ads {
	public static void show() {
		System.out.println("Ads.show");
	}
}
