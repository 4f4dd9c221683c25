package com.google.analytics.tracking.android;

/** Stand-in for the Google Analytics v2 tracker (not obtainable): keeps the installer id (g), campaign (f) and referrer (e) it is given. */
public final class Tracker {
	public String installerId;
	public String campaign;
	public String referrer;

	public void g(String value) {
		installerId = value;
	}

	public void f(String value) {
		campaign = value;
	}

	public void e(String value) {
		referrer = value;
	}
}
