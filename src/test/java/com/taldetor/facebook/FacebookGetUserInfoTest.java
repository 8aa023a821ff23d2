/*
 * Exercises FacebookGetUserInfo.checkFBSession against the GraphServer with a valid stored token,
 * with no session and with a refused token. check() builds the object with a listener that appends
 * to told and starts the check. Tests then wait either on told or on text printed to System.err.
 */
package com.taldetor.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookGetUserInfoTest extends GraphTestBase {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> told = new ArrayList<String>();

	private FacebookGetUserInfo check() {
		FacebookGetUserInfo info = new FacebookGetUserInfo(activity, "app");
		info.setFacebookSessionListener(new FacebookSessionListener() {
			public void onSessionValid() {
				told.add("valid");
			}

			public void onSessionInvalid() {
				told.add("invalid");
			}
		});
		info.checkFBSession();
		return info;
	}

	@Test
	public void aStoredSessionGivesTheUsersNameAndProfile() throws Exception {
		// t1 is u1's token from GraphTestBase, so the response carries Ann Lee and u1's link.
		storeSession(activity, "t1");
		FacebookGetUserInfo info = check();
		waitFor(() -> !told.isEmpty());
		assertEquals("[valid]", told.toString());
		assertEquals("Ann Lee", info.getUserInfoResponse().getString("userName"));
		assertEquals(graph.object("u1").getString("link"), info.getUserInfoResponse().getString("userProfileUrl"));
	}

	@Test
	public void noSessionIsInvalid() {
		SessionStore.clear(activity);
		// No wait here: the assertion right after check() shows that a missing session is reported
		// during checkFBSession itself.
		check();
		assertEquals("[invalid]", told.toString());
	}

	@Test
	public void aRefusedTokenTellsNothing() throws Exception {
		storeSession(activity, "revoked");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// The auto-flushing stream makes the error text visible to waitFor as soon as it is
		// printed; the finally block restores the real stream for later tests.
		System.setErr(new PrintStream(printed, true));
		try {
			FacebookGetUserInfo info = check();
			// the refused answer's error is printed once the request has been answered
			waitFor(() -> printed.toString().contains("unknown access token"));
			// A refused token calls neither listener method and leaves no userName in the
			// response.
			assertTrue(told.isEmpty());
			assertFalse(info.getUserInfoResponse().has("userName"));
		} finally {
			System.setErr(err);
		}
	}
}
