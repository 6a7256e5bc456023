/*
 * Keeps a downloadable UI resource package (splash, guide and home images plus an eagle.properties
 * file holding page colors and the package version) under the app's file directory.
 * initRemoteConfig reads the stored version, removes the package when UIHelper.isNeedUpdateRes
 * finds nothing newer than the built-in version, then asks the server for the latest version. When
 * needUpdate agrees, a worker thread downloads the zip, unpacks it through a temp directory, swaps
 * it in and records the new version, reporting each stage to the registered listener. InitRes,
 * loadHome and loadGuide decode the unpacked images into static maps keyed by name; the getters
 * read these maps and the recycle methods release them.
 */
package com.alterex.eagle.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.base.BaseApplication;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to remote UI config
 */
public class RemoteConfigHelper {

	/**
	 * Created lazily by getInstance; the bitmap maps and mLocalVersion are static, while the color
	 * fields live on this single instance.
	 */
	private static RemoteConfigHelper mInstance = null;

	private static final String RESOURCE_UNZIP_FILE_NAME = "resourcezip";

	/**
	 * The package is saved as resourcezip.zip under RESOURCE_PATH and unpacked into the sibling
	 * directory resourcezip, which every RESOURCE_* path below points into.
	 */
	private static final String RESOURCE_ZIP_FILE_NAME = RESOURCE_UNZIP_FILE_NAME
			+ ".zip";

	/**
	 * 主题;字包配置文件存放地址的根目录
	 */
	private static final String RESOURCE_PATH = FileUtils
			.getFileDir(BaseApplication.getApplication()) + File.separator
			+ "resource" + File.separator;

	/**
	 * 资源版本号配置文件
	 */
	private static final String RESOURCE_VERSION_PATH = RESOURCE_PATH
			+ RESOURCE_UNZIP_FILE_NAME + File.separator + "eagle.properties";

	/**
	 * 启动页
	 */
	public static final String RESOURCE_SPLASH = RESOURCE_PATH
			+ RESOURCE_UNZIP_FILE_NAME + File.separator + "splash";

	/**
	 *引导页
	 */
	private static final String RESOURCE_GUIDE = RESOURCE_PATH
			+ RESOURCE_UNZIP_FILE_NAME + File.separator + "guide";

	/**
	 * 首页
	 */
	public static final String RESOURCE_HOME = RESOURCE_PATH
			+ RESOURCE_UNZIP_FILE_NAME + File.separator + "home";

	/**
	 * 相关配色
	 */
	public static final String RESOURCE_PROPERTIES = RESOURCE_PATH
			+ RESOURCE_UNZIP_FILE_NAME + File.separator + "eagle.properties";

	/**
	 * Chunk size for copying the download stream to the zip file; a single read can return fewer
	 * bytes than this.
	 */
	private static final int BUFFER_SIZE = 1024 * 10; // 10k buffer

	private DownUnzipProgressListener listener;

	/**
	 * Event codes passed as the first argument of the listener callbacks, so one handler can
	 * switch on them.
	 */
	public static final int DOWN_START = 1;
	public static final int DOWN_PROGRESS = 2;
	public static final int DOWN_FINISH = 3;
	public static final int DOWN_FAIL = 4;
	public static final int UNZIP_START = 5;
	public static final int UNZIP_FINISH = 6;
	public static final int UNZIP_FAIL = 7;
	public static final int CHECK_VERSION = 8;

	private final static String TAG = "RemoteConfigHelper";

	public static final String KEY_LEFT = "resouce_slide_left";
	public static final String KEY_RIGHT = "resouce_slide_right";
	public static final String KEY_CHARGE = "resource_charge_below";

	/**
	 * 网络配置文件版本key
	 */
	private static final String KEY_VERSION = "resouce_version_code";

	/**
	 * 背景色的key
	 */
	private static final String PAGE_BG = "color_page_bg";

	/**
	 * 标题色的key
	 */
	private static final String PAGE_TITLE = "color_page_title";

	/**
	 * 本地版本号
	 */
	private static final String CURR_LOCAL_VERSION = "1.2.0";

	/**
	 * Set by loadProperties; 0 means the key was absent or empty.
	 */
	public int COLOR_PAGE_BG = 0;
	public int COLOR_PAGE_TITLE = 0;

