/*
 * Stand-in for the old Facebook Android SDK's AsyncFacebookRunner: runs Graph requests and log-out off the
 * calling thread and hands the answer to a RequestListener on that new thread. Written from this
 * project's callers.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/** GET of a Graph path (e.g. "me", "me/albums"). */
	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener);
	}

	/** Any Graph request; the listener gets the answer's body, a Graph error body included. */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					listener.onComplete(fb.request(graphPath, parameters, httpMethod));
				} catch (IOException e) {
					// A MalformedURLException lands here too, since this stub's listener lacks the
					// SDK's separate onFileNotFoundException and onMalformedURLException
					// callbacks.
					listener.onIOException(e);
				}
			}
		}.start();
	}

	/** Ends the session; a Graph error goes to onFacebookError, any other answer to onComplete. */
	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					String response = fb.logout(context);
					Util.parseJson(response);
					listener.onComplete(response);
				} catch (FacebookError e) {
					listener.onFacebookError(e);
				} catch (JSONException e) {
					listener.onIOException(new IOException(e));
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onFacebookError(FacebookError e);
	}
}
