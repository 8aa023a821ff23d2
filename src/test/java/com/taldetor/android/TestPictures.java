/*
 * Makes encoded pictures of one colour for tests, to be written to files or served by MakerServer.
 */
package com.taldetor.android;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** The pictures of one colour that the tests hand to the app and its servers. */
public final class TestPictures {

	/** A w x h picture of one colour, compressed in this format. */
	public static byte[] picture(int w, int h, int color, Bitmap.CompressFormat format) {
		// ARGB_8888 keeps alpha, so a transparent colour survives PNG; JPEG has no alpha channel.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}
}
