package com.taldetor.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.taldetor.android.L;
import com.taldetor.facebook.adapter.FacebookImageAdapter;
import com.taldetor.facebook.adapter.ImageActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the photos posted in the logged-in user's news feed ("me/home", posts of type "photo").
 * The grid shows each post's "picture"; a tap asks the Graph API for the photo ("object_id")
 * and returns its "source" URL as "path" with RESULT_OK.
 */
public class FacebookGetUserNewFeeds extends ImageActivity {

	public static final String TAG = "FacebookGetUserNewFeeds - ";

	private AsyncFacebookRunner mAsyncRunner;
	private Facebook mFacebook;
	private Button mBackButton;
	public GridView gridview = null;
	ProgressDialog progressDialog = null;
	private TextView mText;
	Context context;
	FacebookImageAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		context = this;

		setContentView(R.layout.fb_main_layout);

		mBackButton = (Button) findViewById(R.id.logoutButton);
		mBackButton.setText("Back");
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FacebookGetUserNewFeeds.this.finish();
			}
		});

		mText = (TextView) findViewById(R.id.friend_name);
		gridview = (GridView) findViewById(R.id.gridview);

		mFacebook = FacebookLoginManager.getmFb();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		SessionStore.restore(mFacebook, this);

		// "me" gives the name, then getNewFeeds() requests "me/home".
		if (mFacebook.isSessionValid()) {
			mAsyncRunner.request("me", new UserInfoRequestListener());
		}

		try {
			GoogleAnalyticsTracker.getInstance().trackPageView("fb_new_feeds");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getNewFeeds() {
		progressDialog = ProgressDialog.show(context, "", "Loading News Feed, please wait...", true, true);
		mAsyncRunner.request("me/home", new NewFeedsRequestListener());
	}

	public class NewFeedsRequestListener extends BaseRequestListener {
		public void onComplete(final String response) {
			try {
				L.d(TAG, response);
				JSONArray jsonArray = Util.parseJson(response).getJSONArray("data");

				adapter = new FacebookImageAdapter(context, FacebookGetUserNewFeeds.this, false, false, jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject post = jsonArray.getJSONObject(i);
					// Only photo posts carry a picture to put in a frame.
					if (!"photo".equals(post.optString("type"))) {
						continue;
					}
					FacebookImage image = new FacebookImage();
					image.setImageId(post.getString("object_id"));
					image.setImageTitle(post.optString("name"));
					image.setImageUrl(post.getString("picture"));
					adapter.addItem(image);
				}

				runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						gridview.setAdapter(adapter);
						gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
								mAsyncRunner.request(adapter.imagesArray.get(position).getImageId(), new PhotoRequestListener());
							}
						});
					}
				});
			} catch (JSONException e) {
				L.d(TAG, "JSON Error in response");
			} catch (FacebookError e) {
				L.d(TAG, "Facebook Error: " + e.getMessage());
			}
		}
	}

	/**
	 * The tapped post's photo: its "source" is the full-size picture returned as "path".
	 */
	public class PhotoRequestListener extends BaseRequestListener {
		public void onComplete(final String response) {
			try {
				final String source = Util.parseJson(response).getString("source");
				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("path", source);
						setResult(RESULT_OK, intent);
						FacebookGetUserNewFeeds.this.finish();
					}
				});
			} catch (JSONException e) {
				L.d(TAG, "JSON Error in response");
			} catch (FacebookError e) {
				L.d(TAG, "Facebook Error: " + e.getMessage());
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			L.d(TAG, "Finishing FacebookGetUserNewFeeds");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public class UserInfoRequestListener extends BaseRequestListener {
		public void onComplete(final String response) {
			try {
				JSONObject jsonObject = Util.parseJson(response);
				final String name = jsonObject.getString("name");

				runOnUiThread(new Runnable() {
					public void run() {
						mText.setText(name);
						getNewFeeds();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
				// Tells FacebookMainScreenActivity to show its login-failed message.
				setResult(FacebookMainScreenActivity.RESULT_FACEBOOK_ERROR);
				finish();
			}
		}
	}
}
