package com.alterex.eagle.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.pelnodor.utils.CDLog;

public class PermissionUtils {

	private static final int REQUEST_PERMISSIONS = 10001;

	private static Activity mActivity;

	/**
	 * The activity that startAppSettings starts the settings page from.
	 */
	public static void setmActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * True when every permission is granted. When one is missing and request is set, the missing
	 * ones are asked for; name says what they are for in the log.
	 */
	public static boolean isGrantedAllPermission(Activity activity, String[] permissions, String name,
			boolean request) {
		boolean granted = true;
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (!granted) {
			CDLog.debug("PermissionUtils", "not granted: " + name);
			if (request) {
				activity.requestPermissions(permissions, REQUEST_PERMISSIONS);
			}
		}
		return granted;
	}

	/**
	 * Opens the system page of this app, where the user can grant what was refused.
	 */
	public static void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
		mActivity.startActivity(intent);
	}

}
