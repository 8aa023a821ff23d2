/*
 * Drives the frame jobs through real activities under Robolectric. FirstActivity picks a photo
 * from the gallery or camera, SelectFrameActivity shows the frame grid, and FrameActivity edits
 * and saves. Each step builds the next activity from the Intent the previous one started.
 * started() waits for that Intent by pumping the main looper, so work finished off the main thread
 * is seen. State passes between steps through PhotoContext and Frame's static fields, and save()
 * reads every saved picture back from PhotoContext's recent image path.
 */
package com.taldetor.android.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.taldetor.android.PhotoContext;
import com.taldetor.android.R;
import com.taldetor.android.TestPictures;
import com.taldetor.android.photo.frame.Frame;
import com.taldetor.android.photo.funnycams.FirstActivity;
import com.taldetor.android.photo.view.FrameView;

import java.io.File;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.MakerServer;

/** The frame jobs, from the start screen through the frame chooser to the editor's saved picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {

	/**
	 * Photo colour that assertColor looks for in saved pixels, within 2 per channel.
	 */
	private static final int PHOTO = Color.rgb(200, 120, 40);
	private MakerServer maker;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		maker = new MakerServer();
		// Every test gets a fresh MakerServer with nothing put on it, and maker.url names it
		// before any activity is built.
		System.setProperty("maker.url", maker.url());
		// AsyncTask work goes to a paused executor that this test never runs, so it stays queued.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@After
	public void tearDown() {
		maker.stop();
	}

	@Test
	public void galleryPhotoGoesToTheFrameChooser() throws Exception {
		File photo = photo("gallery.png", Bitmap.CompressFormat.PNG);
		chooser(photo);
		assertEquals(photo.getPath(), PhotoContext.getContext().getOriginalImagePath());
	}

	@Test
	public void cameraPhotoIsTakenAfterTheFrameAndOpensTheEditor() throws Exception {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		first.findViewById(R.id.getFromCameraButtonId).performClick();
		// The camera button opens the frame chooser first; the camera is started only once a frame
		// is chosen.
		SelectFrameActivity select = Robolectric.buildActivity(SelectFrameActivity.class, started(first, SelectFrameActivity.class)).setup().get();
		chooseFrame(select, 0);
		IntentForResult camera = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File taken = photo("camera.jpg", Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(taken.getPath());
		// The EXIF orientation is written into the file, so the 90 checked below can come only
		// from reading it.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();

		// The camera's result carries the file Uri as data, as a gallery pick does in chooser().
		shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(taken)));
		assertEquals(90, PhotoContext.getContext().getImageOrientation());
		FrameActivity editor = editor(select);
		assertFalse(editor.isFinishing());
		// the portrait frame turns the camera photo a further 90 degrees
		assertEquals(180, FrameView.imageDegree);
	}

	@Test
	public void builtInAndDownloadedFramesOpenTheEditor() throws Exception {
		SelectFrameActivity select = chooser(photo("p.png", Bitmap.CompressFormat.PNG));
		// One grid cell per entry of Frame.frame_icons; positions 11 and 13, used below, fall in
		// that range.
		assertEquals(Frame.frame_icons.length, ((GridView) select.findViewById(R.id.frameGrid)).getAdapter().getCount());
		chooseFrame(select, 11);
		Intent builtIn = started(select, FrameActivity.class);
		// getIntExtra's default here is 0, so 11 here, and -1 and 1 below, prove the extras were
		// set.
		assertEquals(11, builtIn.getIntExtra("frameId", 0));
		assertFalse(Robolectric.buildActivity(FrameActivity.class, builtIn).setup().get().isFinishing());

		// a clear frame smaller than the screen, so that the screen shows it enlarged
		maker.put("/frames/down_image_2.png", TestPictures.picture(96, 129, Color.TRANSPARENT, Bitmap.CompressFormat.PNG));
		// Position 13 makes the chooser fetch the picture just put on MakerServer. started() waits
		// for the editor's Intent, and by then Frame.downloadedBitmap must hold the picture.
		chooseFrame(select, 13);
		Intent downloaded = started(select, FrameActivity.class);
		assertEquals(-1, downloaded.getIntExtra("frameId", 0));
		assertEquals(1, downloaded.getIntExtra("downFrameId", 0));
		assertNotNull(Frame.downloadedBitmap);
		ActivityController<FrameActivity> editor = Robolectric.buildActivity(FrameActivity.class, downloaded).setup();
		assertFalse(editor.get().isFinishing());
		((SeekBar) editor.get().findViewById(R.id.seekZoomId)).setProgress(20);
		Bitmap saved = save(editor.get());
		assertEquals(129, saved.getWidth());
		// the photo, zoomed out to 0.4, stays in the middle of the frame at 0.4 of its size
		assertColor(PHOTO, saved.getPixel(64, 48));
		// 0.4 of 129 is about 52 pixels, so the photo spans about x 39 to 90 around the centre at
		// 64. x 34 lies outside it, where only the clear frame is.
		assertEquals(0, Color.alpha(saved.getPixel(64 - 30, 48)));
		// Destroying the editor must release the static Frame.downloadedBitmap, so no picture is
		// kept for the next editor.
		editor.pause().stop().destroy();
		assertNull(Frame.downloadedBitmap);
	}

	@Test
	public void failedDownloadTellsTheUserAndStays() throws Exception {
		SelectFrameActivity select = chooser(photo("p.png", Bitmap.CompressFormat.PNG));
		// Nothing was put on MakerServer in this test, so the download for position 20 fails.
		chooseFrame(select, 20);
		// Up to 200 rounds of idle, about 5 s at 25 ms each, until a toast appears.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			idle();
		}
		assertEquals(select.getString(R.string.msg_error_downloading), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());
		assertFalse(select.isFinishing());
	}

	@Test
	public void editsChangeTheSavedPictureAndOriginalBringsThePhotoBack() throws Exception {
		// Each check saves and decodes the whole picture, then compares it with the unedited save
		// plain, or compares its pixel at (322, 240) with the photo colour.
		FrameActivity editor = editor(chooser(photo("p.png", Bitmap.CompressFormat.PNG)), 7);
		Bitmap plain = save(editor);
		assertColor(PHOTO, plain.getPixel(322, 240));

		// reduButtonId changes the picture, and undoButtonId brings it back exactly, pixel for
		// pixel.
		editor.findViewById(R.id.reduButtonId).performClick();
		assertFalse(save(editor).sameAs(plain));
		editor.findViewById(R.id.undoButtonId).performClick();
		assertTrue(save(editor).sameAs(plain));

		View frameView = ((ViewGroup) editor.findViewById(R.id.framePanelId)).getChildAt(0);
		// In preview mode a drag must leave the saved picture unchanged. The back key leaves
		// preview without closing the editor, and the same drag then moves the photo.
		editor.findViewById(R.id.button_preview_id).performClick();
		drag(frameView);
		assertTrue(save(editor).sameAs(plain));
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		drag(frameView);
		Bitmap dragged = save(editor);
		assertFalse(dragged.sameAs(plain));

		((SeekBar) editor.findViewById(R.id.seekZoomId)).setProgress(20);
		assertFalse(save(editor).sameAs(dragged));

		effect(editor, 4); // invert
		// Effects apply to the photo: invert changes the centre pixel, and sepia applied on top
		// changes it again.
		int inverted = save(editor).getPixel(322, 240);
		assertFalse(inverted == PHOTO);
		effect(editor, 7); // sepia
		assertFalse(inverted == save(editor).getPixel(322, 240));
		// button_undo_id takes back only the last effect, returning the inverted pixel.
		editor.findViewById(R.id.button_undo_id).performClick();
		assertColor(inverted, save(editor).getPixel(322, 240));
		effect(editor, 7);
		effect(editor, 8); // original
		// Original discards every effect applied so far, not only the last, giving back the
		// photo's colour.
		assertColor(PHOTO, save(editor).getPixel(322, 240));
	}

	@Test
	public void savedPictureHasTheFramesSizeAndTheUserIsToldWhere() throws Exception {
		SelectFrameActivity select = chooser(photo("p.png", Bitmap.CompressFormat.PNG));
		// Frame 0 saves at the portrait constants and frame 7, below, at the landscape ones,
		// whatever the 129x96 photo's size.
		Bitmap saved = save(editor(select, 0));
		assertEquals(Frame.PORTRAIT_IMAGE_WIDTH, saved.getWidth());
		assertEquals(Frame.PORTRAIT_IMAGE_HEIGHT, saved.getHeight());
		// the frame's border stands over the photo, which shows inside it
		assertColor(Color.rgb(0xd8, 0x41, 0x41), saved.getPixel(10, 322));
		assertColor(PHOTO, saved.getPixel(240, 322));
		// The saved file lies under the resent_dir folder, and the toast ends with its full path.
		String path = PhotoContext.getContext().getRecentImagePath();
		assertTrue(path, path.contains(app.getString(R.string.resent_dir)));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(path));
		Bitmap landscape = save(editor(select, 7));
		assertEquals(Frame.LANDSCAPE_IMAGE_WIDTH, landscape.getWidth());
		assertEquals(Frame.LANDSCAPE_IMAGE_HEIGHT, landscape.getHeight());
	}

	/** The start screen's gallery button, the picked photo's result, and the frame chooser it opens. */
	private SelectFrameActivity chooser(File photo) throws Exception {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		first.findViewById(R.id.getImageButtonId).performClick();
		// The gallery button starts a chooser Intent. receiveResult hands the file Uri back to
		// FirstActivity as if it had been picked, and FirstActivity then starts
		// SelectFrameActivity.
		Intent pick = shadowOf(first).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		shadowOf(first).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		return Robolectric.buildActivity(SelectFrameActivity.class, started(first, SelectFrameActivity.class)).setup().get();
	}

	private FrameActivity editor(SelectFrameActivity select, int frame) throws Exception {
		chooseFrame(select, frame);
		return editor(select);
	}

	/**
	 * Builds the editor from the next Intent the chooser starts, so a frame must have been clicked
	 * first.
	 */
	private FrameActivity editor(SelectFrameActivity select) throws Exception {
		return Robolectric.buildActivity(FrameActivity.class, started(select, FrameActivity.class)).setup().get();
	}

	/**
	 * Passes no view and the position as id, so the chooser's click handling must work from the
	 * position alone.
	 */
	private static void chooseFrame(SelectFrameActivity select, int position) {
		((GridView) select.findViewById(R.id.frameGrid)).performItemClick(null, position, position);
	}

	/**
	 * Clicks the effect by its index in the latest AlertDialog, which must be the effects list
	 * just opened.
	 */
	private static void effect(FrameActivity editor, int which) {
		editor.findViewById(R.id.button_effects_id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/**
	 * Presses at (100, 100) and moves to (130, 110), 30 right and 10 down, with no ACTION_UP.
	 */
	private static void drag(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 110, 0));
	}

	/**
	 * The file is decoded right after the click without pumping the looper, so saving must finish
	 * inside the click.
	 */
	private static Bitmap save(FrameActivity editor) {
		editor.findViewById(R.id.button_save_id).performClick();
		return BitmapFactory.decodeFile(PhotoContext.getContext().getRecentImagePath());
	}

	/** The activity that a (possibly background) thread of this one started next. */
	private static Intent started(Activity activity, Class<?> expected) throws Exception {
		// Up to 200 rounds of idle, about 5 s. getNextStartedActivity consumes each Intent, so the
		// first one found must be of the expected class or the assertion fails.
		for (int i = 0; i < 200; i++) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				assertEquals(expected.getName(), intent.getComponent().getClassName());
				return intent;
			}
			idle();
		}
		throw new AssertionError("nothing started");
	}

	/**
	 * Runs what is queued on the main thread, then sleeps so other threads can post more.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(25);
	}

	/**
	 * Alpha is ignored; each of red, green and blue may differ by 2 for compression and blending.
	 */
	private static void assertColor(int expected, int actual) {
		assertEquals(Color.red(expected), Color.red(actual), 2);
		assertEquals(Color.green(expected), Color.green(actual), 2);
		assertEquals(Color.blue(expected), Color.blue(actual), 2);
	}

	private File photo(String name, Bitmap.CompressFormat format) throws Exception {
		File file = new File(app.getCacheDir(), name);
		write(file, format);
		return file;
	}

	/** A 129x96 photo of one colour (the proportions of the frame editor's 645x480). */
	private static void write(File file, Bitmap.CompressFormat format) throws Exception {
		// The cache folder may not exist yet in a fresh application.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), TestPictures.picture(129, 96, PHOTO, format));
	}
}
