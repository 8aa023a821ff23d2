package com.taldetor.android.photo.dialog;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.android.L;
import com.taldetor.android.PhotoContext;
import com.taldetor.android.R;
import com.taldetor.android.SinContext;
import com.taldetor.android.photo.SelectFrameActivity;
import com.taldetor.android.photo.view.FrameView;
import com.taldetor.android.util.FileUtils;
import com.taldetor.android.util.NetUtils;
import com.taldetor.facebook.FacebookFriendsActivity;
import com.taldetor.facebook.FacebookFriendsAlbumsActivity;
import com.taldetor.facebook.FacebookFriendsPhotosActivity;
import com.taldetor.facebook.adapter.ImageActivity;
import com.taldetor.facebook.adapter.ImageDisplayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows some friends of the signed-in user (extras friendIds, friendNames, friendPictures). A tapped
 * friend opens that friend's albums, "All friends" the friends list; the picture chosen there goes to the
 * frame chooser, as the start screen does with a Facebook picture.
 */
public class FacebookRandomFriendsDialogActivity extends ImageActivity {

	public static final String TAG = "FacebookRandomFriendsDialogActivity - ";

	private static final int REQUEST_GET_ALBUM = 1;
	private static final int REQUEST_GET_PICTURE = 2;

	private String[] friendIds;
	private String[] friendNames;
	private String[] friendPictures;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_fb_random_friends);

		Intent intent = getIntent();
		friendIds = intent.getStringArrayExtra("friendIds");
		friendNames = intent.getStringArrayExtra("friendNames");
		friendPictures = intent.getStringArrayExtra("friendPictures");

		GridView grid = (GridView) findViewById(R.id.fbFriendsGrid);
		grid.setAdapter(new FriendsAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent albums = new Intent(FacebookRandomFriendsDialogActivity.this, FacebookFriendsAlbumsActivity.class);
				albums.putExtra("fbFriendId", friendIds[position]);
				albums.putExtra("fbSelectedFriendName", friendNames[position]);
				albums.putExtra("fbSelectedFriendImageUrl", friendPictures[position]);
				startActivityForResult(albums, REQUEST_GET_ALBUM);
			}
		});

		findViewById(R.id.allFriendsButtonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(FacebookRandomFriendsDialogActivity.this, FacebookFriendsActivity.class),
						REQUEST_GET_PICTURE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_GET_ALBUM) {
			Intent photos = new Intent(this, FacebookFriendsPhotosActivity.class);
			photos.putExtra("fbFriendAlbumId", data.getStringExtra("fbFriendAlbumId"));
			photos.putExtra("fbFriendAlbumName", data.getStringExtra("fbFriendAlbumName"));
			photos.putExtra("fbFriendImgUrl", data.getStringExtra("fbFriendImgUrl"));
			startActivityForResult(photos, REQUEST_GET_PICTURE);
		} else if (requestCode == REQUEST_GET_PICTURE) {
			final String path = data.getStringExtra("path");
			new Thread() {
				public void run() {
					try {
						InputStream is = NetUtils.fetch(path);
						File file = FileUtils.writeSdCard(getString(R.string.download_dir),
								SinContext.getContext().getSigner().getSignature(path), is);
						if (file != null) {
							FrameView.imageDegree = 0;
							PhotoContext.getContext().setOriginalImagePath(file.getPath());
							startActivity(new Intent(FacebookRandomFriendsDialogActivity.this, SelectFrameActivity.class));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();
				}
			}.start();
		}
	}

	private class FriendsAdapter extends BaseAdapter {
		private View[] views = new View[friendIds.length];

		public int getCount() {
			return friendIds.length;
		}

		public Object getItem(int position) {
			return friendIds[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (views[position] == null) {
				View item = LayoutInflater.from(FacebookRandomFriendsDialogActivity.this).inflate(
						R.layout.fb_random_adapter_item, parent, false);
				((TextView) item.findViewById(R.id.facebook_pic_name)).setText(friendNames[position]);
				final ImageView picture = (ImageView) item.findViewById(R.id.friend_profile_picture);
				new Thread() {
					public void run() {
						try {
							InputStream in = new URL(friendPictures[position]).openStream();
							onImageReceived(new ImageDisplayer(picture, BitmapFactory.decodeStream(in)));
							in.close();
						} catch (Exception e) {
							L.d(TAG, "no picture for " + friendNames[position] + ": " + e);
						}
					}
				}.start();
				views[position] = item;
			}
			return views[position];
		}
	}
}
