/*
 * Logs a throwable at error level under one fixed tag.
 */
package com.alterex.eagle.tools;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "LogUtils";

	public static void e(Throwable tr) {
		Log.e(TAG, String.valueOf(tr), tr);
	}

}
