/*
 * Tests the start screen's Facebook prompts by presetting visitsCount in shared preferences before
 * FirstActivity is built, with maker.url pointed at a MakerServer for the length of each test.
 * next(activity) waits on that activity's own shadow for the screen it starts. One test checks
 * that a signed-in user with six friends is shown five distinct ones. The other checks that a
 * signed-out user on the third visit gets the login dialog and, after OK, the Facebook main
 * screen.
 */
package com.taldetor.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.taldetor.android.photo.dialog.FacebookLoginDialogActivity;
import com.taldetor.android.photo.dialog.FacebookRandomFriendsDialogActivity;
import com.taldetor.android.photo.funnycams.FirstActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.MakerServer;

/** The start screen's Facebook prompts: random friends when signed in, sign-in on every third visit. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenPromptsTest extends GraphTestBase {

	private MakerServer maker;

	@Before
	public void startMaker() throws Exception {
		maker = new MakerServer();
		System.setProperty("maker.url", maker.url());
	}

	@After
	public void stopMaker() {
		maker.stop();
		System.clearProperty("maker.url");
	}

	/** Starts the start screen as its visit number n. */
	private FirstActivity visit(int n) {
		Context app = RuntimeEnvironment.getApplication();
		// Stored as n - 1 so that the screen's own start makes it visit n; visit(3) stores 2. The
		// preference file name is built from app_name_short.
		app.getSharedPreferences("sinPref_" + app.getString(R.string.app_name_short), Context.MODE_PRIVATE).edit()
				.putInt("visitsCount", n - 1).commit();
		return Robolectric.buildActivity(FirstActivity.class).setup().get();
	}

	/** The next screen the activity starts, waiting for it. */
	private static Intent next(Activity activity) throws Exception {
		final ShadowActivity shadow = shadowOf(activity);
		// A one-element array holds the intent because the lambda cannot assign a local.
		// getNextStartedActivity removes the intent it returns, so it is kept in the same call
		// that tests it.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void showsRandomFriendsOfASignedInUser() throws Exception {
		for (int i = 1; i <= 6; i++) {
			// Six friends, f1 to f6 with tokens tf1 to tf6, so that five have to be chosen from
			// among them.
			graph.addUser("f" + i, "Friend " + i, "tf" + i);
			graph.connect("u1", "friends", "f" + i);
		}
		storeSession(RuntimeEnvironment.getApplication(), "t1");
		Intent intent = next(visit(1));
		assertEquals(FacebookRandomFriendsDialogActivity.class.getName(), intent.getComponent().getClassName());
		// Putting the ids in a set confirms that the five ids are distinct.
		assertEquals(5, new HashSet<String>(Arrays.asList(intent.getStringArrayExtra("friendIds"))).size());

		FacebookRandomFriendsDialogActivity dialog = Robolectric
				.buildActivity(FacebookRandomFriendsDialogActivity.class, intent).setup().get();
		GridView grid = (GridView) dialog.findViewById(R.id.fbFriendsGrid);
		assertEquals(5, grid.getAdapter().getCount());
		String name = ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.facebook_pic_name))
				.getText().toString();
		// Row 0 shows the name stored for the first id, so the grid keeps the order of the ids.
		assertEquals(graph.object(intent.getStringArrayExtra("friendIds")[0]).getString("name"), name);
	}

	@Test
	public void asksASignedOutUserToSignInOnTheThirdVisit() throws Exception {
		SessionStore.clear(RuntimeEnvironment.getApplication());
		// Sign-in is allowed as u1, so the dialog's OK can succeed.
		graph.setSignInUser("u1");
		FirstActivity first = visit(3);
		Intent login = next(first);
		assertEquals(FacebookLoginDialogActivity.class.getName(), login.getComponent().getClassName());

		final FacebookLoginDialogActivity dialog = Robolectric.buildActivity(FacebookLoginDialogActivity.class, login)
				.setup().get();
		dialog.findViewById(R.id.button_okId).performClick();
		// The dialog finishes only after the sign-in completes, and it reports RESULT_OK.
		waitFor(() -> dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

		// The result is handed over with the same login intent; the start screen then starts the
		// main screen.
		shadowOf(first).receiveResult(login, Activity.RESULT_OK, null);
		Intent facebook = shadowOf(first).getNextStartedActivity();
		assertEquals(FacebookMainScreenActivity.class.getName(), facebook.getComponent().getClassName());
		// The main screen gets the facebook_app_id resource as its fbAppId.
		assertEquals(first.getString(R.string.facebook_app_id), facebook.getStringExtra("fbAppId"));
	}
}
