/*
 * Lets a worker thread pass an ImageDisplayer on; ImageActivity runs it on the UI thread.
 */
package com.taldetor.facebook.adapter;

/**
 * Receives a downloaded picture from an adapter's worker thread.
 */
public interface ImageReceivedCallback {
	public void onImageReceived(ImageDisplayer displayer);
}
