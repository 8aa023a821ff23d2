/*
 * Stand-in for the analytics library's tracker, which can't be had here: it sends nothing and only
 * records what reaches it ("start <account>", "page <path>", "event <category>/<action>/<label>/<value>").
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, Context context) {
		tracked.add("start " + accountId);
	}

	public void trackPageView(String path) {
		tracked.add("page " + path);
	}

	public void trackEvent(String category, String action, String label, int value) {
		tracked.add("event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** What has reached the tracker so far, oldest first. */
	public List<String> getTracked() {
		// getTracked exists only in this stub; the library's tracker offers nothing like it.
		synchronized (tracked) {
			return new ArrayList<String>(tracked);
		}
	}
}
