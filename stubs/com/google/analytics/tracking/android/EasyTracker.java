/*
 * Stand-in for the Google Analytics SDK v2's EasyTracker: it logs each screen that starts or stops.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

	private static final String LOG_TAG = "GAV2";
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
		Log.i(LOG_TAG, "Screen start: " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(LOG_TAG, "Screen stop: " + activity.getClass().getName());
	}
}
