package com.alterex.eagle.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alterex.eagle.base.BaseApplication;

/**
 * The version of the installed app, as the manifest gives it.
 */
public class PackageUtils {

	private static PackageInfo getPackageInfo() {
		Context context = BaseApplication.getApplication();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * For example "1.2.0".
	 */
	public static String getVersionName() {
		return getPackageInfo().versionName;
	}

	public static int getVersionCode() {
		return getPackageInfo().versionCode;
	}

}
