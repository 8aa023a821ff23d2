/*
 * Keeps one promo list for the whole process behind a static instance. getPromoApps clears the
 * list, and then an AsyncTask downloads the JSON in the background and stores its "apps" array on
 * the UI thread. isJSONValid and getPromoApp read that field, so they answer false and null until
 * the task ends. They stay that way when the fetch fails, because the task then stores null.
 */
package com.taldetor.android.promo;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.taldetor.android.L;
import com.taldetor.android.util.NetUtils;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list of the maker's apps promoted on leaving, fetched from the maker's server (setting maker.url):
 * {"apps":[{"name":…, "description":…, "package":…}, …]}.
 */
public class PromoManager {

	private static PromoManager context = new PromoManager();

	private JSONArray promoApps;

	public static PromoManager getContext() {
		return context;
	}

	/** Fetches the promo list of this app off the UI thread; until it is here the list is not valid. */
	public void getPromoApps(Activity activity, String appType, String configVersion, String appId) {
		// Clearing first means a list from an earlier call is never read while the new fetch runs.
		promoApps = null;
		// The maker.url system property replaces the default base; appId and configVersion are
		// URI-encoded into the query.
		final String url = System.getProperty("maker.url", "http://frames.example/android/") + "promo/" + appType
				+ ".json?appId=" + Uri.encode(appId) + "&configVersion=" + Uri.encode(configVersion);
		new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected JSONArray doInBackground(Void... params) {
				try {
					return NetUtils.fetchJson(url).getJSONArray("apps");
				} catch (Exception e) {
					L.d("PromoManager", "no promo list from " + url + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				promoApps = result;
			}
		}.execute();
	}

	/** True when the promo list came and holds an app. */
	public boolean isJSONValid() {
		return promoApps != null && promoApps.length() > 0 && promoApps.optJSONObject(0) != null;
	}

	/** The app to promote: the first of the list. */
	public JSONObject getPromoApp() {
		return isJSONValid() ? promoApps.optJSONObject(0) : null;
	}
}
