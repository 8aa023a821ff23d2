/*
 * Looks up string resources by name at run time through Resources.getIdentifier in the app's own
 * package.
 */
package com.taldetor.android.util;

import android.content.Context;

public class ResManager {

	/** The id of the app's string resource of that name, 0 when there is none. */
	public static int getResStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
