/*
 * Thin wrapper over Android's Log.d that supplies the "taldetor" tag when no tag is given.
 */
package com.taldetor.android;

import android.util.Log;

/**
 * Debug logging of the app and its libraries.
 */
public class L {

	public static final String LOGTAG = "taldetor";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String msg) {
		Log.d(LOGTAG, msg);
	}
}
