/*
 * Grid of friends built from three index-aligned string arrays passed as extras. Names become
 * labels, and each picture URL is fetched on its own thread; the decoded bitmap then goes, with
 * its ImageView, to ImageActivity.onImageReceived. Each row is built once and cached, so every
 * picture is requested only once.
 */
package com.taldetor.android.photo.dialog;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.android.L;
import com.taldetor.android.R;
import com.taldetor.facebook.adapter.ImageActivity;
import com.taldetor.facebook.adapter.ImageDisplayer;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows some friends of the signed-in user (extras friendIds, friendNames, friendPictures).
 */
public class FacebookRandomFriendsDialogActivity extends ImageActivity {

	public static final String TAG = "FacebookRandomFriendsDialogActivity - ";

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
		// The adapter sizes its cache from friendIds, so it must be created after the extras are
		// read; a missing friendIds extra throws here.
		grid.setAdapter(new FriendsAdapter());
	}

	private class FriendsAdapter extends BaseAdapter {
		/**
		 * One cached row per friend, filled on first request.
		 */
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
			// convertView is ignored: once built, a row is returned again for its own position, so
			// scrolling never restarts a download or mixes pictures between rows.
			if (views[position] == null) {
				View item = LayoutInflater.from(FacebookRandomFriendsDialogActivity.this).inflate(
						R.layout.fb_random_adapter_item, parent, false);
				((TextView) item.findViewById(R.id.facebook_pic_name)).setText(friendNames[position]);
				final ImageView picture = (ImageView) item.findViewById(R.id.friend_profile_picture);
				new Thread() {
					public void run() {
						try {
							InputStream in = new URL(friendPictures[position]).openStream();
							// The bitmap is decoded off the UI thread; showing it is left to
							// onImageReceived, which receives the target view along with it.
							onImageReceived(new ImageDisplayer(picture, BitmapFactory.decodeStream(in)));
							in.close();
						} catch (Exception e) {
							// A failed download leaves that friend's picture empty.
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
