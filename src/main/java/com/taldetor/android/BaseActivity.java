/*
 * Common base for the app's screens. onCreate makes sure the app-wide SinContext exists and gives
 * subclasses a self reference and a Handler. onSinConfigurationChange prompts for an update when a
 * loaded configuration is newer than the built-in one. onCreateDialog builds the exit dialog for
 * DIALOG_EXIT.
 */
package com.taldetor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.taldetor.android.util.DialogUtils;

import org.json.JSONObject;

/**
 * Base of the app's screens: creates the app's SinContext, applies its configuration and builds the
 * exit dialog (id 103).
 */
public class BaseActivity extends Activity {

	public static final int DIALOG_EXIT = 103;

	protected BaseActivity self;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
	 */
	protected Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		handler = new Handler();
		// On first use this creates the SinContext, which starts analytics and the configuration
		// download; later calls from the same application reuse it.
		SinContext.getContext(this);
	}

	/**
	 * A configuration whose "version" is newer than R.string.configVersion offers the update from the
	 * app's market page.
	 */
	public void onSinConfigurationChange(JSONObject jsonConfig) {
		L.d("configuration: " + jsonConfig);
		// R.string.configVersion must hold an integer, or parseInt throws. A configuration without
		// "version" counts as 0 and never prompts. For example, with configVersion 3 a version of
		// 4 shows the dialog and a version of 3 does not. A finishing activity gets no dialog.
		if (jsonConfig.optInt("version", 0) <= Integer.parseInt(getString(R.string.configVersion)) || isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.title_update_available)
				.setMessage(R.string.lbl_update_available)
				.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DialogUtils.openMarketPage(BaseActivity.this, getPackageName());
					}
				})
				.setNegativeButton(R.string.btn_close, null)
				.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_EXIT) {
			// Any other id is left to the platform's default handling.
			return super.onCreateDialog(id);
		}
		// R.array.dialog_exit: the first item quits, the other one stays.
		return new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setItems(R.array.dialog_exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							finish();
						}
					}
				})
				.create();
	}
}
