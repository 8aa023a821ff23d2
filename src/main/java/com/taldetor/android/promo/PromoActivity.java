/*
 * Shows the first app of the PromoManager's fetched list and records the page view under the
 * caller's "appId" extra. Install records an event and opens the market page while this screen
 * stays open. Quit finishes with RESULT_OK.
 */
package com.taldetor.android.promo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldetor.android.R;
import com.taldetor.android.SinContext;
import com.taldetor.android.util.DialogUtils;

import org.json.JSONObject;

/**
 * Shown on leaving the start screen: one of the maker's apps from the promo list. Quit answers
 * RESULT_OK (the start screen closes); back returns to the start screen.
 */
public class PromoActivity extends Activity implements View.OnClickListener {

	private JSONObject app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.si_common_promo_dialog);
		// The app comes from the shared PromoManager, and getPromoApp() answers null until
		// isJSONValid() holds, so the caller should open this screen only once the list has
		// arrived.
		app = PromoManager.getContext().getPromoApp();
		SinContext.trackPageView("promo_" + getIntent().getStringExtra("appId"));
		((TextView) findViewById(R.id.promo_app_name_id)).setText(app.optString("name"));
		((TextView) findViewById(R.id.promo_app_desc_id)).setText(app.optString("description"));
		findViewById(R.id.promo_button_install_id).setOnClickListener(this);
		findViewById(R.id.promo_button_quit_id).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Install does not finish, so backing out of the market page returns to this dialog.
		if (v.getId() == R.id.promo_button_install_id) {
			SinContext.trackEvent("promo", "install", app.optString("package"));
			DialogUtils.openMarketPage(this, app.optString("package"));
		} else if (v.getId() == R.id.promo_button_quit_id) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
