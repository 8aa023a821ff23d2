package com.taldetor.facebook;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookGetRandomFriendsTest extends GraphTestBase {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> told = new ArrayList<String>();

	private FacebookGetRandomFriends getRandomFriends() throws Exception {
		FacebookGetRandomFriends friends = new FacebookGetRandomFriends(activity, "app");
		friends.setFacebookSessionListener(new FacebookSessionListener() {
			public void onSessionValid() {
				told.add("valid");
			}

			public void onSessionInvalid() {
				told.add("invalid");
			}
		});
		final int before = told.size();
		friends.getRandomFriends();
		waitFor(() -> told.size() > before);
		return friends;
	}

	@Test
	public void picksFiveDifferentFriendsOfTheUser() throws Exception {
		for (int i = 1; i <= 7; i++) {
			graph.addUser("f" + i, "Friend " + i, "tf" + i);
			graph.connect("u1", "friends", "f" + i);
		}
		storeSession(activity, "t1");
		JSONObject response = getRandomFriends().getRandomFriendsResponse();
		assertEquals("[valid]", told.toString());
		assertEquals(7, response.getInt("friendsCount"));
		JSONArray random = response.getJSONArray("randomFriends");
		assertEquals(5, random.length());
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < random.length(); i++) {
			JSONObject friend = random.getJSONObject(i);
			JSONObject user = graph.object(friend.getString("friendId"));
			assertEquals(user.getString("name"), friend.getString("friendName"));
			assertEquals(user.getString("picture"), friend.getString("friendPicture"));
			ids.add(friend.getString("friendId"));
		}
		assertEquals(5, ids.size());
	}

	@Test
	public void signedOutOrRefusedIsInvalid() throws Exception {
		SessionStore.clear(activity);
		getRandomFriends();
		storeSession(activity, "revoked");
		getRandomFriends();
		assertEquals("[invalid, invalid]", told.toString());
	}
}
