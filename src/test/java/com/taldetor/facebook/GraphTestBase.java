package com.taldetor.facebook;

import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.facebook.android.Facebook;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;

import standin.GraphServer;

/** Starts the Graph stand-in with user u1 (token t1) and points facebook.graph.url at it. */
public abstract class GraphTestBase {

	protected GraphServer graph;

	@Before
	public void startGraph() throws Exception {
		graph = new GraphServer();
		graph.addUser("u1", "Ann Lee", "t1");
		System.setProperty("facebook.graph.url", graph.url());
	}

	@After
	public void stopGraph() {
		graph.stop();
		System.clearProperty("facebook.graph.url");
	}

	/** Stores a session with this token, as an earlier sign-in would have. */
	protected static void storeSession(Context context, String token) {
		Facebook facebook = new Facebook("app");
		facebook.setAccessToken(token);
		SessionStore.save(facebook, context);
	}

	/** Runs the main looper until done, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
