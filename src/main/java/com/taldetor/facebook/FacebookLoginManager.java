/*
 * Keeps one Facebook object for the whole process in static fields and signs the user in through
 * it. init first lets SessionStore restore a saved token and expiry, and opens the sign-in dialog
 * only when that session is not valid; openLoginDialog always opens it. LoginDialogListener saves
 * the session on success and passes every outcome to SessionEvents' auth listeners. A single
 * SessionListener, registered the first time initFb runs, clears the saved session when a log-out
 * finishes. getmFb returns null until initFb has run.
 */
package com.taldetor.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.taldetor.android.L;

/**
 * Holds the app's one Facebook object and signs the user in. A sign-in stores the session and tells
 * SessionEvents' auth listeners; a finished log-out forgets the stored session.
 */
public class FacebookLoginManager {

	public static final String TAG = "FacebookLoginManager - ";

	/**
	 * Replaced by each initFb call; a LoginDialogListener already created keeps the object it was
	 * given.
	 */
	private static Facebook mFb;
	private static Context mContext;
	/**
	 * Stays null until the first initFb, so the logout listener is registered once however often
	 * initFb runs.
	 */
	private static SessionListener sessionListener = null;

	/** Sets up the Facebook object and signs in unless a stored session is valid. */
	public static void init(String[] permissions, String appId, Activity activity) {
		initFb(permissions, appId, activity);
		// restore writes the saved token and expiry into mFb before reporting whether they are
		// valid.
		if (!SessionStore.restore(mFb, activity)) {
			mFb.authorize(activity, permissions, new LoginDialogListener(mFb, activity));
		}
	}

	/** Sets up the Facebook object for this app id, without signing in. */
	public static void initFb(String[] permissions, String appId, Context context) {
		mFb = new Facebook(appId);
		mContext = context.getApplicationContext();
		if (sessionListener == null) {
			sessionListener = new SessionListener();
			SessionEvents.addLogoutListener(sessionListener);
		}
	}

	/** Sets up the Facebook object and signs in, whether or not a session is stored. */
	public static void openLoginDialog(String[] permissions, String appId, Activity activity) {
		initFb(permissions, appId, activity);
		mFb.authorize(activity, permissions, new LoginDialogListener(mFb, activity));
	}

	public static Facebook getmFb() {
		return mFb;
	}

	private static class LoginDialogListener implements Facebook.DialogListener {
		private Facebook fb;
		private Context context;

		LoginDialogListener(Facebook fb, Context context) {
			this.fb = fb;
			this.context = context;
		}

		public void onComplete(Bundle values) {
			L.d(TAG, "signed in");
			// Saving before notifying lets auth listeners read the stored session at once.
			SessionStore.save(fb, context);
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private static class SessionListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {
			SessionStore.clear(mContext);
		}
	}
}
