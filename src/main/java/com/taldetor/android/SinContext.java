/*
 * App-wide singleton tied to the application context. Creating it starts the analytics tracker and
 * an asynchronous download of a JSON configuration. When the download succeeds, the result is
 * stored and passed on the main thread to every BaseActivity added as a listener. Static helpers
 * forward page views and events to the tracker. The instance also exposes the screen size and a
 * Signer that names files after their URLs.
 */
package com.taldetor.android;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.taldetor.android.util.NetUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The app's context: loads the configuration from the maker's server (setting maker.url) and hands it
 * to every registered activity, tracks analytics and knows the screen size.
 */
public class SinContext {

	private static SinContext context;

	private final Context appContext;
	private final List<BaseActivity> listeners = new ArrayList<BaseActivity>();
	private final Signer signer = new Signer();
	private JSONObject jsonConfig;

	private SinContext(Context appContext) {
		this.appContext = appContext;
		GoogleAnalyticsTracker.getInstance().start(appContext.getString(R.string.props_google_analytics), appContext);
		loadConfiguration();
	}

	/**
	 * The app's context, created for the given context's application when it has none yet; null
	 * returns the existing one.
	 */
	public static synchronized SinContext getContext(Context c) {
		// The existing instance is compared by identity with the caller's application context. A
		// different one replaces it with a new instance, which restarts the tracker and the
		// download. A null argument never creates an instance, so getContext() returns null until
		// an activity has created one.
		if (c != null && (context == null || context.appContext != c.getApplicationContext())) {
			context = new SinContext(c.getApplicationContext());
		}
		return context;
	}

	public static SinContext getContext() {
		return getContext(null);
	}

	public void addListener(BaseActivity activity) {
		if (!listeners.contains(activity)) {
			listeners.add(activity);
		}
	}

	/** The configuration, null until it is loaded. */
	public JSONObject getJsonConfig() {
		return jsonConfig;
	}

	private void loadConfiguration() {
		final String url = System.getProperty("maker.url", "http://frames.example/android/") + "config/"
				+ appContext.getString(R.string.app_name_short) + ".json";
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					// Runs on a background thread; any exception is logged and turned into null.
					return NetUtils.fetchJson(url);
				} catch (Exception e) {
					L.d("SinContext", "no configuration from " + url + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// A failed load keeps the previous configuration (null at first) and notifies
				// nobody.
				if (result == null) {
					return;
				}
				jsonConfig = result;
				// onPostExecute runs on the main thread, so listeners may touch their views.
				// Iterating over a copy lets a listener add listeners without breaking the loop.
				for (BaseActivity activity : new ArrayList<BaseActivity>(listeners)) {
					activity.onSinConfigurationChange(result);
				}
			}
		}.execute();
	}

	public static void trackPageView(String page) {
		GoogleAnalyticsTracker.getInstance().trackPageView(page);
	}

	public static void trackEvent(String category, String action, String label) {
		GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, 0);
	}

	public Signer getSigner() {
		return signer;
	}

	public int getScreenWidth() {
		return appContext.getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return appContext.getResources().getDisplayMetrics().heightPixels;
	}

	/** Names a downloaded file after its address: the MD5 hex of the url. */
	public static class Signer {
		public String getSignature(String s) {
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
				// Signum 1 keeps the digest positive, and %032x pads with leading zeros so the
				// name is always 32 hex digits. Without the padding, a digest whose first byte is
				// 0 would print shorter.
				return String.format("%032x", new BigInteger(1, digest));
			} catch (Exception e) {
				// Falls back to the string's hash code when MD5 or UTF-8 is unavailable.
				return String.valueOf(s.hashCode());
			}
		}
	}
}
