package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Stand-in for the old GCM client library's registrar (not obtainable), with the names the client calls:
 * a(Context) checks the device; register hands the app's own GCM service a registration id made here, as the
 * Google service would (unregister tells it the id is gone); the id is kept in preferences.
 */
public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";

	public static void a(Context context) {
		// Only API level here; the GCM library also requires the Google Services Framework
		// package.
		if (Build.VERSION.SDK_INT < 8) throw new UnsupportedOperationException("Device must be at least API Level 8");
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
	}

	static void setRegistrationId(Context context, String id) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", id).commit();
	}

	public static void unregister(Context context) {
		context.startService(new Intent(GCMBaseIntentService.REGISTRATION).setPackage(context.getPackageName()).putExtra("unregistered", context.getPackageName()));
	}

	public static void register(Context context, String... senderIds) {
		String id = "standin-" + context.getPackageName() + "-" + Integer.toHexString(String.join(",", senderIds).hashCode()) + "-" + Long.toHexString(System.currentTimeMillis());
		context.startService(new Intent(GCMBaseIntentService.REGISTRATION).setPackage(context.getPackageName()).putExtra("registration_id", id));
	}
}
