package com.aarki;

import android.app.Activity;

/** Stand-in for the Aarki ad SDK class the client calls under its shipped name (not obtainable): start-up, doing nothing. */
public final class a_2 {
	public static void b(Activity activity, String securityKey) {
	}
}
