/*
 * Runs the app once under Robolectric and reports what its start screen shows. A MakerServer
 * serves one configuration and one promo list. maker.url names the server before FirstActivity is
 * built, because the screen starts loading both as it is set up. The loop then pumps the main
 * looper until both have arrived or its rounds run out. After that, the decor view is drawn into a
 * PNG and its visible texts are printed.
 */
package com.taldetor.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldetor.android.photo.funnycams.FirstActivity;
import com.taldetor.android.promo.PromoManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.MakerServer;

/**
 * The README's start command (mvn -q test -Dtest=StartApp), not a test: starts the maker's stand-in
 * server with a small configuration and promo list, points maker.url at it, launches the start screen,
 * saves its picture to target/start-screen.png and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		MakerServer maker = new MakerServer();
		maker.put("/config/funnycams2.json", "{\"version\":1}".getBytes());
		maker.put("/promo/photo.json", "{\"apps\":[{\"name\":\"Funny Faces\",\"description\":\"Faces on your photos\",\"package\":\"com.example.faces\"}]}".getBytes());
		System.setProperty("maker.url", maker.url());
		System.out.println("Maker's stand-in server: " + maker.url());

		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// At most 100 rounds of a 50 ms sleep, about 5 s. Sleeping gives worker threads time, and
		// idle runs what they posted to the main thread. When time runs out the run goes on and
		// reports whatever arrived.
		for (int i = 0; i < 100 && (SinContext.getContext().getJsonConfig() == null || !PromoManager.getContext().isJSONValid()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View screen = first.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 is ignored.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("Start screen (" + screen.getWidth() + "x" + screen.getHeight() + ") saved to " + file.getAbsolutePath());
		System.out.println("App: " + first.getString(R.string.app_name) + ", visit " + first.getVisitsCount());
		printTexts(screen, "  ");
		System.out.println("Configuration from the maker's server: " + SinContext.getContext().getJsonConfig());
		System.out.println("Promo list valid (back key opens the promo): " + PromoManager.getContext().isJSONValid());
		maker.stop();
	}

	/**
	 * Walks the view tree depth first, skipping invisible or gone views together with all their
	 * children. It prints every TextView, buttons included, and the indent stays the same at every
	 * depth.
	 */
	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + ": \"" + ((TextView) view).getText() + "\"");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
