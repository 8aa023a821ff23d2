/*
 * A plain helper, not a screen: the caller builds it with its Activity and app id, sets a
 * FacebookSessionListener, then calls getRandomFriends. It asks for "me/friends" with id, name and
 * picture, shuffles the answer and writes up to RANDOM_FRIENDS_COUNT friends into
 * randomFriendsResponse. onSessionValid fires on the runner's thread, and the response is read
 * after that.
 */
package com.taldetor.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.taldetor.android.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks random friends of the signed-in user. With a session, this fills randomFriendsResponse with
 * "friendsCount" and "randomFriends" ({friendId, friendName, friendPicture} each), then calls
 * onSessionValid; without one, or when Facebook refuses the stored token, onSessionInvalid.
 */
public class FacebookGetRandomFriends {

	public static final String TAG = "FacebookGetRandomFriends - ";

	/** How many friends the random-friends dialog shows. */
	public static final int RANDOM_FRIENDS_COUNT = 5;

	private static final String[] PERMISSIONS = new String[] { "offline_access" };

	public Facebook mFacebook;
	public AsyncFacebookRunner mAsyncRunner;
	public Activity context;
	public String facebookAppId = "";

	/**
	 * One object is reused across calls; put overwrites both keys, so a later run replaces the
	 * earlier result.
	 */
	JSONObject randomFriendsResponse = new JSONObject();
	FacebookSessionListener facebookSessionListener;

	public FacebookGetRandomFriends(Activity _context, String _facebookAppId) {
		context = _context;
		facebookAppId = _facebookAppId;
	}

	public void setFacebookSessionListener(FacebookSessionListener facebookSessionListener) {
		this.facebookSessionListener = facebookSessionListener;
	}

	public JSONObject getRandomFriendsResponse() {
		return randomFriendsResponse;
	}

	public void getRandomFriends() {
		FacebookLoginManager.initFb(PERMISSIONS, facebookAppId, context);
		mFacebook = FacebookLoginManager.getmFb();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		// When restore answers false, no request is made and onSessionInvalid fires at once on the
		// caller's thread.
		if (!SessionStore.restore(mFacebook, context)) {
			L.d(TAG, "User is logouted ... ");
			if (facebookSessionListener != null) {
				facebookSessionListener.onSessionInvalid();
			}
		} else {
			Bundle params = new Bundle();
			params.putString("fields", "id,name,picture");
			mAsyncRunner.request("me/friends", params, "GET", new FriendsRequestListener());
		}
	}

	public class FriendsRequestListener extends BaseRequestListener {
		public void onComplete(final String response) {
			try {
				JSONArray friends = Util.parseJson(response).getJSONArray("data");
				List<JSONObject> shuffled = new ArrayList<JSONObject>();
				for (int i = 0; i < friends.length(); i++) {
					shuffled.add(friends.getJSONObject(i));
				}
				// Shuffling the whole list and taking its head gives distinct friends: 3 friends
				// all come back, while 200 give a random 5.
				Collections.shuffle(shuffled);

				JSONArray randomFriends = new JSONArray();
				for (JSONObject friend : shuffled.subList(0, Math.min(RANDOM_FRIENDS_COUNT, shuffled.size()))) {
					JSONObject item = new JSONObject();
					item.put("friendId", friend.getString("id"));
					item.put("friendName", friend.getString("name"));
					item.put("friendPicture", friend.getString("picture"));
					randomFriends.put(item);
				}
				// friendsCount is the full size of data, not the number picked, so 200 friends
				// give a friendsCount of 200 with 5 random entries.
				randomFriendsResponse.put("friendsCount", friends.length());
				randomFriendsResponse.put("randomFriends", randomFriends);

				if (facebookSessionListener != null) {
					facebookSessionListener.onSessionValid();
				}
			} catch (JSONException e) {
				// A malformed answer calls neither listener method.
				e.printStackTrace();
			} catch (FacebookError e) {
				L.d(TAG, "Facebook refused the session: " + e.getMessage());
				if (facebookSessionListener != null) {
					facebookSessionListener.onSessionInvalid();
				}
			}
		}
	}
}
