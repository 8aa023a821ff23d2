/*
 * Stand-in for the old Facebook Android SDK's Facebook class (that SDK is served by no registry): holds the
 * access token, sends Graph requests to the Graph address setting, and signs in and shows the feed dialog
 * as plain stand-ins that talk straight to that address (no web page). Written from this project's callers.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	private final String mAppId;
	private String mAccessToken = null;
	/** When the token expires, in ms since the epoch; 0 means it never expires. */
	private long mAccessExpires = 0;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Signs in off the calling thread: asks the Graph address for a token for this app and these
	 * permissions. The token is set, and the listener hears the outcome, on the main thread.
	 */
	public void authorize(Activity activity, final String[] permissions, final DialogListener listener) {
		// The activity is ignored and onCancel is never called here, whereas the SDK opens a
		// sign-in dialog or the Facebook app and can report a cancel.
		answer(listener, new Step() {
			public Bundle run() throws Exception {
				Bundle params = new Bundle();
				params.putString("client_id", mAppId);
				params.putString("scope", TextUtils.join(",", permissions));
				JSONObject json = Util.parseJson(Util.openUrl(Util.graphUrl() + "oauth/signin", "POST", params));
				Bundle values = new Bundle();
				values.putString("access_token", json.getString("access_token"));
				values.putString("expires_in", json.optString("expires_in", "0"));
				return values;
			}

			public void done(Bundle values) {
				setAccessToken(values.getString("access_token"));
				setAccessExpiresIn(values.getString("expires_in"));
			}
		});
	}

	/**
	 * The feed dialog's stand-in: publishes the params (e.g. "picture", "message") to the user's feed
	 * off the calling thread, and hands the listener "post_id" on the main thread.
	 */
	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		// The context and action are ignored and the params always go to me/feed, whereas the SDK
		// opens a web dialog for whichever action it is given.
		answer(listener, new Step() {
			public Bundle run() throws Exception {
				JSONObject json = Util.parseJson(request("me/feed", parameters, "POST"));
				Bundle values = new Bundle();
				values.putString("post_id", json.getString("id"));
				return values;
			}

			public void done(Bundle values) {
			}
		});
	}

	/** A sign-in or dialog step: run() off the main thread, then done() and the listener on it. */
	private interface Step {
		Bundle run() throws Exception;

		void done(Bundle values);
	}

	private static void answer(final DialogListener listener, final Step step) {
		new Thread() {
			public void run() {
				try {
					final Bundle values = step.run();
					onMain(new Runnable() {
						public void run() {
							step.done(values);
							listener.onComplete(values);
						}
					});
				} catch (final FacebookError e) {
					onMain(new Runnable() {
						public void run() {
							listener.onFacebookError(e);
						}
					});
				} catch (final Exception e) {
					onMain(new Runnable() {
						public void run() {
							listener.onError(new DialogError(e.getMessage(), e));
						}
					});
				}
			}
		}.start();
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** A Graph request on the calling thread, with this session's token; returns the answer's body. */
	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws MalformedURLException, IOException {
		Bundle params = new Bundle(parameters);
		params.putString("format", "json");
		if (isSessionValid()) {
			params.putString("access_token", getAccessToken());
		}
		return Util.openUrl(Util.graphUrl() + graphPath, httpMethod, params);
	}

	/** Ends the session at the Graph address, then forgets the token here. */
	public String logout(Context context) throws MalformedURLException, IOException {
		Util.clearCookies(context);
		String response = request("logout", new Bundle(), "POST");
		setAccessToken(null);
		setAccessExpires(0);
		return response;
	}

	public boolean isSessionValid() {
		return getAccessToken() != null
				&& (getAccessExpires() == 0 || System.currentTimeMillis() < getAccessExpires());
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/** Seconds from now; "0" means the token never expires. */
	public void setAccessExpiresIn(String expiresIn) {
		long seconds = Long.parseLong(expiresIn);
		setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000);
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
