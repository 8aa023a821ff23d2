/*
 * Default failure handlers for Graph API requests: Facebook and network errors go to L.d with
 * their message and nothing else happens. Subclasses supply onComplete and see only answers that
 * succeeded.
 */
package com.taldetor.facebook;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;
import com.taldetor.android.L;

import java.io.IOException;

/**
 * A request listener that only logs failures; subclasses handle the answer in onComplete.
 */
public abstract class BaseRequestListener implements RequestListener {

	public static final String TAG = "BaseRequestListener - ";

	public void onFacebookError(FacebookError e) {
		L.d(TAG, "Facebook error: " + e.getMessage());
	}

	public void onIOException(IOException e) {
		L.d(TAG, "Network error: " + e.getMessage());
	}
}
