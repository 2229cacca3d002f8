/*
 * Stand-in for the Google Analytics SDK v2's Tracker: sendEvent queues the event with
 * GAServiceManager, which writes it to the log on dispatch.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		GAServiceManager.getInstance().queue(mTrackingId + " event: " + category + "/" + action
				+ "/" + label + "/" + value);
	}
}
