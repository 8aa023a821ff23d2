/*
 * A short toast helper, and a memory line that takes the heap's total minus its free memory as
 * used and shows it in whole KB against the VM's maximum.
 */
package com.taldetor.android.util;

import android.content.Context;
import android.widget.Toast;

import com.taldetor.android.L;

public class Utils {

	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Logs the memory use of the VM. */
	public static void dumpMemory() {
		Runtime runtime = Runtime.getRuntime();
		L.d("memory used " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB of " + runtime.maxMemory() / 1024 + " KB");
	}
}
