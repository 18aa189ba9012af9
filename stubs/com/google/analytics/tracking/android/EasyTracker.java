/*
 * Stand-in for Google Analytics v2: logs what it is given and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

/**
 * Marks the start and stop of an activity.
 */
public class EasyTracker {
	private static final String TAG = "Analytics";
	private static final String CLASSNAME = "EasyTracker::";
	private static EasyTracker instance = null;

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, CLASSNAME + "activityStart, activity: " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, CLASSNAME + "activityStop, activity: " + activity.getClass().getSimpleName());
	}
}
