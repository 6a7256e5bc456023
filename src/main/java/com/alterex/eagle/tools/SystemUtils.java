/*
 * Returns the API level of the Android system running the app.
 */
package com.alterex.eagle.tools;

import android.os.Build;

public class SystemUtils {

	public static int getOSVersionSDKINT() {
		return Build.VERSION.SDK_INT;
	}

}
