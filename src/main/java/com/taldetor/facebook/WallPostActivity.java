/*
 * Shows a full-screen Facebook posting screen for one image whose file path, app name and Facebook
 * app id come from the launching intent. After restoring a saved session, a valid session with
 * network access leads straight to postToWall, which uploads the file to a server and opens a
 * stream.publish dialog with the returned image URL as the picture. Without a valid session it
 * registers WallPostAuthListener; once sign-in succeeds, the "me" profile is loaded, the name is
 * shown, the listener is removed and the post starts. Graph and upload results reach the UI
 * through runOnUiThread, and the activity finishes once the dialog or the post fetch ends.
 */
package com.taldetor.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WallPostActivity extends Activity {
	public static final String TAG = "WallPostActivity - ";
	/**
	 * Passed to FacebookLoginManager.init so the session is asked for the publishing right the
	 * wall post dialog needs.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream" };

	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;

	private TextView mText;
	Context context;
	public Button mLogoutButton;

	public String uploadedImagePath = "";
	public String facebookAppId = "";
	public String appName = "";

	/**
	 * Set only when onCreate finds no valid session, so it stays null after a restored login.
	 */
	WallPostAuthListener wallAuthListener = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(

		WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;

		Intent intent = getIntent();
		// All three extras are required; a missing one throws IllegalStateException out of
		// onCreate.
		if (intent.hasExtra("path")) {
			uploadedImagePath = intent.getStringExtra("path");
			L.d(TAG, "onCreate() - UploadedImagePath: " + uploadedImagePath);
		} else
			throw new IllegalStateException();

		if (intent.hasExtra("appName")) {
			appName = intent.getStringExtra("appName");
			L.d(TAG, "onCreate() - appShortName: " + appName);
		} else
			throw new IllegalStateException();

		if (intent.hasExtra("fbAppId")) {
			facebookAppId = intent.getStringExtra("fbAppId");
			L.d(TAG, "onCreate() - facebookAppId: " + facebookAppId);
		} else
			throw new IllegalStateException();

		setContentView(R.layout.fb_main_layout);
		mLogoutButton = ((Button) findViewById(R.id.logoutButton));
		mLogoutButton.setVisibility(View.INVISIBLE);
		mText = (TextView) findViewById(R.id.friend_name);

		// init must run before getmFb so the Facebook instance is built with this app id and these
		// permissions.
		FacebookLoginManager.init(PERMISSIONS, facebookAppId, this);
		mFacebook = FacebookLoginManager.getmFb();

		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		// Restoring before the isSessionValid check lets an earlier login skip sign-in and post at
		// once.
		SessionStore.restore(mFacebook, this);

		if (!mFacebook.isSessionValid()) {
			wallAuthListener = new WallPostAuthListener();
			SessionEvents.addAuthListener(wallAuthListener);
		}

		// With a valid session but no network nothing is posted and no listener is registered, so
		// the screen waits for Back.
		if (mFacebook.isSessionValid() && NetUtils.isNetworkAvailable(this))
			postToWall();

		// Analytics errors are caught and printed so they cannot abort onCreate.
		try {
			GoogleAnalyticsTracker.getInstance().trackPageView("fb_post");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class WallPostAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			// Loads the signed-in user's profile; UserInfoRequestListener then shows the name and
			// starts the post.
			mAsyncRunner.request("me", new UserInfoRequestListener());
		}

		public void onAuthFail(final String error) {
			// The failure text is set through runOnUiThread because views may only be changed on
			// the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					mText.setText("Login Failed: " + error);
				}
			});
		}
	}

	 public class UserInfoRequestListener extends BaseRequestListener {

		/**
		 * A reply that is not JSON or carries a Facebook error finishes the activity without
		 * posting.
		 */
		public void onComplete(final String response) {
			final String name;
			try {
				JSONObject json = Util.parseJson(response);
				name = json.getString("name");

				Runnable nameSetter = new Runnable() {
					public void run() {
						// Unregistering before posting keeps a later sign-in event from fetching
						// the profile and posting a second time.
						if (wallAuthListener != null)
							SessionEvents.removeAuthListener(wallAuthListener);
						mText.setText(name);
						postToWall();
					}
				};

				runOnUiThread(nameSetter);

			} catch (JSONException e) {
				e.printStackTrace();
				finish();
			} catch (FacebookError e) {
				e.printStackTrace();
				finish();
			}
		}
	}

	/**
	 * Uploads off the UI thread; the dialog opens on it only when the upload reply is JSON with
	 * status "ok". A null reply, IOException or JSONException ends silently with no dialog.
	 */
	public void postToWall() {
		final String serverUrl = System.getProperty("wallpost.url", "http://uploads.example/android/fbWallPost/");
		// Form parameters sent with the upload; they carry the app name under which the server
		// files the image.
		final String uploadParams = "=1&appName=" + appName;
		new Thread() {
			public void run() {
				try {
					FileInputStream iStream = new FileInputStream(uploadedImagePath);
					String response = NetUtils.doUpload(iStream, serverUrl
							+ "uploadImage.php", uploadParams, ".png");

					Log.i(TAG, "upload response ::: " + response);
					if (response != null) {
						JSONObject json = new JSONObject(response);

						boolean success = json.getString("status").equals("ok");
						if (success) {
							// The reply's imageUrl is joined under the app's folder, e.g. appName
							// "demo" and imageUrl "a.png" give serverUrl + "/uploaded/demo/a.png".
							String imgUrl = serverUrl + "/uploaded/" + appName + "/"
									+ json.getString("imageUrl");
							System.out.println("image url : " + imgUrl);
							final Bundle params = new Bundle();
							params.putString("picture", imgUrl);
							runOnUiThread(new Runnable() {
								public void run() {
									// The dialog builds views, so it is opened on the UI thread
									// from this worker.
									mFacebook.dialog(WallPostActivity.this, "stream.publish", params,
											new WallPostDialogListener());
								}
							});
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	public class WallPostDialogListener extends BaseDialogListener {
		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			// post_id is present only when the user actually published; otherwise the screen just
			// closes.
			if (postId != null) {
				Log.d(TAG, "Dialog Success! post_id = " + postId);
				// Fetches the new post so its message can be logged; that listener then finishes
				// the activity.
				mAsyncRunner.request(postId, new WallPostRequestListener());
			} else {
				Log.d(TAG, "No wall post made");
				finish();
			}
		}
	}

	public class WallPostRequestListener extends BaseRequestListener {
		public void onComplete(final String response) {
			L.d(TAG, "WallPostRequestListener - Response: " + response);
			// Stays "<empty>" when the reply cannot be parsed, and the activity still finishes.
			String message = "<empty>";
			try {
				JSONObject json = Util.parseJson(response);
				message = json.getString("message");
			} catch (JSONException e) {
				L.d(TAG, "JSON Error in response");
			} catch (FacebookError e) {
				L.d(TAG, "Facebook Error: " + e.getMessage());
			}
			final String text = "Your Wall Post: " + message;
			L.d(TAG, text);
			runOnUiThread(new Runnable() {
				public void run() {
					finish();
				}
			});
		}
	}

	/** Closes the activity once logout has finished. */
	public class WallPostLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
			// Shows progress while the logout runs.
			mText.setText("Logging out...");
		}

		public void onLogoutFinish() {
			runOnUiThread(new Runnable() {
				public void run() {
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// A sign-in that never came must not reach this screen once it is gone.
		SessionEvents.removeAuthListener(wallAuthListener);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity explicitly and still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w(TAG, "Finishing WallPostActivity");
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
