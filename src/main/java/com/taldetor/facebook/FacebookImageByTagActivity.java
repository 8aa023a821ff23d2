/*
 * Loads a Graph photo list into a grid in three steps. onCreate restores the session and, when it
 * is valid, requests "me". UserInfoRequestListener shows the name and calls getPhotos on the UI
 * thread. PhotosRequestListener passes each item of "data" through toImage into the adapter and
 * attaches the adapter on the UI thread. Subclasses choose the list through the protected
 * constructor and override toImage and onImageTapped; returnPath is their common way to finish
 * with a result.
 */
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
 * Shows the photos the logged-in user is tagged in ("me/photos"). A tap returns the photo's
 * "source" URL as "path" with RESULT_OK. Other photo lists of the user extend it with their own
 * page name, Graph path, item parse and tap.
 */
public class FacebookImageByTagActivity extends ImageActivity {

	public static final String TAG = "FacebookImageByTagActivity - ";

	/**
	 * These are set once by the constructor; the public no-argument constructor, which Android
	 * uses to create the activity, chooses the tagged-photos list.
	 */
	private final String pageName;
	private final String graphPath;
	private final String loadingText;
	/**
	 * Protected so that subclasses can send their own requests from onImageTapped.
	 */
	protected AsyncFacebookRunner mAsyncRunner;
	private Facebook mFacebook;
	private Button mBackButton;
	public GridView gridview = null;
	ProgressDialog progressDialog = null;
	private TextView mText;
	Context context;
	FacebookImageAdapter adapter;

	public FacebookImageByTagActivity() {
		this("fb_my_photos", "me/photos", "Loading Photos, please wait...");
	}

	protected FacebookImageByTagActivity(String pageName, String graphPath, String loadingText) {
		this.pageName = pageName;
		this.graphPath = graphPath;
		this.loadingText = loadingText;
	}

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
				// Finishing without setting a result gives the caller RESULT_CANCELED.
				FacebookImageByTagActivity.this.finish();
			}
		});

		mText = (TextView) findViewById(R.id.friend_name);
		gridview = (GridView) findViewById(R.id.gridview);

		mFacebook = FacebookLoginManager.getmFb();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		SessionStore.restore(mFacebook, this);

		// "me" gives the name, then getPhotos() requests the Graph path.
		if (mFacebook.isSessionValid()) {
			mAsyncRunner.request("me", new UserInfoRequestListener());
		}

		// The tracking call is wrapped so that an exception from it can't stop the screen from
		// opening.
		try {
			GoogleAnalyticsTracker.getInstance().trackPageView(pageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getPhotos() {
		// The dialog is shown here rather than in onCreate, so it appears only after "me" has
		// answered; the user can cancel it.
		progressDialog = ProgressDialog.show(context, "", loadingText, true, true);
		mAsyncRunner.request(graphPath, new PhotosRequestListener());
	}

	/** The grid's image for one item of the Graph answer's "data"; null leaves the item out. */
	protected FacebookImage toImage(JSONObject item) throws JSONException {
		// Tagged photos need both picture, shown in the grid, and source, returned on tap; an item
		// missing either makes getString throw and drops the whole list.
		FacebookImage image = new FacebookImage();
		image.setImageUrl(item.getString("picture"));
		image.setImageSource(item.getString("source"));
		return image;
	}

	/** A tap on an image returns its source. */
	protected void onImageTapped(FacebookImage image) {
		returnPath(image.getImageSource());
	}

	/** Returns the picture's URL as "path" with RESULT_OK. */
	protected void returnPath(String path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		setResult(RESULT_OK, intent);
		finish();
	}

	public class PhotosRequestListener extends BaseRequestListener {
		public void onComplete(final String response) {
			try {
				L.d(TAG, response);
				JSONArray jsonArray = Util.parseJson(response).getJSONArray("data");

				// The adapter is sized to every item of data, even though toImage may leave some
				// out.
				adapter = new FacebookImageAdapter(context, FacebookImageByTagActivity.this, false, false, jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					FacebookImage image = toImage(jsonArray.getJSONObject(i));
					if (image != null) {
						adapter.addItem(image);
					}
				}

				// onComplete runs on the runner's thread, so the dismiss and the grid changes go
				// through runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						gridview.setAdapter(adapter);
						gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
								// The tap is routed through the overridable method so that
								// subclasses can take another step before returning.
								onImageTapped(adapter.imagesArray.get(position));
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
	 * Back ends the screen with no result, like the Back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			L.d(TAG, "Finishing " + getClass().getSimpleName());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public class UserInfoRequestListener extends BaseRequestListener {
		public void onComplete(final String response) {
			try {
				JSONObject jsonObject = Util.parseJson(response);
				// getString throws when "name" is absent, and in that case getPhotos is never
				// called.
				final String name = jsonObject.getString("name");

				runOnUiThread(new Runnable() {
					public void run() {
						mText.setText(name);
						getPhotos();
					}
				});
			} catch (JSONException e) {
				// A bad "me" answer leaves the screen open with no list.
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
