/*
 * Decides whether the installed app is older than a version name supplied by the caller and, if
 * so, offers the update either as a dialog fragment or as a status-bar notification. Both public
 * entry points run isNeedUpdate first and only then build the prompt. The dialog receives the
 * message and APK URL as fragment arguments. The notification instead wraps the URL in a
 * PendingIntent that starts DownloadService when tapped. isNetworkAvailable is a separate helper
 * that reports whether an active connection exists.
 */
package com.pelnodor.version.update;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelnodor.R;
import com.pelnodor.utils.CDLog;

@TargetApi(4)
public class UpdateChecker {
	private static final String TAG = "UpdateChecker";

	private static final String NOTICE_TYPE_KEY = "type";
	private static final int NOTICE_DIALOG = 1;
	private static final int NOTICE_NOTIFICATION = 2;

	/**
	 * Returns true whenever isNeedUpdate does, after asking the fragment manager to show the
	 * dialog.
	 */
	public static boolean checkForDialog(FragmentActivity mContext,String content,String apkUrl,String mVersionName){
		if (isNeedUpdate(mContext, mVersionName)) {
			UpdateChecker updateChecker=new UpdateChecker();
			Bundle bundle =new Bundle();
			bundle.putInt(NOTICE_TYPE_KEY, NOTICE_DIALOG);
			updateChecker.showDialog(mContext,content,apkUrl);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Makes the same decision as checkForDialog but posts a notification and reports nothing back.
	 */
	public static void checkForNotification(FragmentActivity mContext, String content, String apkUrl, String mVersionName) {
		if (isNeedUpdate(mContext,mVersionName)) {
            UpdateChecker updateChecker=new UpdateChecker();
            Bundle bundle =new Bundle();
			bundle.putInt(NOTICE_TYPE_KEY, NOTICE_NOTIFICATION);
            updateChecker.showNotification(mContext,content,apkUrl);
		}
	}

	/**
	 * Compares the dot-separated parts as numbers, left to right, over the server's parts.
	 * Installed "1.2.3" against server "1.10": at the second part 10 > 2, so it returns true.
	 * Equal versions return false. A null name or a non-numeric part ends in the catch and
	 * returns false. A server part with no installed counterpart is compared against 0.
	 */
	public static boolean isNeedUpdate(Context mContext,String mVersionName) {
		boolean mReturnFlag = false;
		try {
			// Throws NameNotFoundException if the package is unknown, and the catch turns that
			// into false.
			String curretnVersionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			Log.e(TAG, "curretnVersionName="+curretnVersionName+",server mVersionName="+mVersionName);
			// split takes a regex, so the dot must be escaped; an unescaped '.' matches every
			// character and yields an empty array.
			String[] strs = curretnVersionName.split("\\.");
			String[] mstrs = mVersionName.split("\\.");
			int j = mstrs.length;
            Log.e(TAG, "strs = "+curretnVersionName+",server mVersionName="+mVersionName);
			// The loop runs only over the server parts, so extra installed parts are ignored:
			// installed 1.2.1 against server 1.2 finishes the loop and returns false.
			for (int i = 0; i < j; i++) {
                int installedPart = i < strs.length ? Integer.parseInt(strs[i]) : 0;
                if(Integer.parseInt(mstrs[i]) > installedPart){
                    return true;
                }
                // a lower component on the server side means the installed version is newer
                if(Integer.parseInt(mstrs[i]) < installedPart){
                    return false;
                }
			}
		} catch (Exception ignored) {
			Log.d(TAG, "ignored", ignored);
		}
		// Reached when all server parts match or after any exception; mReturnFlag is never
		// changed, so this returns false.
		return mReturnFlag;
	}

	private void showDialog(FragmentActivity mContext,String content,String apkUrl) {
		Dialog d = new Dialog();
		Bundle args = new Bundle();
		// Keys under which the message and APK URL travel as fragment arguments.
		args.putString("updateMessage", content);
		args.putString("url", apkUrl);
		CDLog.debug("apkUrl="+apkUrl);
		d.setArguments(args);
		try {
			// A failure here is only printed, and checkForDialog still returns true.
			d.show(mContext.getSupportFragmentManager(), null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void showNotification(FragmentActivity mContext,String content,String apkUrl) {
		Intent myIntent = new Intent(mContext, DownloadService.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.putExtra("url",apkUrl);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so the latest URL wins.
		PendingIntent pendingIntent = PendingIntent.getService(mContext, 0,myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Uses the application's own icon as the small icon.
		int icon = mContext.getApplicationInfo().icon;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext).setTicker(mContext.getString(R.string.newUpdateAvailable))
				.setContentTitle(mContext.getString(R.string.newUpdateAvailable))
				.setContentText(content).setSmallIcon(icon)
				.setContentIntent(pendingIntent);
		Notification noti = builder.build();
		// Auto-cancel removes the notification once it is tapped.
		noti.flags = Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 means each new update notification replaces the previous one.
		notificationManager.notify(0, noti);
	}
	
	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the service and the active network may be null, and either case counts as offline.
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				return ni.isConnected();
			}
		}
		return false;

	}
}
