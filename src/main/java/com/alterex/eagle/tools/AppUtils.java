/*
 * Decides foreground state by scanning the running processes for one named exactly like the
 * package and marked IMPORTANCE_FOREGROUND. A null process list counts as background.
 */
package com.alterex.eagle.tools;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtils {

	/**
	 * True while one of the app's activities is in the foreground.
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// The comparison is exact, so a process named with a suffix after the package name
			// does not match.
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

}
