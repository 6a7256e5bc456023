/*
 * Holds app-wide settings: the shared-preferences name and external-storage paths under a folder
 * named after packageName.
 */
package com.pelnodor.utils;

import android.os.Environment;

public class Constants {

	public static String packageName = "com.alterex.eagle";

	/**
	 * These paths are fixed at class load, so changing packageName later does not move them.
	 */
	public static final String BASE_SDCARD_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/" + packageName;

	public static final String BASE_DATA_CACHE_DIR = BASE_SDCARD_DIR
			+ "/cache/data";

	public static final String BASE_IMAGE_CACHE_DIR = BASE_SDCARD_DIR
			+ "/cache/image";

	public static final String BASE_LOG_DIR = BASE_SDCARD_DIR + "/log";

	public static boolean DEBUG = false;

}
