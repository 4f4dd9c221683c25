package com.tapjoy;

import android.content.Context;

/** Stand-in for the Tapjoy SDK (not obtainable): connect, pause and resume, doing nothing. */
public final class TapjoyConnect {
	private static TapjoyConnect instance;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void appPause() {
	}

	public void appResume() {
	}
}
