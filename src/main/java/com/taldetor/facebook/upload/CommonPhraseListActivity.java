/*
 * Shows the fixed PHRASES in a list and returns the tapped one. showTexts holds the list wiring
 * and the result contract (RESULT_OK with a "text" extra, then finish). DateAndTimeListActivity
 * and LocationListActivity reuse it, each with its own layout's list id and texts.
 */
package com.taldetor.facebook.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taldetor.android.L;
import com.taldetor.facebook.R;

/**
 * Lists common phrases for a photo caption. The one picked is returned with RESULT_OK in the
 * "text" extra (UploadToFacebookActivity appends it to the caption).
 */
public class CommonPhraseListActivity extends Activity {

	public static final String TAG = "CommonPhraseListActivity - ";

	/**
	 * Shown in this order; a click's position indexes this array, so position 2 returns "Me and my
	 * friends".
	 */
	private static final String[] PHRASES = {
		"Look at this!",
		"Having fun!",
		"Me and my friends",
		"Best day ever",
		"Greetings to everybody",
		"Miss you all"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fb_select_common_phrase);
		showTexts(this, R.id.phrasesListId, PHRASES);
	}

	/**
	 * Fills the list view listId of activity with texts; a click returns the clicked text in the
	 * "text" extra and finishes the activity.
	 */
	static void showTexts(final Activity activity, int listId, final String[] texts) {
		// listId must name a ListView in the activity's current content view.
		ListView list = (ListView) activity.findViewById(listId);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, texts));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				L.d(TAG, "picked text: " + texts[position]);
				Intent intent = new Intent();
				intent.putExtra("text", texts[position]);
				// The result is set before finish so that it reaches the caller's
				// onActivityResult.
				activity.setResult(RESULT_OK, intent);
				activity.finish();
			}
		});
	}
}
