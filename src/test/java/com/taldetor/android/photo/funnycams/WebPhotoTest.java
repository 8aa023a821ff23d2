/*
 * Drives the start screen's web-photo path end to end under Robolectric. Each test launches
 * FirstActivity, presses the web button, chooses Facebook or Flickr in the social dialog, and then
 * walks the chosen screens. It starts each screen from the intent Robolectric recorded and hands
 * each finished screen's result back to its caller by hand. setUp fills the inherited GraphServer
 * with users u1 and u2, their albums, a tagged photo and a two-post home feed, and points
 * maker.url and flickr.url at a MakerServer and a FlickrServer. Every successful flow ends in
 * assertFramed, which compares the saved original image byte for byte with what the server served.
 */
package com.taldetor.android.photo.funnycams;

import static android.graphics.Bitmap.CompressFormat.PNG;
import static com.taldetor.android.TestPictures.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.taldetor.android.PhotoContext;
import com.taldetor.android.R;
import com.taldetor.android.flickr.webview.FlickrOAuth;
import com.taldetor.android.photo.SelectFrameActivity;
import com.taldetor.android.photo.dialog.SocialDialogActivity;
import com.taldetor.facebook.FacebookFriendsActivity;
import com.taldetor.facebook.FacebookFriendsAlbumsActivity;
import com.taldetor.facebook.FacebookFriendsPhotosActivity;
import com.taldetor.facebook.FacebookGetUserNewFeeds;
import com.taldetor.facebook.FacebookImageByTagActivity;
import com.taldetor.facebook.FacebookMainScreenActivity;
import com.taldetor.facebook.FacebookMyAlbumsActivity;
import com.taldetor.facebook.GraphTestBase;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.FlickrServer;
import standin.MakerServer;

