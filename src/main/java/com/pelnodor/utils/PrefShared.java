/*
 * Stores, reads and removes string values in one private SharedPreferences file named by
 * Constants.packageName.
 */
package com.pelnodor.utils;

import android.content.Context;

public class PrefShared {

	
	public static void saveString(Context mContext, String key, String data) {
		// commit() writes synchronously on the calling thread.
		mContext.getSharedPreferences(Constants.packageName,Context.MODE_PRIVATE).edit().putString(key, data).commit();
	}

	public static String getString(Context mContext, String key) {
		// Returns null when the key is absent.
		return mContext.getSharedPreferences(Constants.packageName,Context.MODE_PRIVATE).getString(key, null);
	}
	
	public static void removeData(Context mContext, String key) {
		mContext.getSharedPreferences(Constants.packageName,Context.MODE_PRIVATE).edit().remove(key).commit();
	}
}
