/*
 * Stand-in for Google Analytics v2: logs what it is given and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Holds the default tracker.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance = null;
	private Tracker defaultTracker = new Tracker();

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker getDefaultTracker() {
		return defaultTracker;
	}
}
