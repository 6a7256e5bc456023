package com.pelnodor.utils;

import android.util.Log;

/**
 * The app's log. e() always writes; debug() and d() write only while Constants.DEBUG is set.
 */
public class CDLog {

	private static final String TAG = "CDLog";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String msg, Throwable tr) {
		if (Constants.DEBUG) {
			Log.d(TAG, String.valueOf(msg), tr);
		}
	}

}
