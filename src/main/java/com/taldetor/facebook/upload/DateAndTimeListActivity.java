/*
 * Formats one Date, taken at creation, in four default-locale forms and lets
 * CommonPhraseListActivity.showTexts return the one tapped.
 */
package com.taldetor.facebook.upload;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.taldetor.facebook.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Lists today's date and the time now in a few forms. The one picked is returned with RESULT_OK in
 * the "text" extra.
 */
public class DateAndTimeListActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fb_select_date_text);

		// One instant for all four texts, so the date and the time cannot disagree across
		// midnight.
		Date now = new Date();
		// Full date, long date, medium date with short time, and short time alone.
		String[] texts = {
			DateFormat.getDateInstance(DateFormat.FULL).format(now),
			DateFormat.getDateInstance(DateFormat.LONG).format(now),
			DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(now),
			DateFormat.getTimeInstance(DateFormat.SHORT).format(now)
		};
		CommonPhraseListActivity.showTexts(this, R.id.dateListId, texts);
	}
}
