/*
 * Shows the signed-in user's albums in a grid and returns a photo path picked from one of them.
 * The work runs as a chain of callbacks: onCreate restores the session and, only if it is valid,
 * requests "me". UserInfoRequestListener then shows the name and calls getAlbums on the UI thread,
 * which shows a progress dialog and requests "me/albums". AlbumRequestListener builds the adapter
 * on the request thread, then installs it and a click handler on the UI thread. Tapping an album
 * opens FacebookFriendsPhotosActivity for a result, and a returned path is passed back to this
 * screen's caller.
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

public class FacebookMyAlbumsActivity extends ImageActivity {

	public static final String TAG = "FacebookImageActivity - ";

	private AsyncFacebookRunner mAsyncRunner;
	private Facebook mFacebook;
	private Button mBackButton;
	public GridView gridview = null;
	ProgressDialog progressDialog = null;
	private TextView mText;
	Context context;
	/**
	 * Request code for the album photo list; it is the only code onActivityResult acts on.
	 */
	private static final int REQUEST_GET_PHOTOS = 1;
	/**
	 * Replaced on every albums response; the item click handler reads it when a tap happens, so
	 * positions always refer to the latest list.
	 */
	FacebookImageAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		context = this;

		setContentView(R.layout.fb_main_layout);

		// The layout's logout button is reused here as a Back button that only finishes this
		// screen.
		mBackButton = (Button) findViewById(R.id.logoutButton);
		mBackButton.setText("Back");

		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FacebookMyAlbumsActivity.this.finish();
			}
		});

		mText = (TextView) findViewById(R.id.friend_name);
		gridview = (GridView) findViewById(R.id.gridview);

		mFacebook = FacebookLoginManager.getmFb();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		SessionStore.restore(mFacebook, this);

		// With no valid session nothing is requested and the grid stays empty.
		if (mFacebook.isSessionValid()) {
			getUserInfo();
		}

		try {
			GoogleAnalyticsTracker.getInstance().trackPageView("fb_my_albums");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getUserInfo() {
		System.out.println("-------- getUserInfo() ------------");
		mAsyncRunner.request("me", new UserInfoRequestListener());
	}

	public void getAlbums() {
		// Dismisses any dialog still showing before opening a new indeterminate, cancelable one.
		// Cancelling it does not stop the request.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(context, "", "Loading Albums, please wait...", true, true);

		mAsyncRunner.request("me/albums", new AlbumRequestListener());
	}

	public class AlbumRequestListener extends BaseRequestListener {
		public void onComplete(final String response) {
			try {
				L.d(TAG, response);
				JSONObject json = Util.parseJson(response);

				// Each "data" element must have "id", "name" and "link". One missing key throws a
				// JSONException that is only logged, so the grid is never filled.
				JSONArray jsonArray = json.getJSONArray("data");
				// Sized by the number of albums in the response, before the items are added.
				adapter = new FacebookImageAdapter(context, FacebookMyAlbumsActivity.this, true, false, jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					String id = jsonArray.getJSONObject(i).getString("id");
					String name = jsonArray.getJSONObject(i).getString("name");
					String link = jsonArray.getJSONObject(i).getString("link");

					// The album id is stored as the image id; it is later sent as
					// "fbFriendAlbumId" to open that album's photos.
					FacebookImage image = new FacebookImage();
					image.setImageId(id);
					image.setImageTitle(name);
					image.setImageUrl(link);

					adapter.addItem(image);
				}

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						gridview.setAdapter(adapter);
						gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
								Intent intent = new Intent(context, FacebookFriendsPhotosActivity.class);
								intent.putExtra("fbAppId", "YOUR_FACEBOOK_APP_ID");
								// The position indexes adapter.imagesArray, which holds albums in
								// the order of the response's "data" array.
								intent.putExtra("fbFriendAlbumId", adapter.imagesArray.get(position).getImageId());
								intent.putExtra("fbFriendAlbumName", adapter.imagesArray.get(position).getImageTitle());
								startActivityForResult(intent, REQUEST_GET_PHOTOS);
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

	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Any leftover dialog is closed on every return, whether or not a photo was chosen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_GET_PHOTOS:
					String path = imageReturnedIntent.getExtras().getString("path");
					Intent resultIntent = new Intent();
					resultIntent.putExtra("path", path);
					setResult(RESULT_OK, resultIntent);
					finish();
					break;
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			L.d(TAG, "Finishing FacebookImageActivity");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
	};

	public class UserInfoRequestListener extends BaseRequestListener {
		/**
		 * Runs on the request thread; getAlbums is deferred to the UI thread because it shows a
		 * dialog. On a FacebookError, RESULT_FACEBOOK_ERROR is set so that
		 * FacebookMainScreenActivity shows its login-failed text.
		 */
		public void onComplete(final String response) {
			try {
				JSONObject jsonObject = Util.parseJson(response);
				final String name = jsonObject.getString("name");

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}

							mText.setText(name);
							getAlbums();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
				setResult(FacebookMainScreenActivity.RESULT_FACEBOOK_ERROR);
				finish();
			}
		}
	}
}
