/*
 * Tests the start screen's jobs by launching FirstActivity under Robolectric against a fresh
 * MakerServer. controller() builds the activity, runs every AsyncTask queued on the paused
 * executor and then idles the main looper. As a result, the fetched configuration and promo list
 * have been applied before any assertion. The visit count lives in the preferences file
 * sinPref_funnycams2 under visitsCount. Each launch adds one, so setVisits(n) makes the next
 * launch visit n + 1.
 */
package com.taldetor.android.photo.funnycams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.taldetor.android.R;
import com.taldetor.android.activity.ExceptionReportActivity;
import com.taldetor.android.promo.PromoActivity;
import com.taldetor.android.util.PhotoUtils;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.MakerServer;

/** The start screen's jobs, from FirstActivity as the program starts it, against the maker's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

	/**
	 * The store page that both the comment request and the update offer open.
	 */
	private static final String MARKET = "market://details?id=com.taldetor.android.photo.funnycams2";

	private MakerServer maker;
	/**
	 * AsyncTasks queue here and run only when controller() calls runAll.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		maker = new MakerServer();
		System.setProperty("maker.url", maker.url());
		ShadowPausedAsyncTask.overrideExecutor(background);
		// No network: the Facebook lookup of other visits does nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@After
	public void tearDown() {
		maker.stop();
	}

	private FirstActivity launch() {
		return controller().get();
	}

	private ActivityController<FirstActivity> controller() {
		// setup runs create, start and resume, which queue the screen's tasks. runAll runs their
		// background parts, and idle delivers what they posted to the main thread.
		ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private void setVisits(int visits) {
		// commit writes at once, so the next launch reads the new count.
		app.getSharedPreferences("sinPref_funnycams2", Context.MODE_PRIVATE).edit().putInt("visitsCount", visits).commit();
	}

	private static void back(Activity activity) {
		// Only a key-down is sent, so the screen must act on the back key as it goes down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void launchShowsThreeButtonsAndCountsVisits() {
		FirstActivity first = launch();
		assertEquals("Gallery", ((Button) first.findViewById(R.id.getImageButtonId)).getText().toString());
		assertEquals("Camera", ((Button) first.findViewById(R.id.getFromCameraButtonId)).getText().toString());
		assertEquals("Web", ((Button) first.findViewById(R.id.getFromWebButtonId)).getText().toString());
		assertEquals(1, first.getVisitsCount());
		// The count persists between launches within one test: the second launch is visit 2.
		assertEquals(2, launch().getVisitsCount());
	}

	@Test
	public void visitFourOpensTheLikePageOthersDoNot() {
		for (int visit : new int[] { 4, 5 }) {
			// setVisits(3) makes the launch visit 4, which opens the like page; visit 5 starts
			// nothing.
			setVisits(visit - 1);
			FirstActivity first = launch();
			Intent intent = shadowOf(first).getNextStartedActivity();
			if (visit == 5) {
				assertNull(intent);
			} else {
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertTrue(intent.getDataString().endsWith("fblike_button.html"));
			}
		}
	}

	@Test
	public void visitEightAsksForACommentAndOpensTheMarketPage() {
		// Seven stored visits make this launch the eighth, which shows the comment request.
		setVisits(7);
		FirstActivity first = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted before the started Intent is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MARKET, shadowOf(first).getNextStartedActivity().getDataString());
	}

	@Test
	public void backWithAPromoListOpensThePromoAndItsQuitClosesTheScreen() {
		maker.put("/promo/photo.json", "{\"apps\":[{\"name\":\"Funny Faces\",\"description\":\"Faces\",\"package\":\"com.example.faces\"}]}".getBytes());
		FirstActivity first = launch();
		back(first);
		// The promo is started for a result and named by the app id funnycams2.
		Intent intent = shadowOf(first).getNextStartedActivityForResult().intent;
		assertEquals(PromoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("funnycams2", intent.getStringExtra("appId"));

		PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, intent).setup().get();
		assertEquals("Funny Faces", ((TextView) promo.findViewById(R.id.promo_app_name_id)).getText().toString());
		// Quit finishes only the promo. The start screen closes once it gets the promo's result
		// code and Intent, fed back here with receiveResult.
		promo.findViewById(R.id.promo_button_quit_id).performClick();
		assertTrue(promo.isFinishing());
		assertFalse(first.isFinishing());
		shadowOf(first).receiveResult(intent, shadowOf(promo).getResultCode(), shadowOf(promo).getResultIntent());
		assertTrue(first.isFinishing());
	}

	@Test
	public void backWithoutAValidPromoListOpensDialog103AndItsQuitClosesTheApp() {
		// An empty app list and a cut-off document both count as invalid: back starts no promo and
		// shows a dialog whose first item is Quit.
		for (String list : new String[] { "{\"apps\":[]}", "{\"apps\":[{\"name\"" }) {
			maker.put("/promo/photo.json", list.getBytes());
			FirstActivity first = launch();
			back(first);
			assertNull(shadowOf(first).getNextStartedActivityForResult());
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Quit", dialog.getListView().getAdapter().getItem(0).toString());
			shadowOf(dialog).clickOnItem(0);
			assertTrue(first.isFinishing());
		}
	}

	@Test
	public void anUncaughtExceptionOpensTheReportThatCanBeEmailed() {
		// launch installs its own default handler; the previous one is restored afterwards so that
		// launch's handler does not reach other tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			launch();
			// The handler is called directly with the main thread and a new exception, so nothing
			// is really thrown.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(),
					new IllegalStateException("boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// The report is started from the application, not from an activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ExceptionReportActivity.class.getName(), intent.getComponent().getClassName());

		ExceptionReportActivity report = Robolectric.buildActivity(ExceptionReportActivity.class, intent).setup().get();
		LinearLayout layout = (LinearLayout) ((ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0);
		// The report layout's first child starts a chooser whose EXTRA_INTENT is the email. Its
		// text holds the exception line and a stack trace through this test class.
		layout.getChildAt(0).performClick();
		Intent email = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom") && text.contains("StartScreenTest"));
	}

	@Test
	public void aNewerConfigurationReachesEveryScreenAndOffersTheUpdate() {
		maker.put("/config/funnycams2.json", "{\"version\":2}".getBytes());
		// Both launches must show the offer, so the newer configuration reaches later screens too,
		// not only the first.
		for (int screen = 0; screen < 2; screen++) {
			FirstActivity first = launch();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Update available", shadowOf(dialog).getTitle().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(MARKET, shadowOf(first).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void pageViewsAndEventsReachTheTracker() {
		setVisits(3);
		FirstActivity first = launch();
		// Three stored visits make this launch visit 4, whose like request is tracked as a page.
		// Each click then adds an event right after what was tracked by then.
		List<String> tracked = GoogleAnalyticsTracker.getInstance().getTracked();
		first.findViewById(R.id.getImageButtonId).performClick();
		first.findViewById(R.id.getFromCameraButtonId).performClick();
		List<String> after = GoogleAnalyticsTracker.getInstance().getTracked();
		assertTrue(tracked.toString(), tracked.contains("page dialog_like_app"));
		assertEquals("event clicks/image_from_gallery/clicked/0", after.get(tracked.size()));
		assertEquals("event clicks/image_from_camera/clicked/0", after.get(tracked.size() + 1));
	}

	@Test
	public void leavingClearsTheCacheAndRecentFolders() throws Exception {
		ActivityController<FirstActivity> controller = controller();
		FirstActivity first = controller.get();
		// One file is saved into the resent_dir folder, and one is made by hand in the funnycams2
		// cache folder of external storage.
		File recent = PhotoUtils.saveBitmapToSdCard(first.getString(R.string.resent_dir), "saved",
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), first, Bitmap.CompressFormat.PNG, false);
		File cache = new File(Environment.getExternalStorageDirectory(), "funnycams2/cache/c.png");
		cache.getParentFile().mkdirs();
		// createNewFile is true only when the file did not exist before.
		assertTrue(recent.exists() && cache.createNewFile());
		// Destroying the screen must delete both files.
		controller.pause().stop().destroy();
		assertFalse(recent.exists());
		assertFalse(cache.exists());
	}
}
