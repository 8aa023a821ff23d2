/*
 * Checks that FacebookGetRandomFriends reports an invalid session both with no stored session and
 * with a token the GraphServer refuses. getRandomFriends records each listener callback in told
 * and waits until the list has grown, so two calls in one test leave two entries, in call order.
 */
package com.taldetor.facebook;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookGetRandomFriendsTest extends GraphTestBase {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> told = new ArrayList<String>();

	private void getRandomFriends() throws Exception {
		FacebookGetRandomFriends friends = new FacebookGetRandomFriends(activity, "app");
		friends.setFacebookSessionListener(new FacebookSessionListener() {
			public void onSessionValid() {
				told.add("valid");
			}

			public void onSessionInvalid() {
				told.add("invalid");
			}
		});
		// The size is taken before the call, so the wait ends on this call's callback and not on
		// an earlier one.
		final int before = told.size();
		friends.getRandomFriends();
		waitFor(() -> told.size() > before);
	}

	@Test
	public void signedOutOrRefusedIsInvalid() throws Exception {
		SessionStore.clear(activity);
		getRandomFriends();
		storeSession(activity, "revoked");
		getRandomFriends();
		// Clearing the store covers the signed-out case and "revoked" covers the refused token;
		// both must say invalid.
		assertEquals("[invalid, invalid]", told.toString());
	}
}
