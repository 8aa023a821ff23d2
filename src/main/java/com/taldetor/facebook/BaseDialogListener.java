/*
 * Gives Facebook dialog listeners default error and cancel handlers that pass a message to L.d and
 * do nothing more. A subclass writes only onComplete and gets no other signal when the dialog
 * fails.
 */
package com.taldetor.facebook;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.taldetor.android.L;

/**
 * A dialog listener that only logs failures and cancels; subclasses handle onComplete.
 */
public abstract class BaseDialogListener implements DialogListener {

	public static final String TAG = "BaseDialogListener - ";

	public void onFacebookError(FacebookError e) {
		L.d(TAG, "Facebook error: " + e.getMessage());
	}

	public void onError(DialogError e) {
		L.d(TAG, "Dialog error: " + e.getMessage());
	}

	public void onCancel() {
		L.d(TAG, "Dialog cancelled");
	}
}
