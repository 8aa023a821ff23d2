/*
 * Runs the entry screen of a Facebook picture picker, which needs an "fbAppId" extra and returns a
 * chosen image path to its caller. onCreate calls initFB, which sets up the shared client through
 * FacebookLoginManager, restores any saved session and registers SessionEvents listeners. The four
 * source buttons appear only while the session is valid; each one opens a picker activity for a
 * result and forwards the returned "path". A successful login reveals the buttons and asks for the
 * user's name. A logout click fires onLogoutBegin, sends the logout request, and its completion
 * fires onLogoutFinish, which ends this screen.
 */
package com.taldetor.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.taldetor.android.L;
import com.taldetor.android.util.NetUtils;
import com.taldetor.facebook.adapter.ImageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMainScreenActivity extends ImageActivity implements View.OnClickListener {

	public static final String TAG = "FacebookMainScreenActivity - ";

	private Button mLogoutButton;
	private Button mFbMyAlbumsButton;
	private Button mFbMyPhotosButton;
	private Button mFbFriendsAlbumsButton;
	private Button mFbNewFeedsButton;

	private TextView mText;

	private Facebook mFacebook;
	/**
	 * Permissions passed to FacebookLoginManager.init, so they apply to the login it starts.
	 */
	private static final String[] PERMISSIONS = new String[] { "offline_access", "user_photos", "friends_photos","user_photo_video_tags", "read_stream" };

	/**
	 * Filled from the required "fbAppId" extra in onCreate before initFB reads it.
	 */
	public String facebookAppId = "";

	/**
	 * onActivityResult treats all four request codes the same way: it forwards the child's "path"
	 * extra.
	 */
	public static final int REQUEST_GET_PICTURE_FROM_FACEBOOK_FRIENDS = 44;
	public static final int REQUEST_GET_PICTURE_FROM_FACEBOOK_ALBUMS = 45;
	public static final int REQUEST_GET_PICTURE_FROM_FACEBOOK_TAGGED = 46;
	public static final int REQUEST_GET_PICTURE_FROM_NEW_FEEDS = 47;

	/**
	 * Child result code that makes this screen show a login-failed message instead of finishing;
	 * FacebookMyAlbumsActivity sets it when its user-info request fails with a FacebookError.
	 */
	public static final int RESULT_FACEBOOK_ERROR = 123;

	ProgressDialog progressDialog = null;

	private AsyncFacebookRunner mAsyncRunner;

	Context context;
	/**
	 * Created in initFB on the thread running onCreate, so runnables posted to it from the logout
	 * callback run on the main thread. Because it is static, each new instance replaces it.
	 */
	private static Handler mHandler;

	FacebookLogoutListener logoutListener = null;
	/**
	 * Stays null when a session was already valid at start; onDestroy still passes it to
	 * removeAuthListener inside a try.
	 */
	FacebookAuthListener authListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			GoogleAnalyticsTracker.getInstance().trackPageView("fb_main");
		} catch (Exception e) {
			e.printStackTrace();
		}

		context = this;

		Intent intent = getIntent();

		// Without the app id the screen cannot start, so a missing extra throws and creation
		// fails.
		if (intent.hasExtra("fbAppId")) {
			facebookAppId = intent.getStringExtra("fbAppId");
			L.d(TAG, "onCreate() - facebookAppId: " + facebookAppId);
		} else {
			throw new IllegalStateException();
		}

		setContentView(R.layout.fb_first_layout);

		mLogoutButton = (Button) findViewById(R.id.logoutButton);
		mLogoutButton.setVisibility(View.INVISIBLE);
		mFbMyAlbumsButton = (Button) findViewById(R.id.getImageFromMyAlbum);
		mFbMyPhotosButton = (Button) findViewById(R.id.getImageFromMyTagged);
		mFbFriendsAlbumsButton = (Button) findViewById(R.id.getImageFromFriendsAlbum);
		mFbNewFeedsButton = (Button) findViewById(R.id.getNewFeeds);
		mText = (TextView) findViewById(R.id.friend_name);

		// Must run before the visibility checks below, because it assigns mFacebook and restores
		// the saved session.
		initFB();

		// With no session the buttons start hidden, and FacebookAuthListener.onAuthSucceed shows
		// them after login.
		mFbMyAlbumsButton.setVisibility(mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE);
		mFbMyPhotosButton.setVisibility(mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE);
		mFbFriendsAlbumsButton.setVisibility(mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE);
		mFbNewFeedsButton.setVisibility(mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE);

		if (mFacebook.isSessionValid()) {
			drawLogoutButton();
		}

		mFbMyAlbumsButton.setOnClickListener(this);
		mFbMyPhotosButton.setOnClickListener(this);
		mFbFriendsAlbumsButton.setOnClickListener(this);
		mFbNewFeedsButton.setOnClickListener(this);
	}

	public void initFB() {
		// init has to come before getmFb so that the client is built for this app id and
		// permission set.
		FacebookLoginManager.init(PERMISSIONS, facebookAppId, this);
		mFacebook = FacebookLoginManager.getmFb();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mHandler = new Handler();

		// Restores the stored token so isSessionValid reflects an earlier login.
		SessionStore.restore(mFacebook, this);

		L.d("mFacebook.isSessionValid() = " + mFacebook.isSessionValid());

		// Only listen for login when no session exists. UserInfoRequestListener removes this
		// listener once the user's name arrives, and onDestroy if it never does.
		if (!mFacebook.isSessionValid()) {
			authListener = new FacebookAuthListener();
			SessionEvents.addAuthListener(authListener);
		}

		// Registered in every case, unlike the auth listener, so that a logout from any state
		// reaches this screen.
		logoutListener = new FacebookLogoutListener();
		SessionEvents.addLogoutListener(logoutListener);
	}

	public void drawLogoutButton() {
		mLogoutButton.setText("Logout");
		mLogoutButton.setVisibility(View.VISIBLE);
		// Reads the client from FacebookLoginManager at click time rather than using mFacebook.
		// onLogoutBegin runs synchronously first and hides the buttons, then the async request
		// reports back through FacebookLogoutRequstListener.
		mLogoutButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Facebook facebook = FacebookLoginManager.getmFb();
				if (facebook.isSessionValid()) {
					SessionEvents.onLogoutBegin();
					AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
					asyncRunner.logout(context, new FacebookLogoutRequstListener());
				} else {
					L.d("FB session not valid ");
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Removes only the logout listener; the auth listener is removed in onDestroy. The key is
		// still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SessionEvents.removeLogoutListener(logoutListener);
			Log.w(TAG, "Finishing FacebookMainActivity");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		// Removal is wrapped in a try because authListener may be null here.
		try {
			SessionEvents.removeLogoutListener(logoutListener);
			SessionEvents.removeAuthListener(authListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	};

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.getImageFromMyAlbum:
				openMyAlbumsActivity();
				break;
			case R.id.getImageFromMyTagged:
				openMyPhotosActivity();
				break;
			case R.id.getImageFromFriendsAlbum:
				openFrendsAlbumsActivity();
				break;
			case R.id.getNewFeeds:
				openNewFeedsActivity();
				break;
		}
	}

	// display user albums
	public void openMyAlbumsActivity() {
		// Without a network the click does nothing and shows no message; the same holds for the
		// other three open methods.
		if (NetUtils.isNetworkAvailable(this)) {
			Intent intent = new Intent(context, FacebookMyAlbumsActivity.class);
			startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_FACEBOOK_ALBUMS);
		}
	}

	// open user photos activity
	public void openMyPhotosActivity() {
		if (NetUtils.isNetworkAvailable(this)) {
			Intent intent = new Intent(context, FacebookImageByTagActivity.class);
			startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_FACEBOOK_TAGGED);
		}
	}

	// display activity with friends list
	public void openFrendsAlbumsActivity() {
		if (NetUtils.isNetworkAvailable(this)) {
			Intent intent = new Intent(context, FacebookFriendsActivity.class);
			startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_FACEBOOK_FRIENDS);
        }
	}

	// display user news feeds
	public void openNewFeedsActivity() {
		if (NetUtils.isNetworkAvailable(this)) {
			Intent intent = new Intent(context, FacebookGetUserNewFeeds.class);
			startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_NEW_FEEDS);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Only a RESULT_OK with a non-null intent is forwarded. For example, a friends picker
		// returning path P makes this screen finish with RESULT_OK and extra "path" = P.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

				case REQUEST_GET_PICTURE_FROM_FACEBOOK_FRIENDS:
				case REQUEST_GET_PICTURE_FROM_FACEBOOK_ALBUMS:
				case REQUEST_GET_PICTURE_FROM_FACEBOOK_TAGGED:
				case REQUEST_GET_PICTURE_FROM_NEW_FEEDS:

					if (imageReturnedIntent != null) {
						String path = imageReturnedIntent.getExtras().getString("path");
						Intent resultIntent = new Intent();
						resultIntent.putExtra("path", path);
						setResult(RESULT_OK, resultIntent);
						finish();
					}
					break;
			}
		}
		// This is checked separately from RESULT_OK, so the screen stays open and only the message
		// changes.
		if (resultCode == RESULT_FACEBOOK_ERROR) {
			runOnUiThread(new Runnable() {
				public void run() {
					mText.setText("Login Failed: Please Logout and try again");
				}
			});
		}
	}

	public class FacebookLogoutListener implements SessionEvents.LogoutListener {
		/**
		 * Runs on whatever thread calls SessionEvents.onLogoutBegin; in this file that is the
		 * logout click handler on the UI thread, so the views are changed directly.
		 */
		public void onLogoutBegin() {
			mFbMyAlbumsButton.setVisibility(View.INVISIBLE);
			mFbMyPhotosButton.setVisibility(View.INVISIBLE);
			mFbFriendsAlbumsButton.setVisibility(View.INVISIBLE);
			mFbNewFeedsButton.setVisibility(View.INVISIBLE);

			mText.setText("Logging out...");
		}

		public void onLogoutFinish() {
			// finish goes through runOnUiThread so the call is safe from any thread that fires the
			// event.
			runOnUiThread(new Runnable() {
				public void run() {
					finish();
				}
			});
		}
	}

	public class FacebookAuthListener implements SessionEvents.AuthListener {
		/**
		 * Changes views directly, while onAuthFail goes through runOnUiThread. It then requests
		 * "me" so that UserInfoRequestListener can show the name.
		 */
		public void onAuthSucceed() {
			drawLogoutButton();
			mFbMyAlbumsButton.setVisibility(View.VISIBLE);
			mFbMyPhotosButton.setVisibility(View.VISIBLE);
			mFbFriendsAlbumsButton.setVisibility(View.VISIBLE);
			mFbNewFeedsButton.setVisibility(View.VISIBLE);
			mAsyncRunner.request("me", new UserInfoRequestListener());
		}

		public void onAuthFail(final String error) {
			runOnUiThread(new Runnable() {
				public void run() {
					mText.setText("Login Failed: " + error);
				}
			});
		}
	}

	public class UserInfoRequestListener extends BaseRequestListener {
		/**
		 * Parses the response on the request's thread, then does the listener removal and the view
		 * updates on the UI thread. A JSON or Facebook error is only printed, so the name stays
		 * unset.
		 */
		public void onComplete(final String response) {
			try {
				JSONObject jsonObject = Util.parseJson(response);
				final String name = jsonObject.getString("name");

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (authListener != null) {
								SessionEvents.removeAuthListener(authListener);
							}

							mText.setText(name);
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			}
		}
	}

	private class FacebookLogoutRequstListener extends BaseRequestListener {

		@Override
		public void onComplete(String response) {
			// Posts through mHandler so that onLogoutFinish, and with it every logout listener,
			// runs on the thread that created the handler in initFB.
			mHandler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}

		/**
		 * The session is ended here even when the log-out request fails, so a failure finishes
		 * the same way.
		 */
		@Override
		public void onFacebookError(FacebookError e) {
			onComplete(null);
		}
	}
}