/**
 * A photo from the web, from the start screen's web button through the social dialog, the Facebook
 * or Flickr screens and back to the frame chooser, against the Graph and Flickr stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPhotoTest extends GraphTestBase {

	private final Context app = RuntimeEnvironment.getApplication();
	private MakerServer maker;
	private FlickrServer flickr;

	@Before
	public void setUp() throws Exception {
		maker = new MakerServer();
		// Set before any screen is launched and cleared again in tearDown, so every test sees a
		// fresh server address.
		System.setProperty("maker.url", maker.url());
		// Built with the app's own flickr_app_key. aRefusedFlickrSignInClosesWithAMessage swaps in
		// a server built with a different key to make the sign-in fail.
		flickr = new FlickrServer(app.getString(R.string.flickr_app_key));
		System.setProperty("flickr.url", flickr.url());
		// assertFramed expects the downloaded picture under getExternalStorageDirectory, so
		// external storage is reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// A sign-in through the GraphServer becomes u1, Ann Lee, whose name facebook() waits for.
		graph.setSignInUser("u1");
		// pa sits in u1's album a1 "Holidays" and is used by the my-albums test; pt hangs directly
		// off u1's photos and is used by the tagged test.
		photo("pa", Color.RED, "u1", "albums", "a1", "Holidays");
		photo("pt", Color.GREEN, "u1", "photos", null, null);
		// u2 "Bob Ray" is u1's only friend, with album a2 holding pf, for the friends-album test;
		// pn has no owner and is reachable only through the feed.
		graph.addUser("u2", "Bob Ray", "t2");
		graph.put("/pics/u2.png", picture(8, 8, Color.GRAY, PNG));
		graph.connect("u1", "friends", "u2");
		photo("pf", Color.BLUE, "u2", "albums", "a2", "Bob's trip");
		photo("pn", Color.YELLOW, null, null, null, null);
		// post1 is a status with no picture and post2 is a photo post for pn. The news feed test
		// expects one grid item, so only post2 is listed.
		graph.addObject("post1", new JSONObject().put("type", "status").put("message", "Hello"));
		graph.addObject("post2", new JSONObject().put("type", "photo").put("object_id", "pn")
				.put("picture", graph.url() + "pics/pn.png"));
		graph.connect("u1", "home", "post1");
		graph.connect("u1", "home", "post2");
	}

	@After
	public void tearDown() {
		// The graph server is stopped by the base class's stopGraph; only the two servers made
		// here are stopped here.
		maker.stop();
		flickr.stop();
		System.clearProperty("maker.url");
		System.clearProperty("flickr.url");
	}

	/** Photo id (picture served at pics/id.png), in album albumId of owner when given, else connected to owner. */
	private void photo(String id, int color, String owner, String connection, String albumId, String albumName)
			throws Exception {
		// Every photo is an 8x8 PNG of one color, so a test can tell the photos apart by their
		// bytes.
		graph.put("/pics/" + id + ".png", picture(8, 8, color, PNG));
		// picture and source point at the same URL. Whichever field the app downloads, the bytes
		// equal graph.get("/pics/" + id + ".png").
		graph.addObject(id, new JSONObject().put("picture", graph.url() + "pics/" + id + ".png")
				.put("source", graph.url() + "pics/" + id + ".png"));
		// With an album, the album gets a name and a link, the owner links to the album under
		// connection, and the album links to the photo under "photos". Without one, the owner
		// links straight to the photo; with no owner, as for pn, the photo is only stored.
		if (albumId != null) {
			graph.addObject(albumId, new JSONObject().put("name", albumName).put("link", graph.url() + albumId));
			graph.connect(owner, connection, albumId);
			graph.connect(albumId, "photos", id);
		} else if (owner != null) {
			graph.connect(owner, connection, id);
		}
	}

	/** The start screen; visit 4 opens the like page instead of the Facebook friends lookup. */
	private FirstActivity launch() {
		// commit() writes synchronously, so the count is in place before the activity reads it
		// during setup.
		app.getSharedPreferences("sinPref_funnycams2", Context.MODE_PRIVATE).edit().putInt("visitsCount", 3).commit();
		return Robolectric.buildActivity(FirstActivity.class).setup().get();
	}

	/** The screen started last, started as Android would start it. */
	private static <T extends Activity> T next(Class<T> type) {
		// Reads from the application's shadow, so it sees starts made by any activity. The
		// component must match type before the screen is built.
		ShadowActivity.IntentForResult started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// The screen is built from the very intent that was started, so its extras are the real
		// ones and returnTo can match the intent back to the caller.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the closed screen's result to the screen that started it. */
	private static void returnTo(Activity caller, Activity closed) {
		assertTrue(closed.isFinishing());
		// receiveResult finds the caller's request by the started intent, which is why next builds
		// each screen from that same intent.
		shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	/** Taps item position of the screen's grid once it is loaded. */
	private static void pick(Activity screen, int position) throws Exception {
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		// The grid fills asynchronously. The wait needs more items than position, so tapping
		// position 1 needs at least two loaded items.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
		grid.performItemClick(null, position, position);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Web button, then the social dialog's choice. */
	private <T extends Activity> T web(FirstActivity first, int choice, Class<T> screen) {
		first.findViewById(R.id.getFromWebButtonId).performClick();
		SocialDialogActivity social = next(SocialDialogActivity.class);
		// The dialog is its own activity; only once its result reaches first does first start the
		// chosen screen.
		social.findViewById(choice).performClick();
		returnTo(first, social);
		return next(screen);
	}

	/** Plays the user's browser: opens the page the WebView was asked to load and hands its redirect to the WebViewClient. */
	private static void approve(FlickrOAuth screen) throws Exception {
		WebView webView = (WebView) screen.findViewById(R.id.webview);
		waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		HttpURLConnection con = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the server's redirect target is read from the Location
		// header and handed to the WebViewClient instead of being fetched.
		con.setInstanceFollowRedirects(false);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, con.getHeaderField("Location"));
	}

	/** The Facebook photos screen of a user who signs in there. */
	private FacebookMainScreenActivity facebook(FirstActivity first) throws Exception {
		FacebookMainScreenActivity main = web(first, R.id.select_from_fb_album, FacebookMainScreenActivity.class);
		// The name shows once the session is established and u1's info has been read.
		waitFor(() -> "Ann Lee".equals(text(main, R.id.friend_name)));
		return main;
	}

	/** The start screen fetched the picked picture into download_dir and opened the frame chooser with it. */
	private void assertFramed(FirstActivity first, byte[] served) throws Exception {
		// peek leaves the queue as it is while polling; the next line then removes the
		// frame-chooser start that was found.
		waitFor(() -> SelectFrameActivity.class.getName().equals(shadowOf(first).peekNextStartedActivity().getComponent().getClassName()));
		shadowOf(first).getNextStartedActivity();
		File file = new File(PhotoContext.getContext().getOriginalImagePath());
		// The picture must land in download_dir directly under external storage, and its bytes
		// must equal what the server served.
		assertEquals(new File(Environment.getExternalStorageDirectory(), first.getString(R.string.download_dir)), file.getParentFile());
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aFacebookErrorInASubScreenShowsLoginFailed() throws Exception {
		FacebookMainScreenActivity main = facebook(launch());
		// The session is replaced only after the main screen has signed in, so the first request
		// refused is the sub-screen's.
		storeSession(app, "revoked");
		main.findViewById(R.id.getImageFromMyAlbum).performClick();
		FacebookMyAlbumsActivity albums = next(FacebookMyAlbumsActivity.class);
		// The albums screen closes itself after the refused request, so the wait is on its
		// finishing.
		waitFor(albums::isFinishing);
		returnTo(main, albums);
		assertEquals("Login Failed: Please Logout and try again", text(main, R.id.friend_name));
	}

	@Test
	public void aPhotoFromMyAlbumsReachesTheFrameChooser() throws Exception {
		FirstActivity first = launch();
		FacebookMainScreenActivity main = facebook(first);
		main.findViewById(R.id.getImageFromMyAlbum).performClick();
		FacebookMyAlbumsActivity albums = next(FacebookMyAlbumsActivity.class);
		pick(albums, 0);
		GridView grid = (GridView) albums.findViewById(R.id.gridview);
		// Tapping row 0 opens album a1; its label confirms the row is the "Holidays" album.
		assertEquals("Holidays", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.facebook_pic_name)).getText().toString());
		FacebookFriendsPhotosActivity photos = next(FacebookFriendsPhotosActivity.class);
		assertEquals("a1", photos.getIntent().getStringExtra("fbFriendAlbumId"));
		pick(photos, 0);
		// Results travel back in the reverse of the order the screens were started: photos,
		// albums, main, then first.
		returnTo(albums, photos);
		returnTo(main, albums);
		returnTo(first, main);
		assertFramed(first, graph.get("/pics/pa.png"));
	}

	@Test
	public void aPhotoOfMeReachesTheFrameChooser() throws Exception {
		FirstActivity first = launch();
		FacebookMainScreenActivity main = facebook(first);
		main.findViewById(R.id.getImageFromMyTagged).performClick();
		FacebookImageByTagActivity tagged = next(FacebookImageByTagActivity.class);
		pick(tagged, 0);
		returnTo(main, tagged);
		returnTo(first, main);
		assertFramed(first, graph.get("/pics/pt.png"));
	}

	@Test
	public void aPhotoFromAFriendsAlbumReachesTheFrameChooserAndClosingPhotosGoesBackToAlbums() throws Exception {
		FirstActivity first = launch();
		FacebookMainScreenActivity main = facebook(first);
		// From here on, a connection opened on the main looper throws, so the friends flow must do
		// its network work on other threads.
		strict = true;
		main.findViewById(R.id.getImageFromFriendsAlbum).performClick();
		FacebookFriendsActivity friends = next(FacebookFriendsActivity.class);
		pick(friends, 0);
		// Waits until the friends screen has started its next screen after the tap.
		waitFor(() -> shadowOf(friends).peekNextStartedActivityForResult().intent.getComponent() != null);
		FacebookFriendsAlbumsActivity albums = next(FacebookFriendsAlbumsActivity.class);
		assertEquals("Bob Ray", text(albums, R.id.friend_name));
		pick(albums, 0);
		assertEquals(View.VISIBLE, albums.findViewById(R.id.friend_image).getVisibility());
		// The albums screen returns to friends, not to main; friends then starts the photos
		// screen.
		returnTo(friends, albums);
		FacebookFriendsPhotosActivity photos = next(FacebookFriendsPhotosActivity.class);
		// The photos screen's logout button only closes that screen; friends answers by starting
		// the albums screen again.
		photos.findViewById(R.id.logoutButton).performClick();
		returnTo(friends, photos);

		albums = next(FacebookFriendsAlbumsActivity.class);
		assertEquals("u2", albums.getIntent().getStringExtra("fbFriendId"));
		pick(albums, 0);
		returnTo(friends, albums);
		photos = next(FacebookFriendsPhotosActivity.class);
		assertEquals("a2", photos.getIntent().getStringExtra("fbFriendAlbumId"));
		// The second pass opens album a2 and picks pf, which must reach the frame chooser through
		// friends and main.
		pick(photos, 0);
		returnTo(friends, photos);
		returnTo(main, friends);
		returnTo(first, main);
		assertFramed(first, graph.get("/pics/pf.png"));
	}

	@Test
	public void aPhotoFromTheNewsFeedReachesTheFrameChooser() throws Exception {
		FirstActivity first = launch();
		FacebookMainScreenActivity main = facebook(first);
		main.findViewById(R.id.getNewFeeds).performClick();
		FacebookGetUserNewFeeds feed = next(FacebookGetUserNewFeeds.class);
		pick(feed, 0);
		// One item, not two: the status post has no picture and is not listed.
		assertEquals(1, ((GridView) feed.findViewById(R.id.gridview)).getAdapter().getCount());
		// The feed screen finishes by itself after the pick, so this waits before returnTo checks
		// isFinishing.
		waitFor(feed::isFinishing);
		returnTo(main, feed);
		returnTo(first, main);
		assertFramed(first, graph.get("/pics/pn.png"));
	}

	@Test
	public void aFlickrPhotoReachesTheFrameChooser() throws Exception {
		flickr.addPhoto("f1", "Sunset", picture(8, 8, Color.MAGENTA, PNG));
		flickr.addPhoto("f2", "Lake", picture(8, 8, Color.CYAN, PNG));
		FirstActivity first = launch();
		FlickrOAuth flickrScreen = web(first, R.id.select_from_flickr, FlickrOAuth.class);
		assertEquals("getPhotos", flickrScreen.getIntent().getStringExtra("method"));
		// The grid fills only after sign-in, so approve has to come before pick.
		approve(flickrScreen);
		// Position 1 is f2 "Lake", the second photo added; its bytes come from /photos/f2.jpg.
		pick(flickrScreen, 1);
		GridView grid = (GridView) flickrScreen.findViewById(R.id.gridview);
		assertEquals("Lake", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.flickr_pic_title)).getText().toString());
		returnTo(first, flickrScreen);
		assertFramed(first, flickr.get("/photos/f2.jpg"));
	}

	@Test
	public void aRefusedFlickrSignInClosesWithAMessage() throws Exception {
		flickr.stop();
		// A server built with another app key, with flickr.url re-pointed before launch. tearDown
		// stops this replacement.
		flickr = new FlickrServer("another-app");
		System.setProperty("flickr.url", flickr.url());
		FirstActivity first = launch();
		FlickrOAuth flickrScreen = web(first, R.id.select_from_flickr, FlickrOAuth.class);
		waitFor(flickrScreen::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(flickrScreen).getResultCode());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Flickr error"));
	}

	@Test
	public void withoutNetworkBothChoicesShowTheDownloadingError() throws Exception {
		// A null active network means no connection for either choice.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int choice : new int[] { R.id.select_from_fb_album, R.id.select_from_flickr }) {
			// Each choice gets a fresh start screen, so the started-activity queues of one pass do
			// not carry into the next.
			FirstActivity first = launch();
			first.findViewById(R.id.getFromWebButtonId).performClick();
			SocialDialogActivity social = next(SocialDialogActivity.class);
			social.findViewById(choice).performClick();
			returnTo(first, social);
			// Idling the main looper runs whatever the dialog result posted before the assertions.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// nothing was started after the dialog
			assertEquals(SocialDialogActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
			// Both choices must show the msg_error_downloading alert.
			assertEquals(first.getString(R.string.msg_error_downloading),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}
}
