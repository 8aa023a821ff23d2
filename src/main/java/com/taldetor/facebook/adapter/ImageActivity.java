/*
 * Passes each ImageDisplayer to runOnUiThread, which runs it at once on the UI thread or queues it
 * there from a worker thread.
 */
package com.taldetor.facebook.adapter;

import android.app.Activity;

/**
 * A screen whose grid adapter downloads pictures: each received picture is shown on the UI thread.
 */
public class ImageActivity extends Activity implements ImageReceivedCallback {

	public void onImageReceived(ImageDisplayer displayer) {
		runOnUiThread(displayer);
	}
}
