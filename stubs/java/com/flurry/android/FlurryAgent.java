package com.flurry.android;

import android.content.Context;

/** Stand-in for the Flurry analytics SDK (not obtainable): the session calls the client makes, doing nothing. */
public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
