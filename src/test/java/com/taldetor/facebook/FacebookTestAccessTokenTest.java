/*
 * Runs FacebookTestAccessToken with its access_token field set directly and watches System.out,
 * where the user's name or the refusal is printed. System.out is swapped in @Before and restored
 * in @After, so the capture never outlives a test, even one that fails.
 */
package com.taldetor.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.android.Facebook;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The token it holds becomes the stored session, and the user's name is read (printed) with it. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTestAccessTokenTest extends GraphTestBase {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream out;

	@Before
	public void capture() {
		out = System.out;
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void release() {
		System.setOut(out);
	}

	private void getUserInfo(String token) {
		FacebookTestAccessToken test = new FacebookTestAccessToken(activity);
		// The token is set on the field before getUserInfo is called.
		test.access_token = token;
		test.getUserInfo();
	}

	@Test
	public void readsTheNameWithItsToken() throws Exception {
		// A different token is stored first, so the restore below shows that t1 replaced it.
		storeSession(activity, "old");
		getUserInfo("t1");
		// The printed line must match this exact marker followed by u1's name.
		waitFor(() -> printed.toString().contains("user name ::::::::::::Ann Lee"));
		Facebook restored = new Facebook("app");
		assertTrue(SessionStore.restore(restored, activity));
		assertEquals("t1", restored.getAccessToken());
	}

	@Test
	public void aRefusedTokenReadsNoName() throws Exception {
		getUserInfo("revoked");
		// Here the refusal shows up on System.out, and no name line is printed.
		waitFor(() -> printed.toString().contains("unknown access token"));
		assertFalse(printed.toString().contains("user name"));
	}
}
