/*
 * Stand-in for Google Analytics v2: logs what it is given and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Logs events and timings.
 */
public class Tracker {
	private static final String TAG = "Analytics";
	private static final String CLASSNAME = "Tracker::";

	Tracker() {
	}

	public void trackEvent(String category, String action, String label, long value) {
		Log.d(TAG, CLASSNAME + "trackEvent, category: " + category + ", action: " + action
				+ ", label: " + label + ", value: " + value);
	}

	public void trackTiming(String category, long intervalInMilliseconds, String name, String label) {
		Log.d(TAG, CLASSNAME + "trackTiming, category: " + category + ", interval: "
				+ intervalInMilliseconds + " ms, name: " + name + ", label: " + label);
	}
}
