package com.pelnodor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.pelnodor.version.update.UpdateChecker;

public class ResUtils {

	/**
	 * Starts cls for a result; a null bundle starts it without extras.
	 */
	public static void skipToActForResult(Activity activity, Class<? extends Activity> cls, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static boolean isNetworkAvailable(Context context) {
		return UpdateChecker.isNetworkAvailable(context);
	}

	/**
	 * Logs the screen density and size the application starts with.
	 */
	public static void checkDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		CDLog.debug("density=" + dm.density + " densityDpi=" + dm.densityDpi + " screen=" + dm.widthPixels + "x"
				+ dm.heightPixels);
	}

}
