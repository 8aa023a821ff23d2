/*
 * Reuses the base class's load-and-grid flow with its own page name, Graph path and loading text.
 * It overrides only how a post becomes a grid item and what a tap does. Unlike in the base class,
 * a tap sends a second Graph request before the screen can finish.
 */
package com.taldetor.facebook;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.taldetor.android.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the photos posted in the logged-in user's news feed ("me/home", posts of type "photo").
 * The grid shows each post's "picture"; a tap asks the Graph API for the photo ("object_id")
 * and returns its "source" URL as "path" with RESULT_OK.
 */
public class FacebookGetUserNewFeeds extends FacebookImageByTagActivity {

	public static final String TAG = "FacebookGetUserNewFeeds - ";

	public FacebookGetUserNewFeeds() {
		super("fb_new_feeds", "me/home", "Loading News Feed, please wait...");
	}

	@Override
	protected FacebookImage toImage(JSONObject post) throws JSONException {
		// Only photo posts carry a picture to put in a frame.
		if (!"photo".equals(post.optString("type"))) {
			// The base class's loop drops a null item.
			return null;
		}
		FacebookImage image = new FacebookImage();
		// The tap requests the photo's object id, not the post id.
		image.setImageId(post.getString("object_id"));
		image.setImageTitle(post.optString("name"));
		image.setImageUrl(post.getString("picture"));
		return image;
	}

	@Override
	protected void onImageTapped(FacebookImage image) {
		// The screen stays open until the answer comes; a failed request leaves it open.
		mAsyncRunner.request(image.getImageId(), new PhotoRequestListener());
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
						returnPath(source);
					}
				});
			} catch (JSONException e) {
				L.d(TAG, "JSON Error in response");
			} catch (FacebookError e) {
				L.d(TAG, "Facebook Error: " + e.getMessage());
			}
		}
	}
}
