/*
 * Base for tests that talk to a GraphServer. Before each test it starts a fresh server with u1,
 * sets facebook.graph.url and installs a ProxySelector wrapper; after each test it undoes all
 * three. URL connections consult the default ProxySelector when they open, which makes the wrapper
 * the hook for the strict main-thread check. storeSession and waitFor are shared helpers, and
 * other packages use waitFor statically.
 */
package com.taldetor.facebook;

import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.facebook.android.Facebook;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;

import standin.GraphServer;

/**
 * Starts the Graph stand-in with user u1 (token t1) and points facebook.graph.url at it. While
 * strict is set, a connection from the main thread throws, as on the platform.
 */
public abstract class GraphTestBase {

	protected GraphServer graph;
	/**
	 * volatile because select runs on whichever thread opens a connection, while tests set the
	 * flag on the test thread.
	 */
	protected volatile boolean strict;
	/**
	 * Captured when the test instance is made, before startGraph replaces the default, so it is
	 * the selector to delegate to and to restore.
	 */
	private final ProxySelector direct = ProxySelector.getDefault();

	@Before
	public void startGraph() throws Exception {
		graph = new GraphServer();
		graph.addUser("u1", "Ann Lee", "t1");
		System.setProperty("facebook.graph.url", graph.url());
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only the main looper's thread is refused; background threads pass straight to
				// the original selector.
				if (strict && Looper.getMainLooper().isCurrentThread()) {
					throw new NetworkOnMainThreadException();
				}
				return direct.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void stopGraph() {
		graph.stop();
		System.clearProperty("facebook.graph.url");
		ProxySelector.setDefault(direct);
	}

	/** Stores a session with this token, as an earlier sign-in would have. */
	protected static void storeSession(Context context, String token) {
		// The app id "app" matches the Facebook objects the tests restore sessions into.
		Facebook facebook = new Facebook("app");
		facebook.setAccessToken(token);
		SessionStore.save(facebook, context);
	}

	/** Runs the main looper until done, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Checks done first, so a condition that already holds returns at once. Otherwise it idles
		// the main looper, sleeps 20 ms and checks again, failing once 10000 ms have passed.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
