/*
 * Runs on the IntentService worker thread. It streams the file at the url into external storage,
 * then asks the system to open it as a package archive. Any failure while connecting or copying is
 * logged and ends the call before the install step.
 */
package com.pelnodor.version.update;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.pelnodor.utils.CDLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 "url" 指向的安装包，下完后打开系统的安装界面
 */
public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		// Every download writes to the same path, so a new one replaces the previous file.
		File apk = new File(Environment.getExternalStorageDirectory(), getPackageName() + ".apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out;
			try {
				out = new FileOutputStream(apk);
			} catch (Exception e) {
				in.close();
				conn.disconnect();
				throw e;
			}
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			CDLog.d("DownloadService", e);
			return;
		}
		// The authority must match a FileProvider the app declares, and the read-permission flag
		// lets the installer open this uri.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", apk);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(install);
	}
}
