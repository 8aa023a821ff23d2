/*
 * Checks that TaldetorSignupViaFacebookActivity signs in through the graph fixture and hands the
 * user's details back as its result. signUp starts the screen with only an fbAppId extra, waits
 * until it finishes and returns its shadow, so a test can read the result code and extras. A
 * signed-in user with an email gives RESULT_OK with id, name, profile link, email and token; a
 * refused sign-in or a user without an email gives RESULT_CANCELED.
 */
package com.taldetor.facebook.taldetor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taldetor.facebook.GraphTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaldetorSignupViaFacebookActivityTest extends GraphTestBase {

	private ShadowActivity signUp() throws Exception {
		Intent intent = new Intent().putExtra("fbAppId", "app");
		final TaldetorSignupViaFacebookActivity activity = Robolectric
				.buildActivity(TaldetorSignupViaFacebookActivity.class, intent).setup().get();
		waitFor(() -> activity.isFinishing());
		return shadowOf(activity);
	}

	@Test
	public void returnsTheSignedInUser() throws Exception {
		graph.addObject("u1", new JSONObject().put("email", "ann@example.com"));
		graph.setSignInUser("u1");
		ShadowActivity result = signUp();
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		Bundle extras = result.getResultIntent().getExtras();
		assertEquals("u1", extras.getString("userId"));
		assertEquals("Ann Lee", extras.getString("userName"));
		// The expected profile URL is read from the graph's u1 object rather than fixed in the
		// test, so it matches whatever link that object holds.
		assertEquals(graph.object("u1").getString("link"), extras.getString("userProfileUrl"));
		assertEquals("ann@example.com", extras.getString("userEmail"));
		assertEquals("t1", extras.getString("userAccessToken"));
	}

	@Test
	public void aRefusedSignInOrAUserWithoutEmailCancels() throws Exception {
		graph.setSignInUser(null);
		assertEquals(Activity.RESULT_CANCELED, signUp().getResultCode());
		// u1 is given no email in this test, so even a successful sign-in must cancel.
		graph.setSignInUser("u1");
		assertEquals(Activity.RESULT_CANCELED, signUp().getResultCode());
	}
}
