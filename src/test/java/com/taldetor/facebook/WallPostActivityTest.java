/*
 * Drives WallPostActivity through Robolectric against the graph fixture from GraphTestBase and a
 * MakerServer that receives the picture. setUp writes a 64×48 blue PNG into the app cache and
 * points the wallpost.url system property at the maker server. tearDown stops that server and
 * clears the property so no later test sees it. Every test builds the screen from intent(), which
 * carries the picture path, the app name funnycams and an app id. The cases are a full post, a
 * failed sign-in closed by a dialog answer without post_id, and a missing path that must stop
 * creation.
 */
package com.taldetor.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.taldetor.android.TestPictures;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.MakerServer;

/** The wall post against the Graph stand-in (user u1) and the maker's upload stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallPostActivityTest extends GraphTestBase {

	private MakerServer maker;
	private File picture;

	@Before
	public void setUp() throws Exception {
		maker = new MakerServer();
		System.setProperty("wallpost.url", maker.url() + "android/fbWallPost/");
		picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made.png");
		Files.write(picture.toPath(), TestPictures.picture(64, 48, Color.BLUE, Bitmap.CompressFormat.PNG));
	}

	@After
	public void tearDown() {
		maker.stop();
		System.clearProperty("wallpost.url");
	}

	private Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), WallPostActivity.class)
				.putExtra("path", picture.getPath()).putExtra("appName", "funnycams").putExtra("fbAppId", "app1");
	}

	@Test
	public void postsUploadedPictureToWallAndFinishes() throws Exception {
		graph.setSignInUser("u1");
		strict = true;
		final WallPostActivity activity = Robolectric.buildActivity(WallPostActivity.class, intent()).setup().get();
		waitFor(() -> activity.isFinishing());
		strict = false;

		assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.friend_name)).getText().toString());
		JSONArray feed = graph.connection("u1", "feed");
		assertEquals(1, feed.length());
		String imageUrl = feed.getJSONObject(0).getString("picture");
		// The expected prefix has a double slash because the wallpost.url value set in setUp
		// already ends in "/"; funnycams is the appName extra from intent().
		assertTrue(imageUrl, imageUrl.startsWith(maker.url() + "android/fbWallPost//uploaded/funnycams/"));
		// Reading the posted picture URL back must yield exactly the bytes written in setUp, so
		// the picture passes through the upload and the post unchanged.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), new URL(imageUrl).openStream().readAllBytes());
	}

	@Test
	public void dialogWithoutPostIdFinishes() throws Exception {
		graph.setSignInUser(null);
		final WallPostActivity activity = Robolectric.buildActivity(WallPostActivity.class, intent()).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.friend_name);
		// With no sign-in user the screen does not finish; it shows a text beginning "Login
		// Failed" in friend_name, which is what the test waits for.
		waitFor(() -> name.getText().toString().startsWith("Login Failed"));
		assertFalse(activity.isFinishing());

		// An empty Bundle is a dialog answer carrying no post_id; the listener must still finish
		// the screen.
		activity.new WallPostDialogListener().onComplete(new Bundle());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingExtraStopsScreen() {
		Intent intent = intent();
		intent.removeExtra("path");
		try {
			// create() alone must throw IllegalStateException; reaching fail means the screen
			// started without a path, and any other exception escapes and fails the test as well.
			Robolectric.buildActivity(WallPostActivity.class, intent).create();
			fail("started without path");
		} catch (IllegalStateException expected) {
		}
	}
}
