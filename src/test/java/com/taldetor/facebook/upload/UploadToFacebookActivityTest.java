/*
 * Exercises UploadToFacebookActivity through Robolectric against the graph fixture, where setUp
 * gives u1 the albums Holidays and Family and writes a 160×120 red PNG as the picture. Tests start
 * the screen with start(), which waits for the picture to show, then drive it through helpers.
 * upload picks a spinner entry, types a caption, clicks upload and waits for finishing; newAlbum
 * fills and confirms the new-album dialog; pickText runs a caption helper's list screen and feeds
 * its result back. The cases cover uploads to a chosen album and to the app's own entry, a failed
 * upload, a user without albums, album creation, caption helpers with and without a location, and
 * a missing path.
 */
package com.taldetor.facebook.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldetor.android.TestPictures;
import com.taldetor.facebook.GraphTestBase;
import com.taldetor.facebook.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The upload screen against the Graph stand-in: user u1 (albums Holidays, Family) signs in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadToFacebookActivityTest extends GraphTestBase {

	private File picture;

	@Before
	public void setUp() throws Exception {
		// Order matters: after the app's entry at spinner position 0, Holidays and Family follow
		// in this order, so position 1 means album a1.
		graph.addObject("a1", new JSONObject().put("name", "Holidays"));
		graph.connect("u1", "albums", "a1");
		graph.addObject("a2", new JSONObject().put("name", "Family"));
		graph.connect("u1", "albums", "a2");
		graph.setSignInUser("u1");
		picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made.png");
		Files.write(picture.toPath(), TestPictures.picture(160, 120, Color.RED, Bitmap.CompressFormat.PNG));
	}

	private Intent intent() {
		// The fbAppName value is what shows as the first spinner entry, "Funny Cams".
		return new Intent(RuntimeEnvironment.getApplication(), UploadToFacebookActivity.class)
				.putExtra("path", picture.getPath()).putExtra("fbAppId", "app1").putExtra("fbAppName", "Funny Cams");
	}

	/** Starts the screen and waits until the picture shows, i.e. the user and the albums have loaded. */
	private UploadToFacebookActivity start() throws Exception {
		final UploadToFacebookActivity activity = Robolectric.buildActivity(UploadToFacebookActivity.class, intent()).setup().get();
		waitFor(() -> activity.findViewById(R.id.uploaded_picture).getBackground() != null);
		return activity;
	}

	private static Bitmap shown(Activity activity) {
		// Casts the picture view's background to BitmapDrawable, so any other kind of drawable
		// there fails the test with a ClassCastException.
		return ((BitmapDrawable) activity.findViewById(R.id.uploaded_picture).getBackground()).getBitmap();
	}

	private static List<String> albums(Activity activity) {
		Spinner spinner = (Spinner) activity.findViewById(R.id.albumNames);
		// Reads every spinner item by position, giving the names in the order the spinner lists
		// them.
		String[] names = new String[spinner.getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) spinner.getItemAtPosition(i);
		}
		return Arrays.asList(names);
	}

	private static void upload(final UploadToFacebookActivity activity, int album, String caption) throws Exception {
		((Spinner) activity.findViewById(R.id.albumNames)).setSelection(album);
		((EditText) activity.findViewById(R.id.photo_caption_id)).setText(caption);
		activity.findViewById(R.id.upload_button).performClick();
		// Use this helper only for uploads expected to succeed, since it waits for the screen to
		// finish, which a failed upload never does.
		waitFor(() -> activity.isFinishing());
	}

	@Test
	public void uploadsPictureWithCaptionToChosenAlbum() throws Exception {
		UploadToFacebookActivity activity = start();
		assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
		// With albums loaded the shown bitmap is 90×90 although the file is 160×120; the test
		// without albums expects the full 160×120.
		assertEquals(90, shown(activity).getWidth());
		assertEquals(90, shown(activity).getHeight());
		assertEquals(Arrays.asList("Funny Cams", "Holidays", "Family"), albums(activity));

		upload(activity, 1, "Sunny day");

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(picture.getPath(), shadow.getResultIntent().getStringExtra("path"));
		assertEquals(graph.url() + "profile/u1", shadow.getResultIntent().getStringExtra("loggedProfileUrl"));
		JSONArray photos = graph.connection("a1", "photos");
		assertEquals(1, photos.length());
		assertEquals("Sunny day", photos.getJSONObject(0).getString("name"));
		String source = photos.getJSONObject(0).getString("source");
		assertArrayEquals(Files.readAllBytes(picture.toPath()), graph.get(source.substring(graph.url().length() - 1)));
	}

	@Test
	public void appsAlbumGoesToMyPhotosAndEmptyCaptionTakesDefault() throws Exception {
		// Position 0 is the app's own entry: the photo lands in u1's photos rather than in an
		// album, and the empty caption is replaced by SampleArcade.
		upload(start(), 0, "");

		JSONArray photos = graph.connection("u1", "photos");
		assertEquals(1, photos.length());
		assertEquals("SampleArcade", photos.getJSONObject(0).getString("name"));
		assertEquals(0, graph.connection("a1", "photos").length());
	}

	@Test
	public void aFailedUploadTellsTheUserAndStays() throws Exception {
		final UploadToFacebookActivity activity = start();
		// Stopping the graph only after start() lets the user and albums load first, so only the
		// upload itself fails; the test then waits for a toast, not for finishing.
		graph.stop();
		activity.findViewById(R.id.upload_button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Photo was not uploaded.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// No result was ever set, so the code is still RESULT_CANCELED, the default of an
		// activity.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	private static AlertDialog newAlbum(Activity activity, String name, String description) {
		activity.findViewById(R.id.fb_new_album).performClick();
		// The click opens the new-album dialog, taken here as the latest one shown; the positive
		// button then confirms it.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.fb_new_album_name)).setText(name);
		((EditText) dialog.findViewById(R.id.fb_new_album_desc)).setText(description);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void withoutAlbumsWholePictureShowsAndNewAlbumReloadsList() throws Exception {
		graph.addUser("u2", "Bo Day", "t2");
		graph.setSignInUser("u2");
		final UploadToFacebookActivity activity = start();
		// u2 has no albums, so the whole picture is shown, the new-album title appears and the
		// spinner and upload button stay hidden until an album exists.
		assertEquals(160, shown(activity).getWidth());
		assertEquals(120, shown(activity).getHeight());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fb_new_album_title).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.albumNames).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.upload_button).getVisibility());

		newAlbum(activity, "Trip", "Our trip");
		// Once Trip exists the list holds just that one album, with no app entry, so waiting for
		// size 1 covers the reload after creation.
		waitFor(() -> albums(activity).size() == 1);

		assertEquals("Trip", albums(activity).get(0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.albumNames).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.upload_button).getVisibility());
		JSONObject album = graph.connection("u2", "albums").getJSONObject(0);
		assertEquals("Trip", album.getString("name"));
		assertEquals("Our trip", album.getString("description"));
	}

	@Test
	public void emptyAlbumNameTakesDefaultAndDropsAppsAlbum() throws Exception {
		final UploadToFacebookActivity activity = start();
		// An empty name falls back to SampleArcade.example and the Funny Cams entry leaves the
		// list; the empty description leaves the new album, third in u1's albums, without a
		// description field.
		newAlbum(activity, "", "");
		waitFor(() -> albums(activity).contains("SampleArcade.example"));

		assertEquals(Arrays.asList("Holidays", "Family", "SampleArcade.example"), albums(activity));
		assertFalse(graph.connection("u1", "albums").getJSONObject(2).has("description"));
	}

	/** Geocoder answers for Lisbon only. */
	@Implements(Geocoder.class)
	public static class LisbonGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Matches within 0.01 degrees of 38.71, -9.14; longitude is tested as longitude + 9.14
			// because it is negative. For example 38.715, -9.135 gives Lisbon, while 38.73, -9.14
			// gives an empty list.
			if (Math.abs(latitude - 38.71) > 0.01 || Math.abs(longitude + 9.14) > 0.01) {
				return Collections.emptyList();
			}
			Address address = new Address(Locale.US);
			address.setLocality("Lisbon");
			address.setCountryName("Portugal");
			address.setAddressLine(0, "Rua Augusta 1");
			return Collections.singletonList(address);
		}
	}

	/** Picks choice of the text dialog, then row of the list screen it opens; hands its result back. */
	private static Activity pickText(UploadToFacebookActivity activity, int choice, int listId, int row) throws Exception {
		activity.findViewById(R.id.add_fb_standart_text_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Robolectric only records the started screen, so it is built here from the recorded
		// intent's component class; its result is later handed to the upload screen with
		// receiveResult, which runs the screen's result handling.
		Activity list = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
		ListView view = (ListView) list.findViewById(listId);
		// A null list view, as in the location case that finishes without showing a list, skips
		// the row click.
		if (view != null) {
			shadowOf(view).performItemClick(row);
		}
		shadowOf(activity).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		return list;
	}

	private static String caption(Activity activity) {
		return ((EditText) activity.findViewById(R.id.photo_caption_id)).getText().toString();
	}

	@Test
	@Config(shadows = LisbonGeocoder.class)
	public void captionHelpersAppendPickedTexts() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(38.71);
		here.setLongitude(-9.14);
		here.setTime(System.currentTimeMillis());
		// GPS is enabled with a last known fix at 38.71, -9.14, which the LisbonGeocoder shadow
		// resolves to Lisbon.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		UploadToFacebookActivity activity = start();
		((EditText) activity.findViewById(R.id.photo_caption_id)).setText("Hi ");

		// Choice 0 is the phrases list: row 0 adds "Look at this!" straight after "Hi ", with no
		// separator of its own, and that list screen finishes once a row is picked.
		assertTrue(pickText(activity, 0, R.id.phrasesListId, 0).isFinishing());
		assertEquals("Hi Look at this!", caption(activity));
		pickText(activity, 1, R.id.dateListId, 0);
		// Choice 1 is the dates list; only the current year is checked, so the exact date text is
		// left open.
		assertTrue(caption(activity).contains("" + Calendar.getInstance().get(Calendar.YEAR)));
		String before = caption(activity);
		pickText(activity, 2, R.id.locationListId, 0);
		// Choice 2 is the places list: the picked row adds "Greetings from Lisbon" after whatever
		// the caption already held.
		assertEquals(before + "Greetings from Lisbon", caption(activity));
	}

	@Test
	public void withoutLocationPermissionOrLocationNoPlaceTexts() throws Exception {
		UploadToFacebookActivity activity = start();
		((EditText) activity.findViewById(R.id.photo_caption_id)).setText("Hi");
		// No location is set in this test, so the location screen finishes with the
		// location-disabled toast and shows no list; listId 0 is passed since there is nothing to
		// click.
		Activity list = pickText(activity, 2, 0, 0);
		assertTrue(list.isFinishing());
		assertEquals(list.getString(R.string.msg_location_disabled), ShadowToast.getTextOfLatestToast());
		assertEquals("Hi", caption(activity));

		// Clearing the requested permissions before a second start removes the location choice,
		// leaving two entries in the text dialog instead of three.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
		UploadToFacebookActivity denied = start();
		denied.findViewById(R.id.add_fb_standart_text_button).performClick();
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void missingExtraStopsScreen() {
		Intent intent = intent();
		intent.removeExtra("path");
		try {
			// create() alone must throw IllegalStateException when the path extra is missing.
			Robolectric.buildActivity(UploadToFacebookActivity.class, intent).create();
			fail("started without path");
		} catch (IllegalStateException expected) {
		}
	}
}
