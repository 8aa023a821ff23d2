/*
 * Turns any uncaught exception into a report. The stack trace is printed into a string and sent,
 * as the EXTRA_STACK_TRACE extra, to the given activity class, and the process is then killed.
 * Crashes that happen before register is called are not caught.
 */
package com.galvonor.rat;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught exception: opens the report screen with its stack trace, then ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	public static final String EXTRA_STACK_TRACE = "stackTrace";

	private final Context context;
	private final Class<?> reportActivity;

	private ExceptionHandler(Context context, Class<?> reportActivity) {
		this.context = context;
		this.reportActivity = reportActivity;
	}

	public static void register(Context context, Class<?> reportActivity) {
		// The application context is kept instead of the caller's, so the handler does not depend
		// on the activity it was registered from.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context.getApplicationContext(), reportActivity));
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Intent intent = new Intent(context, reportActivity);
		intent.putExtra(EXTRA_STACK_TRACE, trace.toString());
		// NEW_TASK is required to start an activity from a non-activity context such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// The process ends right after the start request, so the crashed state is never resumed.
		Process.killProcess(Process.myPid());
	}
}
