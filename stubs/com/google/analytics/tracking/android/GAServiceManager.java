/*
 * Stand-in for the Google Analytics SDK v2's GAServiceManager: it holds the queued hits, and
 * dispatch writes them to the log and empties the queue. Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GAServiceManager {

	private static final String LOG_TAG = "GAV2";
	private static final GAServiceManager INSTANCE = new GAServiceManager();

	private final List<String> mQueue = new ArrayList<String>();

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	synchronized void queue(String hit) {
		mQueue.add(hit);
	}

	public synchronized void dispatch() {
		for (String hit : mQueue) {
			Log.i(LOG_TAG, "Dispatch " + hit);
		}
		mQueue.clear();
	}
}
