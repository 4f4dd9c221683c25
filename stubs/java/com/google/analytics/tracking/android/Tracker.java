package com.google.analytics.tracking.android;

/** Stand-in for the Google Analytics v2 tracker (not obtainable): the installer id (g), campaign (f) and referrer (e) calls, tracking nothing. */
public final class Tracker {
	public void g(String value) {
	}

	public void f(String value) {
	}

	public void e(String value) {
	}
}
