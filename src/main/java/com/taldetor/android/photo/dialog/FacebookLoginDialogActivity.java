/*
 * Sign-in prompt that waits for Facebook's auth callbacks. The button registers this screen as an
 * auth listener and opens Facebook's login dialog with the listed permissions. Whichever of
 * onAuthSucceed or onAuthFail arrives first unregisters the screen and finishes it with the
 * matching result.
 */
package com.taldetor.android.photo.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.taldetor.android.L;
import com.taldetor.android.R;
import com.taldetor.facebook.FacebookLoginManager;
import com.taldetor.facebook.SessionEvents;

/**
 * Asks the signed-out user to sign in to Facebook. The button signs in; success returns RESULT_OK (the
 * start screen then opens the Facebook photos), failure or back returns RESULT_CANCELED.
 */
public class FacebookLoginDialogActivity extends Activity implements SessionEvents.AuthListener {

	public static final String TAG = "FacebookLoginDialogActivity - ";

	private static final String[] PERMISSIONS = new String[] { "offline_access", "user_photos", "friends_photos",
			"user_photo_video_tags", "read_stream" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_fb_login);

		findViewById(R.id.button_okId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Registered only on click, so a screen left without signing in never receives
				// callbacks.
				SessionEvents.addAuthListener(FacebookLoginDialogActivity.this);
				FacebookLoginManager.openLoginDialog(PERMISSIONS, getString(R.string.facebook_app_id),
						FacebookLoginDialogActivity.this);
			}
		});
	}

	public void onAuthSucceed() {
		L.d(TAG, "onAuthSucceed");
		// Unregistering before finishing keeps a finished screen from being called again.
		SessionEvents.removeAuthListener(this);
		setResult(RESULT_OK);
		finish();
	}

	public void onAuthFail(String error) {
		L.d(TAG, "onAuthFail: " + error);
		SessionEvents.removeAuthListener(this);
		setResult(RESULT_CANCELED);
		finish();
	}
}
