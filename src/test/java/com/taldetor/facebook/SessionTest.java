/*
 * Runs FacebookMainScreenActivity with fbAppId "app" against the GraphServer. The first start
 * signs in as the server's sign-in user; a second start with sign-in disabled must still show the
 * signed-in buttons from the stored session, and logout then clears that session. A refused
 * sign-in must store nothing, and a destroyed screen must ignore later login errors.
 */
package com.taldetor.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sign-in, the stored session across restarts, and log-out, through the Facebook photos screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends GraphTestBase {

	private ActivityController<FacebookMainScreenActivity> start() {
		Intent intent = new Intent().putExtra("fbAppId", "app");
		return Robolectric.buildActivity(FacebookMainScreenActivity.class, intent).setup();
	}

	@Test
	public void signsInKeepsTheSessionAndLogsOut() throws Exception {
		// Sign-in succeeds as u1, so the screen shows Ann Lee.
		graph.setSignInUser("u1");
		ActivityController<FacebookMainScreenActivity> first = start();
		final TextView name = (TextView) first.get().findViewById(R.id.friend_name);
		waitFor(() -> name.getText().toString().equals("Ann Lee"));
		assertEquals(View.VISIBLE, first.get().findViewById(R.id.getImageFromMyAlbum).getVisibility());
		// The whole lifecycle is torn down, so the next start is a new instance.
		first.pause().stop().destroy();

		// a restart: the stored session is used, no new sign-in
		graph.setSignInUser(null);
		final FacebookMainScreenActivity again = start().get();
		// Checked without waiting: the stored session already shows the button once setup returns.
		assertEquals(View.VISIBLE, again.findViewById(R.id.getImageFromMyAlbum).getVisibility());

		again.findViewById(R.id.logoutButton).performClick();
		// Logout changes the label and hides the button at once; the screen finishes later, and
		// then no session can be restored.
		assertEquals("Logging out...", ((TextView) again.findViewById(R.id.friend_name)).getText().toString());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.getImageFromMyAlbum).getVisibility());
		waitFor(() -> again.isFinishing());
		assertFalse(SessionStore.restore(new Facebook("app"), again));
	}

	@Test
	public void refusedSignInTellsTheScreen() throws Exception {
		// With no sign-in user the server refuses the sign-in.
		graph.setSignInUser(null);
		ActivityController<FacebookMainScreenActivity> controller = start();
		FacebookMainScreenActivity screen = controller.get();
		final TextView text = (TextView) screen.findViewById(R.id.friend_name);
		waitFor(() -> text.getText().toString().startsWith("Login Failed: "));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.getImageFromMyAlbum).getVisibility());
		assertFalse(SessionStore.restore(new Facebook("app"), screen));

		// the user leaves; a later sign-in of another screen no longer reaches this one
		String told = text.getText().toString();
		controller.pause().stop().destroy();
		// SessionEvents is called statically; the unchanged text shows the destroyed screen no
		// longer gets login errors.
		SessionEvents.onLoginError("later");
		assertEquals(told, text.getText().toString());
	}

}
