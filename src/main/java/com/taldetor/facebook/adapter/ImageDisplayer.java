/*
 * Carries a view and its downloaded picture from the worker thread, through ImageReceivedCallback,
 * to the UI thread, where run sets the picture; both are fixed at construction.
 */
package com.taldetor.facebook.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a downloaded picture into its view when run on the UI thread. A picture that could not be decoded
 * (null) leaves the view as it was.
 */
public class ImageDisplayer implements Runnable {

	private ImageView imageView;
	private Bitmap bitmap;

	public ImageDisplayer(ImageView imageView, Bitmap bitmap) {
		this.imageView = imageView;
		this.bitmap = bitmap;
	}

	public void run() {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
