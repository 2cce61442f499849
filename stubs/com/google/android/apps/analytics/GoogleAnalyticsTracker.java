package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's tracker: it keeps no session and sends nothing.
 */
public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker sInstance;

	public static GoogleAnalyticsTracker getInstance() {
		if (sInstance == null)
			sInstance = new GoogleAnalyticsTracker();
		return sInstance;
	}

	public void startNewSession(String accountId, Context context) {
	}

	public void stopSession() {
	}

	public void trackPageView(String page) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public boolean dispatch() {
		return false;
	}
}
