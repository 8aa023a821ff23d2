/*
 * Helpers for market links: openMarketPage appends a package name to the app_download_from string
 * and starts an ACTION_VIEW intent on the result. The comment dialog reuses it with the app's own
 * package name.
 */
package com.taldetor.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.taldetor.android.R;
import com.taldetor.android.SinContext;

public class DialogUtils {

	/** Opens the page of the app with this package where apps are downloaded from. */
	public static void openMarketPage(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_download_from) + packageName)));
	}

	/**
	 * Asks the user to comment on the app; yes opens the app's market page. Shown through the
	 * activity's handler.
	 */
	public static void showCommentThisAppDialog(final Activity activity, Handler handler) {
		// Posting to the handler lets callers on any thread ask for the dialog; the Builder then
		// runs on the handler's thread.
		handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(R.string.app_name)
						.setMessage(R.string.menu_comment)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SinContext.trackEvent("clicks", "comment_app", "clicked");
								openMarketPage(activity, activity.getPackageName());
							}
						})
						.setNegativeButton(R.string.btn_close, null)
						.show();
			}
		});
	}
}