	/**
	 * Set by initRemoteConfig before the version request is sent, so needUpdate compares against
	 * the version read from disk instead of the empty default.
	 */
	private static String mLocalVersion = "";

	public static HashMap<String, Bitmap> mHomeRes;
	public static HashMap<String, Bitmap> mGuideRes;
	public static HashMap<String, Bitmap> mSplashRes;

	private RemoteConfigHelper() {
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public synchronized static RemoteConfigHelper getInstance() {
		if (mInstance == null) {
			mInstance = new RemoteConfigHelper();
		}
		return mInstance;

	}

	public void initRemoteConfig() {
		// Must be read before the resource directory may be deleted below and before the response
		// handler calls needUpdate.
		mLocalVersion = getLocalVersion();
		// 本地资源版本不高于内置版本时删除本地资源
		File resDir = new File(RESOURCE_PATH);
		// Built-in version is passed first and the on-disk version second; when the check returns
		// false the whole resource tree, including the stored version, is removed.
		if (!UIHelper.isNeedUpdateRes(CURR_LOCAL_VERSION, mLocalVersion)
				&& resDir.exists()) {
			FileUtils.deleteFile(resDir);
		}

		// The request carries only the platform type; the handler expects a JSON body with
		// resource_version and resource_url.
		RequestParams params = new RequestParams();
		params.put("type", "Android");
		TaskMgr.doGet(getContext(), PageViewURL.SETTING_VERSION_UDPATE, params,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						final JSONObject jo;
						try {
							jo = new JSONObject(result);
							if (jo != null) {
								// 检查更新
								if (needUpdate(jo.optString("resource_version"))) {
									// Download and unzip block on network and disk, so they run on
									// a new thread, and every listener callback from
									// downLoadStylePackage arrives on that thread.
									new Thread(new Runnable() {

										@Override
										public void run() {
											// 更新重绘
											downLoadStylePackage(
													jo.optString("resource_version"),
													jo.optString("resource_url"));
										}
									}).start();

								} else {
									// No update needed: CHECK_VERSION is reported with false so
									// the caller can continue without waiting for a download.
									if (listener != null) {
										listener.onCheckVersion(
												RemoteConfigHelper.CHECK_VERSION,
												false);
									}
								}
							}
						} catch (JSONException e) {
							// A body that is not valid JSON is reported the same way as "no
							// update".
							if (listener != null) {
								listener.onCheckVersion(
										RemoteConfigHelper.CHECK_VERSION, false);
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						super.onFailure(t);
						if (listener != null) {
							listener.onCheckVersion(
									RemoteConfigHelper.CHECK_VERSION, false);
						}
					}

					@Override
					public void onServerError() {
						if (listener != null) {
							listener.onCheckVersion(
									RemoteConfigHelper.CHECK_VERSION, false);
						}
					}

					@Override
					public void onNetworkError(Context context, ErrorType error) {
						if (listener != null) {
							listener.onCheckVersion(
									RemoteConfigHelper.CHECK_VERSION, false);
						}
					}
				});
	}

	/**
	 * An empty or missing server version never triggers an update; otherwise the on-disk version
	 * and the server version go to UIHelper.isNeedUpdateRes in that order.
	 */
	protected boolean needUpdate(String serverVersion) {
		if (!StringUtils.isEmpty(serverVersion)) {
			return UIHelper.isNeedUpdateRes(mLocalVersion,
					serverVersion);
		}
		return false;
	}

	/**
	 * 获取本地版本号
	 * 
	 * @return
	 */
	private String getLocalVersion() {
		// Reads the version key from eagle.properties inside the unpacked directory, passing the
		// built-in version as the value used when nothing is stored.
		return FileUtils.readProperties(RESOURCE_VERSION_PATH, KEY_VERSION,
				CURR_LOCAL_VERSION);
	}

	/**
	 * 网络下载
	 */
	private void downLoadStylePackage(String version, String resource_url) {

		// Returns without any listener callback when either value is empty, so a caller waiting
		// for one receives none in that case.
		if (StringUtils.isEmpty(resource_url) || StringUtils.isEmpty(version)) {
			return;
		}
		if (listener != null) {
			listener.onCheckVersion(CHECK_VERSION, true);
		}
		InputStream is = null;
		URL url = null;
		HttpURLConnection urlConnection = null;
		FileOutputStream fos = null;
		try {
			url = new URL(resource_url);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setReadTimeout(10 * 1000);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", "UTF-8");

			urlConnection.connect();
			// getContentLength gives -1 when the server sends no length; the progress fraction
			// then stays 0 below.
			final long bytetotal = urlConnection.getContentLength();

			long bytesum = 0;
			int byteread = 0;

			is = urlConnection.getInputStream();
			File dir = new File(RESOURCE_PATH);
			// Creates RESOURCE_PATH if missing so the zip can be written; a zip left from an
			// earlier download is overwritten by the new stream.
			dir.mkdirs();

			File zipFile = new File(dir, RESOURCE_ZIP_FILE_NAME);
			fos = new FileOutputStream(zipFile);
			byte[] buffer = new byte[BUFFER_SIZE];

			float progress = 0;
			float oldProgress = 0;
			if (listener != null) {
				listener.onDownStart(DOWN_START, bytetotal);
			}

			while ((byteread = is.read(buffer)) != -1) {
				bytesum += byteread;
				fos.write(buffer, 0, byteread);
				// Progress is a fraction from 0 to 1, not a percentage: 10240 bytes read of 20480
				// gives 0.5. Only a change is reported, so with an unknown length onProgress never
				// fires.
				progress = bytetotal > 0 ? (float) bytesum / bytetotal : 0;
				if (progress != oldProgress) {

					if (listener != null) {
						listener.onProgress(DOWN_PROGRESS, progress);
					}

				}
				oldProgress = progress;
			}

			if (listener != null) {
				listener.onUnzipStart(UNZIP_START);
			}
			// Unpacking into a temp directory leaves the current resources untouched if unzip
			// fails; a leftover temp directory is deleted first so stale files do not mix with the
			// new package.
			String tmpPath = RESOURCE_PATH + RESOURCE_UNZIP_FILE_NAME + "_tmp";
			File tmpDir = new File(tmpPath);
			if (tmpDir.exists()) {
				FileUtils.deleteFile(tmpDir);
			}
			boolean res = FileUtils.unzip(RESOURCE_PATH + RESOURCE_ZIP_FILE_NAME,
					tmpPath, true);
			if (res) {
				// The live directory is deleted only after a successful unzip and then replaced by
				// renaming the temp directory; a failed rename is reported as UNZIP_FAIL.
				File unzipDir = new File(RESOURCE_PATH + RESOURCE_UNZIP_FILE_NAME);
				if (unzipDir.exists()) {
					FileUtils.deleteFile(unzipDir);
				}
				res = tmpDir.renameTo(unzipDir);
			}
			// Must follow the rename: the version is written into eagle.properties inside the
			// unpacked directory (the same file as RESOURCE_PROPERTIES), so writing it earlier
			// would be lost when that directory is replaced.
			if (res) {
				// 保存版本号
				FileUtils.writeProperties(RESOURCE_VERSION_PATH, KEY_VERSION,
						version, KEY_VERSION);
				if (listener != null) {
					listener.onUnzipFinish(UNZIP_FINISH);
				}
			} else {
				if (listener != null) {
					listener.onUnzipFail(UNZIP_FAIL);
				}
			}
		} catch (Exception e) {
			// Any exception from connecting, copying or unzipping is reported as DOWN_FAIL.
			Log.e(TAG, "download apk file error", e);
			if (listener != null) {
				listener.onDownFail(DOWN_FAIL);
			}
		} finally {
			// Both streams are closed on success and failure alike; an error while closing is only
			// printed.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private File createDirs(String resourcePath) {
		if (StringUtils.isEmpty(resourcePath))
			return null;
		File dir = new File(resourcePath);
		if (dir.exists()) {
			FileUtils.deleteFile(dir);
		}

		dir.mkdirs();
		return dir;
	}

	/**
	 * Uses the application context, so the helper keeps no reference to an activity.
	 */
	private Context getContext() {
		return BaseApplication.getApplication();
	}

	public DownUnzipProgressListener getListener() {
		return listener;
	}

	public void setOnProgressListener(
			DownUnzipProgressListener onProgressListener) {
		this.listener = onProgressListener;
	}

	/**
	 * Callbacks for the check, download and unzip stages; each int argument repeats the matching
	 * event constant.
	 */
	public interface DownUnzipProgressListener {
		void onDownStart(int downStart, long bytetotal);

		void onProgress(int downProgress, float progress);

		void onDownFinsih(int downFinish);

		void onDownFail(int downFail);

		void onUnzipStart(int downUnzipStart);

		void onUnzipFinish(int danUnzipFinish);

		void onUnzipFail(int downUnzipFail);

		void onCheckVersion(int checkVersion, boolean isNeedUpdate);
	}

	/**
	 * 是否有本地资源
	 */
	public boolean hasLocalRes() {
		// Checks only that the unpacked directory exists, not that it contains any images.
		File fileRes = new File(RESOURCE_PATH + RESOURCE_UNZIP_FILE_NAME);
		return fileRes.exists();
	}

	/**
	 * 页面显示之前预加载资源
	 */
	public void InitRes() {
		// Only splash images and colors are loaded here; home and guide images need separate calls
		// to loadHome and loadGuide.
		File fileRes = new File(RESOURCE_PATH + RESOURCE_UNZIP_FILE_NAME);

		if (fileRes.exists()) {
			// 读取启动页图片和配色
			loadSplash();
			loadProperties();
		}
	}

	/**
	 * If parsing throws, for example on a color string that Color.parseColor rejects, the
	 * exception is swallowed and any field not yet assigned keeps its previous value.
	 */
	private void loadProperties() {
		try {
			String page_bg = FileUtils.readProperties(RESOURCE_PROPERTIES,
					PAGE_BG, "");
			String page_title = FileUtils.readProperties(RESOURCE_PROPERTIES,
					PAGE_TITLE, "");
			COLOR_PAGE_BG = StringUtils.isEmpty(page_bg) ? 0 : Color
					.parseColor(page_bg);
			COLOR_PAGE_TITLE = StringUtils.isEmpty(page_title) ? 0 : Color
					.parseColor(page_title);
		} catch (Exception e) {
		}
	}

	/**
	 * 加载首页图片
	 */
	public void loadHome() {
		// Images are keyed by file name up to the first dot, so home_top.png becomes home_top, and
		// files that fail to decode are skipped. The map is replaced only when at least one image
		// file is found, so an empty directory keeps the previous map.
		File[] filesImg = FileUtils.getAllImgFile(RESOURCE_HOME);
		// 当且仅当有, 才做处理
		if (filesImg != null && filesImg.length != 0) {
			mHomeRes = new HashMap<String, Bitmap>();
			for (int i = 0; i < filesImg.length; i++) {
				String name = filesImg[i].getName();
				if (name != null && name.length() > 0) {
					name = name.substring(0, name.indexOf("."));
				}
				CDLog.e(i + "-Home>>" + name);
				Bitmap bitmapHome = ImageUtils.getBitmapByFile(filesImg[i]);
				if (bitmapHome != null) {
					mHomeRes.put(name, bitmapHome);
				}

			}
		}

	}

	/**
	 * 加载引导页图片
	 */
	public void loadGuide() {
		// Guide images load only while the preference is_first is false, which is also the value
		// when it was never stored.
		boolean is_first = SPUtils.getBoolean(getContext(),
				"is_first", false);
		if (!is_first) {
			File[] filesImg = FileUtils.getAllImgFile(RESOURCE_GUIDE);
			// 当且仅当有, 才做处理
			if (filesImg != null && filesImg.length != 0) {
				mGuideRes = new HashMap<String, Bitmap>();
				for (int i = 0; i < filesImg.length; i++) {
					String name = filesImg[i].getName();
					if (name != null && name.length() > 0) {
						name = name.substring(0, name.indexOf("."));
					}
					CDLog.e(i + "-Guide>>" + name);
					Bitmap bitmapGuide = ImageUtils.getBitmapByFile(filesImg[i]);
					if (bitmapGuide != null) {
						mGuideRes.put(name, bitmapGuide);
					}
				}
			}
		}

	}

	/**
	 * 获取启动页图片
	 */
	private void loadSplash() {
		File[] filesImg = FileUtils.getAllImgFile(RESOURCE_SPLASH);
		// 当且仅当有, 才做处理
		if (filesImg != null && filesImg.length != 0) {
			// Uses the same keying rule as loadHome; getSplashBitmapByname reads this map.
			mSplashRes = new HashMap<String, Bitmap>();
			for (int i = 0; i < filesImg.length; i++) {
				Bitmap bitmapSplash = ImageUtils.getBitmapByFile(filesImg[i]);
				String name = filesImg[i].getName();
				if (name != null && name.length() > 0) {
					name = name.substring(0, name.indexOf("."));
				}
				CDLog.e(i + "filesImg[i]>>" + filesImg[i].getPath());
				if (bitmapSplash != null) {
					mSplashRes.put(name, bitmapSplash);
				}
			}
		}
	}

	/**
	 * 回收
	 */
	public void recycleSplash() {
		// Each bitmap is recycled and the map dropped, so views still drawing one must be cleared
		// first; afterwards getSplashBitmapByname returns null until InitRes runs again.
		if (mSplashRes != null && mSplashRes.size() > 0) {
			for (Map.Entry<String, Bitmap> mSplash : mSplashRes.entrySet()) {
				mSplash.getValue().recycle();
			}
			mSplashRes = null;
		}
	}

	/**
	 * Works like recycleSplash for the guide map; getGuideByName and getAllGuides return null
	 * afterwards.
	 */
	public void recyleGuides() {
		if (mGuideRes != null && mGuideRes.size() > 0) {
			for (Map.Entry<String, Bitmap> mGuide : mGuideRes.entrySet()) {
				mGuide.getValue().recycle();
			}
			mGuideRes = null;
		}
	}

	public Bitmap getSplashBitmapByname(String imgName) {
		if (mSplashRes != null && mSplashRes.size() != 0) {
			// The key is the image file name without its extension; null when splash images were
			// never loaded or have been recycled.
			return mSplashRes.get(imgName);
		} else {
			return null;
		}

	}

	public Bitmap getHomeByname(String resourceHome) {
		if (mHomeRes != null && mHomeRes.size() != 0) {
			return mHomeRes.get(resourceHome);
		} else {
			return null;
		}
	}

	/**
	 * Returns null for a null or empty path and when decoding throws.
	 */
	public Drawable getNinePatchBypath(String fileRes) {
		Drawable drawable = null;
		if (fileRes != null && fileRes.length() != 0) {
			try {
				drawable = NinePatchUtils.decodeDrawableFromOtherResour(
						BaseApplication.getApplication(), fileRes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}

	public Bitmap getGuideByName(String resourceGuide) {
		CDLog.e("resourceGuide>>>" + resourceGuide);
		if (mGuideRes != null && mGuideRes.size() != 0) {
			return mGuideRes.get(resourceGuide);
		} else {
			return null;
		}
	}

	/**
	 * Order follows HashMap iteration, not file names; returns null rather than an empty list when
	 * no guide images are loaded.
	 */
	public List<Bitmap> getAllGuides() {
		if (mGuideRes != null && mGuideRes.size() != 0) {
			List<Bitmap> mGuides = new ArrayList<Bitmap>();
			for (Map.Entry<String, Bitmap> mGuide : mGuideRes.entrySet()) {
				mGuides.add(mGuide.getValue());
			}
			return mGuides;
		} else {
			return null;
		}
	}

	/**
	 * 获取mac
	 * 
	 * @return
	 */
	public static String getMac() {
		String macSerial = null;
		String str = "";
		Process pp = null;
		LineNumberReader input = null;
		try {
			// Reads the wlan0 address file through a shell command and keeps only the first line,
			// trimmed.
			pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// The process is destroyed even on error; the result is null when no line was read or
			// the command failed.
			FileUtils.close(input);
			if (pp != null) {
				pp.destroy();
			}
		}
		return macSerial;
	}

	public static String getImei(Context context) {
		TelephonyManager mTm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns TelephonyManager.getDeviceId unchanged.
		String imei = mTm.getDeviceId();
		return imei;
	}

}
