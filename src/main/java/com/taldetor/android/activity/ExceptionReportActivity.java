/*
 * Crash screen built in code rather than from a layout. It takes the trace that ExceptionHandler
 * put in its intent and shows it in a scrollable text below a single button. The button passes the
 * same trace to a send chooser and closes the screen.
 */
package com.taldetor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvonor.rat.ExceptionHandler;
import com.taldetor.android.R;

/**
 * Opened by the uncaught exception handler: shows the stack trace and sends it by email.
 */
public class ExceptionReportActivity extends Activity {

	private String trace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the screen is started without the EXTRA_STACK_TRACE extra.
		trace = getIntent().getStringExtra(ExceptionHandler.EXTRA_STACK_TRACE);
		setTitle(getString(R.string.app_name));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button send = new Button(this);
		send.setText("Send report");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendReport();
			}
		});
		layout.addView(send);
		TextView text = new TextView(this);
		text.setText(trace);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		layout.addView(scroll);
		setContentView(layout);
	}

	private void sendReport() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that send email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " error report");
		intent.putExtra(Intent.EXTRA_TEXT, trace);
		startActivity(Intent.createChooser(intent, "Send report"));
		// Finishing right after starting the chooser means the report screen does not come back
		// once the mail app closes.
		finish();
	}
}
