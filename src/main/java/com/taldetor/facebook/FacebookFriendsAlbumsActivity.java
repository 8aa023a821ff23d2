/*
 * Lists one friend's albums in a grid and returns the album that is tapped. onCreate reads the
 * extras and restores the stored session; only when the session is valid does it show a progress
 * dialog and request "<friendId>/albums". AlbumsRequestListener parses the answer, downloads the
 * friend's picture and fills the adapter off the UI thread, then moves to the UI thread to dismiss
 * the dialog and attach the grid. Without a valid session the grid stays empty.
 */
package com.taldetor.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.taldetor.android.L;
import com.taldetor.android.util.NetUtils;
import com.taldetor.facebook.adapter.FacebookImageAdapter;
import com.taldetor.facebook.adapter.ImageActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one friend's albums. Takes "fbFriendId" (mandatory), "fbSelectedFriendName" and
 * "fbSelectedFriendImageUrl". A tapped album returns RESULT_OK with "fbFriendAlbumId",
 * "fbFriendAlbumName" and "fbFriendImgUrl"; the Friends button and back return RESULT_CANCELED.
 */
public class FacebookFriendsAlbumsActivity extends ImageActivity
{
	public static final String TAG = "FacebookFriendsAlbumsActivity - ";

	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;

	private TextView mText;
	private ImageView mImage;
	private Button mFriendsButton;

	/**
	 * Holds the activity itself for the dialog and adapter built inside the request callback,
	 * where this refers to the listener.
	 */
	Context context;

	FacebookImageAdapter adapter;
	public GridView gridview = null;

	ProgressDialog progressDialog = null;

	/**
	 * Empty strings stand for an extra that was not given; an empty friendImgUrl skips the picture
	 * download.
	 */
	private String friendId 		= "";
	private String friendName 		= "";
	private String friendImgUrl 	= "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		context = this;

		Intent fromCallerIntent = getIntent();
		// A caller that omits the friend id crashes onCreate, since the Graph path is built from
		// it.
		if (!fromCallerIntent.hasExtra("fbFriendId"))
		{
			throw new IllegalStateException();
		}
		friendId = fromCallerIntent.getStringExtra("fbFriendId");
		if (fromCallerIntent.hasExtra("fbSelectedFriendName"))
		{
			friendName = fromCallerIntent.getStringExtra("fbSelectedFriendName");
		}
		if (fromCallerIntent.hasExtra("fbSelectedFriendImageUrl"))
		{
			friendImgUrl = fromCallerIntent.getStringExtra("fbSelectedFriendImageUrl");
		}
		L.d(TAG, "onCreate() - friendId: " + friendId + " friendName: " + friendName);

		setContentView(R.layout.fb_main_layout);

		mText 			= (TextView) findViewById(R.id.friend_name);
		mImage 			= (ImageView) findViewById(R.id.friend_image);
		gridview 		= (GridView) findViewById(R.id.gridview);
		// The layout's logoutButton is reused and relabelled to return to the friends list.
		mFriendsButton 	= (Button) findViewById(R.id.logoutButton);
		mFriendsButton.setText("Friends");
		mFriendsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				setResult(RESULT_CANCELED);
				FacebookFriendsAlbumsActivity.this.finish();
			}
		});

		mText.setText(friendName);

		// The session is checked only after SessionStore.restore has been given the same shared
		// instance that the runner wraps.
		mFacebook = FacebookLoginManager.getmFb();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		SessionStore.restore(mFacebook, this);

		if (mFacebook.isSessionValid())
		{
			// The last argument true makes the dialog cancelable while the request runs; the code
			// dismisses it only on the success path.
			progressDialog = ProgressDialog.show(context, "", "Loading Albums, please wait...", true, true);
			// AsyncFacebookRunner sends the request on its own thread and calls the listener
			// there.
			mAsyncRunner.request(friendId + "/albums", new AlbumsRequestListener());
		}
	}

	public class AlbumsRequestListener extends BaseRequestListener
	{
		public void onComplete(final String response)
		{
			try
			{
				L.d(TAG, response);
				JSONArray jsonArray = Util.parseJson(response).getJSONArray("data");

				// The friend's picture is fetched here, off the UI thread, and shown with the albums.
				final Drawable friendImage = friendImgUrl.equals("") ? null : NetUtils.downloadImage(friendImgUrl, false, null, null);

				// The adapter is built off the UI thread and handed to the grid only inside
				// runOnUiThread, so the grid never sees it half filled.
				adapter = new FacebookImageAdapter(context, FacebookFriendsAlbumsActivity.this, true, false, jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++)
				{
					FacebookImage image = new FacebookImage();
					// Each album keeps only its id and name. getString throws for an album without
					// a name, which drops the whole list.
					image.setImageId(jsonArray.getJSONObject(i).getString("id"));
					image.setImageTitle(jsonArray.getJSONObject(i).getString("name"));
					adapter.addItem(image);
				}

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// The dialog may already be gone if the user cancelled it.
						if (progressDialog != null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						// The picture view is shown only when a picture arrived; otherwise it
						// keeps the visibility set in the layout.
						if (friendImage != null)
						{
							mImage.setVisibility(View.VISIBLE);
							mImage.setImageDrawable(friendImage);
						}
						gridview.setAdapter(adapter);
						gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							public void onItemClick(AdapterView<?> parent, View v, int position, long id)
							{
								Intent intent = new Intent();
								intent.putExtra("fbFriendAlbumId", adapter.imagesArray.get(position).getImageId());
								intent.putExtra("fbFriendAlbumName", adapter.imagesArray.get(position).getImageTitle());
								// The friend's picture URL is passed back as it was given, not as
								// the downloaded drawable.
								intent.putExtra("fbFriendImgUrl", friendImgUrl);
								setResult(RESULT_OK, intent);
								FacebookFriendsAlbumsActivity.this.finish();
							}
						});
					}
				});
			} catch (JSONException e)
			{
				L.d(TAG, "JSON Error in response");
			} catch (FacebookError e)
			{
				L.d(TAG, "Facebook Error: " + e.getMessage());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sets RESULT_CANCELED before finishing, so the caller can tell it apart from a pick.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			L.d(TAG, "Finishing FacebookFriendsAlbumsActivity");
			setResult(RESULT_CANCELED);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
