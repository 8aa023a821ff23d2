/*
 * A dialog without a title bar: each of its two buttons finishes the activity with RESULT_OK and
 * the chosen source in the result intent, which the caller reads in onActivityResult.
 */
package com.taldetor.android.photo.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.taldetor.android.L;
import com.taldetor.android.R;

/**
 * Asks where the web picture comes from. Returns RESULT_OK with the extra "socialType":
 * "fbPhotos" for Facebook or "flickrPhotos" for Flickr. Back returns RESULT_CANCELED.
 */
public class SocialDialogActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "SocialDialogActivity - ";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.social_dialog);

		findViewById(R.id.select_from_fb_album).setOnClickListener(this);
		findViewById(R.id.select_from_flickr).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Only the Flickr button is checked, so any other view routed here, including the album
		// button, yields "fbPhotos".
		String socialType = v.getId() == R.id.select_from_flickr ? "flickrPhotos" : "fbPhotos";
		L.d(TAG, "socialType: " + socialType);

		Intent intent = new Intent();
		intent.putExtra("socialType", socialType);
		// The result is set before finish(); if it came after, the caller would receive
		// RESULT_CANCELED.
		setResult(RESULT_OK, intent);
		finish();
	}
}
