/*
 * Stand-in for the Google Analytics SDK v2's GoogleAnalytics, which no registry serves: only what
 * the app calls. It hands out one Tracker per tracking id; the first one made is the default.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();
	private Tracker mDefaultTracker;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			mTrackers.put(trackingId, tracker);
			if (mDefaultTracker == null) {
				mDefaultTracker = tracker;
			}
		}
		return tracker;
	}

	public Tracker getDefaultTracker() {
		return mDefaultTracker;
	}
}
