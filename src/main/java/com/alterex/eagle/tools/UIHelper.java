/*
 * Static helpers shared by the app's screens, with all state kept in static fields rather than
 * instances. Navigation begins in startNaviStore or startNavi, which record the target (storeLat
 * with index 1, or mParkItem with index 2) and the route modes. startAMapNavi, getURI, setMode,
 * setStoreMode and the reStart methods read those fields later, so they depend on a start call
 * having run first. WeChat sharing and login use one wxApi field, created by register or on first
 * use, which handleIntent also needs. Other helpers build themed article HTML, compare dotted
 * version strings for the update check in startTask, measure and clear cache folders, send action
 * broadcasts, and format times, sizes, phone and card numbers.
 */
package com.alterex.eagle.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.activities.LaunchAct;
import com.alterex.eagle.amap.RouteTask;
import com.alterex.eagle.amap.navi.NaviRouteActivity;
import com.alterex.eagle.amap.navi.NaviStoreRouteActivity;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.BaseApplication;
import com.alterex.eagle.base.BaseContext;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.StoreItem;
import com.alterex.eagle.personal.settings.SettingsAct;
import com.alterex.eagle.view.UpdateDialog;
import com.alterex.eagle.wxapi.WXEntryActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UIHelper
{

	/**
	 * Set by the last start call: startNaviStore sets 1 and startNavi sets 2. startAMapNavi uses
	 * it to pick storeLat or mParkItem as the target, and with the initial 0 it sets no target.
	 */
	public static int index;
	public static StoreItem itemFinal;

	/**
	 * Assigned only by reStartNavi and reStartStoreNavi, which fall back to the application.
	 * initModeSize reads preferences through this field, not through the Context passed to
	 * startNavi.
	 */
	private static Context mContext;

	/**
	 * Set by startNavi after its activity is started; reStartNavi, startAMapNavi and getURI read
	 * its name and coordinates.
	 */
	private static ParkBatt.ParkItem mParkItem;
	/**
	 * Shared route searcher, fetched with RouteTask.getInstance by startNaviStore or on first use
	 * by a reStart method.
	 */
	private static RouteTask mRouteTask;

	/**
	 * Route modes for the two kinds of navigation: storeMode comes from initStoreModeSize or
	 * setStoreMode, and mode from initModeSize or setMode. Their lengths go into the navigation
	 * Intent, and the arrays go to each route search.
	 */
	public static Integer[] storeMode;
	public static Integer[] mode;

	/**
	 * Store destination recorded by startNaviStore; reStartStoreNavi does nothing while it is
	 * null.
	 */
	public static LatLng storeLat;

	public static LatLng CACHELOCATION;

	public static Activity LOGINACT;

	/**
	 * AutoResizeImage shrinks each img proportionally to fit maxWidth by maxHeight, where 0 leaves
	 * that side unbounded, and it never enlarges. Example: an 800x600 image with limits 400 and 0
	 * gets wRatio 0.5 and becomes 400x300. With limits 400 and 200 the smaller ratio, 1/3, wins
	 * and gives about 267x200.
	 */
	private static String js = "<script type='text/javascript'> function AutoResizeImage(maxWidth,maxHeight){ "
			+ "\tvar objs = document.getElementsByTagName('img'); "
			+ "\tfor(var i=0;i<objs.length;i++){ "
			+ "\t\tvar img = new Image(); "
			+ "\t\tvar objImg = objs[i]; "
			+ "\t\timg.src = objImg.src; "
			+ "\t\tvar hRatio; "
			+ "\t\tvar wRatio; "
			+ "\t\tvar Ratio = 1; "
			+ "\t\tvar w = img.width; "
			+ "\t\tvar h = img.height; "
			+ "\t\twRatio = maxWidth / w; "
			+ "\t\thRatio = maxHeight / h; "
			+ "\t\tif (maxWidth ==0 && maxHeight==0){ "
			+ "\t\tRatio = 1; "
			+ "\t\t}else if (maxWidth==0){ "
			+ "\t\tif (hRatio<1) Ratio = hRatio; "
			+ "\t\t}else if (maxHeight==0){ "
			+ "\t\tif (wRatio<1) Ratio = wRatio; "
			+ "\t\t}else if (wRatio<1 || hRatio<1){ "
			+ "\t\tRatio = (wRatio<=hRatio?wRatio:hRatio); "
			+ "\t\t} "
			+ "\t\tif (Ratio<1){ "
			+ "\t\tw = w * Ratio; "
			+ "\t\th = h * Ratio; "
			+ "\t\t} "
			+ "\t\tobjImg.height = h; "
			+ "\t\tobjImg.width = w; " + "\t} } </script>";

	/**
	 * Page template whose $1, $2, $3, $4, $8 and $9 markers getWebStyle replaces with the font
	 * size, paragraph background, page background, text color, body and summary block. The resize
	 * script sits in the head.
	 */
	public static final String WEB_STYLE = "<html lang=\"zh\"><head><meta charset=\"UTF-8\">\t"
			+ "<title></title>"
			+ "<style>*{line-height:35px !important;font-size:$1px !important;background:$3 !important}p{text-indent:2em;background:$2 !important;line-height:35px;}"
			+ "a{color:#3E62A6;}img.android_default{width:100% !important;height:'auto' !important;}img.banner{}"
			+ "img{border:1px solid #ccc;background:#fff;clear:both;display: block;margin:auto;}body{background:$3;color:$4}</style>"
			+ js + "</head><body>$9$8 </body></html>";

	/**
	 * Maps font setting 0, 1 and 2 to 16, 20 and 24 pixels; any other position, including a
	 * negative one, gives the default 20.
	 */
	public static int getFontSize(int fontPostion)
	{
		int fontSize = 20;
		if (fontPostion == 0)
			fontSize = 16;
		else if (fontPostion == 1)
			fontSize = 20;

		if (fontPostion == 2)
			fontSize = 24;

		return fontSize;
	}

	/**
	 * Returns the application object, so resources read through it are not tied to any screen.
	 */
	public static Context getContext()
	{
		return BaseApplication.getApplication();
	}

	/**
	 * Shared by parseLongDate and uses the device's default time zone. SimpleDateFormat keeps
	 * internal state, so this instance must not be used from two threads at once.
	 */
	@SuppressLint("SimpleDateFormat")
	private final static SimpleDateFormat sdf = new SimpleDateFormat(
			"MM-dd HH:mm");

	public static int currItem = -1;
	/**
	 * Recorded by NotAuthClick: the screen and extras the user tried to open before being sent to
	 * LoginActivity.
	 */
	public static Class<? extends BaseActivity> SKIP_CLASS = null;
	public static Bundle SKIP_BUNDLE = null;

	/**
	 * Copied from the extras' "needlogin" flag by NotAuthClick; when extras are null it keeps its
	 * last value.
	 */
	public static boolean needLogin = false;
	/**
	 * Set by the startTask version check: true when the server version is newer, false when it is
	 * not.
	 */
	public static boolean HAS_NEW_VERSION = false;

	public static int MAX_INPUT = 200;

	/**
	 * Start and end points of the current navigation. Each start call clears both lists, and only
	 * startNaviStore then adds one point to each.
	 */
	public static ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	public static ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();

	/**
	 * Created by register or on first use in showShareOption or loginByWeiXin; handleIntent needs
	 * it to be set already.
	 */
	public static IWXAPI wxApi = null;

	public static String getWebStyle(String body, int fontPostion,
			boolean isNight, String converUrl, int width, int height,
			String summary)
	{
		int fontSize = getFontSize(fontPostion);
		// Markers are replaced in order. Text inside body that matches $9 therefore also becomes
		// the summary block, while markers in body that were handled earlier stay as they are.
		// Night mode gives black backgrounds with white text, and day mode gives white backgrounds
		// with dark grey text. An empty summary removes the $9 block.
		String style = WEB_STYLE.replace("$1", String.valueOf(fontSize))
				.replace("$2", isNight ? "#000000" : "#ffffff")
				.replace("$3", isNight ? "#000000" : "#ffffff")
				.replace("$4", isNight ? "#ffffff" : "#434343")
				.replace("$8", body)
				.replace(
						"$9",
						StringUtils.isEmpty(summary) ? ""
								: "<p style='margin: 0; padding: 15px 10px;background-color: #f2f2f2 !important; border-left: 4px solid #e04340;'>"
										+ summary + "</p>");
		return style;
	}

	public static void setPopupWindowTouchModal(PopupWindow popupWindow,
			boolean touchModal)
	{
		// A null window is ignored.
		if (null == popupWindow)
		{
			return;
		}
		Method method;
		try
		{
			// setTouchModal is looked up on PopupWindow by reflection. If the method is absent or
			// the call fails, the exception is printed and the window stays as it was.
			method = PopupWindow.class.getDeclaredMethod("setTouchModal",
					new Class[] { boolean.class });
			method.setAccessible(true);
			method.invoke(popupWindow, new Object[] { touchModal });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The mContext parameter shadows the static field, so the application-context fallback applies
	 * only within this call. initStoreModeSize reads the application's preferences.
	 */
	public static void startNaviStore(Context mContext, LatLonPoint latLonPoint,
			double stLatitude, double stLongitude, String stName,
			String stAddress, float current_distance)
	{
		// Index 1 makes startAMapNavi aim at storeLat.
		index = 1;
		mStartPoints.clear();
		mEndPoints.clear();
		if (mContext == null)
		{
			mContext = BaseApplication.getApplication();
		}
		// Without a known location only the toast appears: the point lists stay empty and storeLat
		// keeps its earlier value.
		if (EdConstants.mLoacation == null)
		{
			UIUtils.showToastSafe(mContext.getResources().getString(
					R.string.location_fail));
		} else
		{
			storeMode = initStoreModeSize();

			Intent i = new Intent(mContext, NaviStoreRouteActivity.class);
			i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Bundle bundle = new Bundle();
			// The Bundle carries the mode count, store name, address and distance but no
			// coordinates; those are kept in storeLat and the point lists set below.
			bundle.putInt(EdConstants.modesize, storeMode.length);
			bundle.putBoolean("type_store", true);
			bundle.putInt("activityindex", 2);
			bundle.putBoolean("isemulator", true);
			bundle.putString("data", "Store");
			bundle.putString("name", stName);
			bundle.putString("address", stAddress);
			bundle.putFloat("current_distance", current_distance);
			i.putExtras(bundle);
			UIUtils.startActivity(mContext, i, false);
			// The start point is the last known location and the end point is latLonPoint.
			// stLatitude and stLongitude are kept separately in storeLat, which reStartStoreNavi
			// and startAMapNavi use later.
			storeLat = new LatLng(stLatitude, stLongitude);
			NaviLatLng mNaviStart = new NaviLatLng(
					EdConstants.mLoacation.latitude,
					EdConstants.mLoacation.longitude);
			NaviLatLng mNaviEnd = new NaviLatLng(latLonPoint.getLatitude(),
					latLonPoint.getLongitude());
			mStartPoints.add(mNaviStart);
			mEndPoints.add(mNaviEnd);

			mRouteTask = RouteTask.getInstance(mContext);
			LatLonPoint from = new LatLonPoint(
					EdConstants.mLoacation.latitude,
					EdConstants.mLoacation.longitude);
			// Searches a route from the current location to the store with every mode in
			// storeMode.
			mRouteTask.searchAll(storeMode, from, latLonPoint);
		}
	}

	public static void startNavi(Context mContext, LatLonPoint latLonPoint, ParkBatt.ParkItem cloudItem)
	{
		startNavi(mContext, cloudItem);
	}

	/**
	 * 开始导航
	 * 
	 * @param cloudItem
	 */
	public static void startNavi(Context mContext, ParkBatt.ParkItem cloudItem)
	{
		// Index 2 makes startAMapNavi aim at the park item. Unlike startNaviStore, this method
		// needs no location and starts no route search; reStartNavi runs the search when called
		// later.
		index = 2;
		mStartPoints.clear();
		mEndPoints.clear();
		if (mContext == null)
		{
			mContext = BaseApplication.getApplication();
		}
		mode = initModeSize();
		Intent i = new Intent(mContext, NaviRouteActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle bundle = new Bundle();
		bundle.putInt(EdConstants.modesize, mode.length);
		bundle.putBoolean("type_store", false);
		bundle.putInt("activityindex", 2);
		bundle.putBoolean("isemulator", true);
		// The park item reaches NaviRouteActivity under "edconstants.extra", the same key that
		// getBundle uses.
		bundle.putSerializable("edconstants.extra", cloudItem);
		i.putExtras(bundle);
		UIUtils.startActivity(mContext, i, false);
		// Stored after the activity is started; later restart, AMap and URI calls read this copy.
		mParkItem = cloudItem;
	}

	/**
	 * 开启高德地图
	 */
	public static void startAMapNavi()
	{
		NaviPara naviPara = new NaviPara();

		CDLog.e("mParkItem.getLatLon()==========" + mParkItem);
		// Index 1 uses storeLat and index 2 the park item's position, and index 2 requires the
		// park item to be non-null.
		if (index == 1)
		{
			naviPara.setTargetPoint(storeLat);
		} else if (index == 2)
		{
			naviPara.setTargetPoint(mParkItem.getLatLon());
		}
		naviPara.setNaviStyle(4);
		try
		{
			// If opening AMap throws AMapException, getLatestAMapApp is called instead.
			AMapUtils.openAMapNavi(naviPara, getContext());
		} catch (AMapException e)
		{
			AMapUtils.getLatestAMapApp(getContext());
		}

	}

	/**
	 * 开启高德地图
	 */
	public static void startGaoDeNavi()
	{
		// Unlike startAMapNavi, this sets no target point on NaviPara, only the navigation style.
		NaviPara naviPara = new NaviPara();
		CDLog.e("mParkItem.getLatLon()==========" + mParkItem);
		naviPara.setNaviStyle(4);
		try
		{
			AMapUtils.openAMapNavi(naviPara, getContext());
		} catch (AMapException e)
		{
			AMapUtils.getLatestAMapApp(getContext());
		}
	}

	/**
	 * 开启百度地图
	 */
	public static void startBaidu()
	{
		try
		{
			// Intent.getIntent parses the intent: URI built by getURI. A malformed URI, or a null
			// location or park item inside getURI, is caught here and only printed.
			Intent intent = Intent.getIntent(getURI());
			UIUtils.startActivity(intent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void startTencent()
	{
		try
		{
			CDLog.e(getURI());
			Intent intent = Intent.getIntent(getURI());
			UIUtils.startActivity(intent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static String getURI()
	{
		// Builds an intent: URI with origin and destination as latlng:lat,lng|name:... pairs, then
		// driving mode, a fixed region and gcj02 coordinates; after the #, the Intent;...;end part
		// names the scheme and target package. Example: a location of 31.2,121.4 gives
		// origin=latlng:31.2,121.4|name:.... EdConstants.mLoacation and mParkItem must both be
		// set, and the destination is always the park item, never the store.
		StringBuilder uri = new StringBuilder();

		uri.append("intent://map/direction?");
		uri.append("origin=");
		uri.append("latlng:" + EdConstants.mLoacation.latitude + ",");
		uri.append(EdConstants.mLoacation.longitude + "|");
		uri.append("name:" + "当前位置" + "&");
		uri.append("destination=");
		uri.append("latlng:" + mParkItem.address.latitude + ",");
		uri.append(mParkItem.address.longitude + "|");
		uri.append("name:" + mParkItem.name + "|&");
		uri.append("mode=driving&region=上海&");
		uri.append("coord_type=gcj02&");
		uri.append("src=yourCompanyName|yourAppName#");
		uri.append("Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
		return uri.toString();
	}

	/**
	 * 初始化算路方式
	 */
	private static Integer[] initModeSize()
	{
		// Both branches give {0}. A true "route_time" adds 0, and a false one leaves the list
		// empty, which the next check then fills with 0.
		boolean mTime = SPUtils.getBoolean(mContext, "route_time", false);
		List<Integer> modes = new ArrayList<>();

		if (mTime)
			modes.add(0);
		if (modes.size() == 0)
		{
			modes.add(0);
		}
		return modes.toArray(new Integer[modes.size()]);
	}

	/**
	 * 初始化算路方式
	 */
	private static Integer[] initStoreModeSize()
	{
		// A true "store_time" gives {0}; otherwise the list is empty and becomes {10}. Preferences
		// are read through the application, so this does not depend on mContext.
		boolean myTime = SPUtils.getBoolean(BaseApplication.getApplication(), "store_time", false);
		List<Integer> modes = new ArrayList<>();
		if (myTime)
			modes.add(0);
		if (modes.size() == 0)
		{
			modes.add(10);
		}
		return modes.toArray(new Integer[modes.size()]);
	}

	/**
	 * 重新导航
	 */
	public static void reStartNavi()
	{
		// This does nothing until startNavi has stored a park item, or while the location is
		// unknown. It reuses the current mode.
		if (mParkItem != null && EdConstants.mLoacation != null)
		{
			if (mContext == null)
			{
				mContext = BaseApplication.getApplication();
			}
			if (mRouteTask == null)
			{
				mRouteTask = RouteTask.getInstance(mContext);
			}
			// The destination is rebuilt from the stored park item's address and the start from
			// the latest location, so each restart routes from where the user is now.
			LatLonPoint latLonPoint = new LatLonPoint(mParkItem.address.latitude, mParkItem.address.longitude);
			LatLonPoint from = new LatLonPoint(EdConstants.mLoacation.latitude,
					EdConstants.mLoacation.longitude);
			mRouteTask.searchAll(mode, from, latLonPoint);
		}
	}

	/**
	 * 重新导航
	 */
	public static void reStartStoreNavi()
	{
		// Only storeLat is checked here. EdConstants.mLoacation must also be non-null before this
		// runs, because its coordinates are read below without a check.
		if (storeLat != null)
		{
			if (mContext == null)
			{
				mContext = BaseApplication.getApplication();
			}
			if (mRouteTask == null)
			{
				mRouteTask = RouteTask.getInstance(mContext);
			}
			LatLonPoint latLonPoint = new LatLonPoint(storeLat.latitude,
					storeLat.longitude);
			LatLonPoint from = new LatLonPoint(EdConstants.mLoacation.latitude,
					EdConstants.mLoacation.longitude);
			// Searches with the current storeMode, which setStoreMode may have just replaced.
			mRouteTask.searchAll(storeMode, from, latLonPoint);
		}
	}

	/**
	 * 获取算路模式
	 */
	public static Integer[] getMode()
	{
		// Falls back to {0} when no modes are set or the array is empty, so callers always get at
		// least one mode.
		return mode != null && mode.length != 0 ? mode : getDefault();
	}

	private static Integer[] getDefault()
	{
		return new Integer[] { 0 };
	}

	/**
	 * 设置算路模式
	 * 
	 * @param integers
	 */
	public static void setMode(Integer[] integers)
	{
		// The new modes take effect at once: reStartNavi searches again if a park item and a
		// location exist, and otherwise only the field changes.
		mode = integers;
		reStartNavi();
	}

	/**
	 * 设置算路模式
	 * 
	 * @param integers
	 */
	public static void setStoreMode(Integer[] integers)
	{
		// Works like setMode but for the store route; reStartStoreNavi searches only once storeLat
		// is set.
		storeMode = integers;
		reStartStoreNavi();
	}

	/**
	 * 获取缓存大小
	 */
	public static String getCacheSize(Context context)
	{
		// Adds the byte sizes of the app's data cache folder and the image loader's cache folder,
		// then formats the total. Example: 300 KB plus 1.2 MB gives 1565491 bytes, shown as 1.5MB.
		File myDir = new File(EdConstants.DATA_CACHE_DIR);
		double size = getSize(myDir);
		double size2 = getSize(StorageUtils.getCacheDirectory(context));
		return formartFileSize(size + size2);
	}

	/**
	 * 清除缓存
	 */
	public static String clearCache(Context context)
	{
		// The folder is created if it is missing so that deleteAll finds it; the folder itself is
		// kept and only its contents are removed.
		File myDir = new File(EdConstants.DATA_CACHE_DIR);
		if (!myDir.exists())
		{
			myDir.mkdirs();
		}
		deleteAll(myDir);
		deleteAll(StorageUtils.getCacheDirectory(context));
		// The disc cache is cleared only when the shared imageManager exists. The returned string
		// is the size measured after deletion.
		if (null != BaseContext.imageManager)
			BaseContext.imageManager.clearDiscCache();
		return getCacheSize(context);

	}

	/**
	 * 清除缓存
	 */
	public static void deleteAll(File file)
	{
		// A plain file is deleted. For a folder, each child is emptied recursively and then
		// deleted, but the folder passed in stays. Paths containing /data/avatar/ are skipped, and
		// a folder that still holds such a path stays because File.delete removes only empty
		// folders. Delete results are ignored.
		if (file.exists())
		{
			if (file.isFile())
			{
				file.delete();
			} else
			{
				File[] files = file.listFiles();
				for (File f : files)
				{
					if (!f.getAbsolutePath().contains("/data/avatar/"))
					{
						deleteAll(f);
						f.delete();
					}
				}
			}
		}
	}

	public static void sendAppCrashReport(final Context cont,
			String crashReport)
	{
	}

	public static boolean NotAuthClick(Activity activity, View view,
			Class clazz, Bundle extras)
	{
		CDLog.e("<<<NotAuthClick clazz=" + clazz + ",extras=" + extras);

		// Returns true when the click was turned into a login redirect, so the caller should stop
		// handling it. It returns false when UserUtils.isAny() is false or when the view id is not
		// one of those listed.
		boolean isAnyVisit = false;
		if (UserUtils.isAny())
		{
			switch (view.getId())
			{
			case R.id.user_portrait:
			case R.id.tv_user_nick:
			case R.id.page_bt:
			case R.id.btn_commit_comment:
			case R.id.tv_check_conn_gun:
			case R.id.gl_right:
			case R.id.tv_user_balance:
				CDLog.e("<<<NotAuthClick poll_already_push");
				CDLog.e("<<<NotAuthClick article_question_post");
				CDLog.e("<<<NotAuthClick article_comment_post");
				isAnyVisit = false;
				// The target class and extras are stored before LoginActivity opens, and the same
				// extras are also passed to LoginActivity.
				SKIP_CLASS = clazz;
				SKIP_BUNDLE = extras;
				if (extras != null)
				{
					needLogin = extras.getBoolean("needlogin", false);
				}
				// The activity is used when given; otherwise the view's context is used.
				UIUtils.startActivity((activity == null ? view.getContext()
						: activity), LoginActivity.class, false, extras);
				break;
			default:
				isAnyVisit = true;
				break;
			}

			if (isAnyVisit)
				return false;
			else
				return true;
		} else
			return false;
	}

	public static boolean NotAuthClick(View view, Class clazz, Bundle extras)
	{
		// Passes no activity, so LoginActivity starts from the view's context.
		return NotAuthClick(null, view, clazz, extras);
	}

	public static boolean NotAuthClick(View view)
	{
		boolean isAnyVisit = false;
		// Unlike the four-argument form, this one never redirects. For the three listed ids it
		// shows a not-logged-in toast and returns true; any other id, or UserUtils.isAny() being
		// false, returns false.
		int id = view.getId();
		if (UserUtils.isAny())
		{
			switch (id)
			{
			case R.id.btn_commit_comment:
			case R.id.iv_new_msg:
			case R.id.tv_user_balance:
				isAnyVisit = false;
				break;
			default:
				isAnyVisit = true;
				break;
			}

			if (!isAnyVisit)
			{
				Toast.makeText(view.getContext(), "您还没有登录，请先登录",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return false;
	}

	public static boolean NotAuthClick(View view, boolean isAnyVisit)
	{
		// The caller decides whether the click is allowed. The toast and true come only when
		// UserUtils.isAny() holds and isAnyVisit is false.
		if (UserUtils.isAny() && !isAnyVisit)
		{
			Toast.makeText(view.getContext(), "您还没有登录，请先登录",
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	public static boolean isNeedUpdate(Context mContext, String mVersionName)
	{
		boolean needUpdate = false;
		String[] strs;
		try
		{
			// The installed versionName is split on dots. A NameNotFoundException or a null
			// versionName also ends in the empty catch.
			strs = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionName
					.split("\\.");
			String[] mstrs = mVersionName.split("\\.");
			// Each version is split on dots and the parts are compared numerically in order, a
			// missing part counting as 0. Any exception, including a non-numeric part or a null
			// argument, leaves the answer false, so no update is offered.
			if (compareVersionParts(strs, mstrs) < 0)
			{
				needUpdate = true;
			}
		} catch (Exception e)
		{
		}
		return needUpdate;
	}

	/**
	 * Returns -1, 0 or 1 by comparing dot-separated parts as integers from left to right, with 0
	 * for a part the shorter array lacks. Example: 1.2 against 1.10 compares 1 with 1, then 2 with
	 * 10, giving -1, and 2.0 against 2 gives 0. A non-numeric or empty part throws
	 * NumberFormatException to the caller.
	 */
	private static int compareVersionParts(String[] a, String[] b)
	{
		for (int i = 0; i < Math.max(a.length, b.length); i++)
		{
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y)
				return x < y ? -1 : 1;
		}
		return 0;
	}

	/**
	 * Uses the same comparison as isNeedUpdate but on two given strings. It is true only when the
	 * local version is lower; any exception is printed and gives false.
	 */
	public static boolean isNeedUpdateRes(String mLocalVersionName,
			String mVersionName)
	{
		boolean needUpdate = false;
		try
		{
			String[] strs = mLocalVersionName.split("\\.");
			String[] mstrs = mVersionName.split("\\.");
			if (compareVersionParts(strs, mstrs) < 0)
			{
				needUpdate = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return needUpdate;
	}

	public static String parseLongDate(int updated)
	{
		// updated is in seconds. Multiplying by 1000L makes the product a long, so large second
		// counts do not overflow int on the way to milliseconds.
		Date date = new Date(updated * 1000L);
		return sdf.format(date);
	}

	public static String parseLongTime(long start, long end)
	{
		// Example: 90,500 ms gives 90 seconds and then 1分钟, since minutes are truncated, while
		// 45,000 ms gives 45秒. Anything under a minute, including a negative difference, is shown
		// in seconds.
		int second = (int) ((end - start) / 1000L);
		return (second / 60) >= 1 ? (second / 60) + "分钟" : second + "秒";
	}

	public static void ToastMessage(Context ac, String msg)
	{
		Toast.makeText(ac, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static int COLUMN_id = 1;
	public static Activity personAct;

	public static void register(Activity context)
	{
		// Creates the WeChat API for this context and registers the app id, replacing any earlier
		// handle.
		wxApi = WXAPIFactory.createWXAPI(context,
				"YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
	}

	public static void shareWeixin(Activity context, String url)
	{

		// WeChat must be installed, which is checked through its package name; otherwise a toast
		// is shown and nothing is sent.
		if (!UIUtils.isAvailable(context, "com.tencent.mm"))
		{
			UIUtils.showToastSafe(R.string.weixin_uninstall);
		} else
			showShareOption(context, url, SHARE_MEDIA.WEIXIN);

	}

	public static void shareWeixinCircle(Activity context, String url)
	{
		if (!UIUtils.isAvailable(context, "com.tencent.mm"))
		{
			UIUtils.showToastSafe(R.string.weixin_uninstall);
		} else
			showShareOption(context, url, SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	public static void showShareOption(Activity context, String url,
			SHARE_MEDIA sm)
	{
		// Title and description come from the app's string resources and no image URL is passed,
		// so the launcher icon becomes the thumbnail.
		showShareOption(context, getStr(R.string.wx_share_title), url,
				getStr(R.string.wx_share_content), sm, null);
	}

	private static String getStr(int rsId)
	{
		return getContext().getResources().getString(rsId);
	}

	/**
	 * @param shareContent
	 *            分享文字描述
	 * @param sm
	 *            分享渠道
	 */
	public static void showShareOption(Activity context, final String title,
			final String url, final String shareContent, final SHARE_MEDIA sm,
			String imageUrl)
	{
		if (wxApi == null)
		{
			wxApi = WXAPIFactory.createWXAPI(context,
					"YOUR_WX_APP_ID");
			wxApi.registerApp("YOUR_WX_APP_ID");
		}

		// Thumbnail options: disk cache only, with a transparent system drawable shown while
		// loading, for an empty URI and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.drawable.screen_background_dark_transparent)
				.showImageForEmptyUri(android.R.drawable.screen_background_dark_transparent)
				.showImageOnFail(android.R.drawable.screen_background_dark_transparent)
				.cacheOnDisk(true).cacheInMemory(false).build();
		// Without an image URL the request is sent at once. Otherwise it is sent only from
		// onLoadingComplete, so a failed or cancelled load sends nothing.
		if (StringUtils.isEmpty(imageUrl))
		{
			WXWebpageObject webpage = new WXWebpageObject();
			// An empty url is replaced by a fixed share address, and an empty description becomes
			// empty text.
			webpage.webpageUrl = StringUtils.isEmpty(url) ? "http://share.example"
					: url;

			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = (StringUtils.isEmpty(shareContent) ? ""
					: shareContent);

			CDLog.debug("<<<showShareOption title=" + title + "\n des="
					+ msg.description + "\n url=" + webpage.webpageUrl);
			Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
			msg.setThumbImage(thumb);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// WEIXIN maps to scene 0 and every other channel to scene 1; in the WeChat SDK these
			// are the chat session and the timeline.
			int flag = ((SHARE_MEDIA.WEIXIN) == sm) ? 0 : 1;
			req.scene = (flag == 0) ? 0 : 1;
			wxApi.sendReq(req);
		} else
		{
			// BaseContext.imageManager must be set on this path. The message is built inside the
			// callback, with the downloaded bitmap as its thumbnail.
			BaseContext.imageManager.loadImage(imageUrl, options,
					new SimpleImageLoadingListener()
					{
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage)
						{
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = StringUtils.isEmpty(url) ? "http://share.example"
									: url;

							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = title;
							msg.description = (StringUtils.isEmpty(shareContent) ? ""
									: shareContent);

							msg.setThumbImage(loadedImage);

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = String.valueOf(System
									.currentTimeMillis());
							req.message = msg;
							int flag = ((SHARE_MEDIA.WEIXIN) == sm) ? 0 : 1;
							req.scene = (flag == 0) ? 0 : 1;
							wxApi.sendReq(req);
						}
					});
		}
	}

	public static void loginByWeiXin(Context context)
	{
		if (wxApi == null)
		{
			wxApi = WXAPIFactory.createWXAPI(context,
					"YOUR_WX_APP_ID");
			wxApi.registerApp("YOUR_WX_APP_ID");
		}
		// Requests the user-info scope. The state string comes back with the WeChat response.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		wxApi.sendReq(req);
	}

	/**
	 * 获取文件大小
	 */
	public static double getSize(File file)
	{
		// Returns bytes as a double: a file's length, the recursive sum of a folder's children, or
		// 0 for a path that does not exist.
		double size = 0;
		if (file.exists())
		{
			if (!file.isFile())
			{
				// 不是文件，是目录，递归调用，将子目录的总大小相加
				File fl[] = file.listFiles();
				double sizeTemp = 0;
				for (File f : fl)
				{
					sizeTemp += getSize(f);
				}
				size = sizeTemp;
			} else
			{
				// 是文件，对文件的大小进行累加，得到该文件夹的大小
				size = file.length();
			}
		}
		return size;
	}

	/**
	 * 格式化文件大小
	 */
	public static String formartFileSize(double fileS)
	{
		// Exactly 0 gives 0KB. Below 1 MiB the value is shown in KB, below 1 GiB in MB, and
		// otherwise in GB, always with one decimal. Example: 1,536 gives 1.5KB, 512 gives 0.5KB
		// and 5,242,880 gives 5.0MB.
		DecimalFormat df = new DecimalFormat("0.0");
		String fileSizeString = "0KB";
		double filesize = 0;
		if (fileS == 0)
		{
			filesize = 0;
		} else if (fileS < 1024 * 1024)
		{
			filesize = fileS;
			fileSizeString = df.format(filesize / 1024) + "KB";
		} else if (fileS < 1024 * 1024 * 1024)
		{
			filesize = fileS;
			fileSizeString = df.format(filesize / (1024 * 1024))
					+ "MB";
		} else
		{
			filesize = fileS;
			fileSizeString = df
					.format(filesize / (1024 * 1024 * 1024)) + "GB";
		}
		return fileSizeString;
	}

	public static Bundle getBundle(Serializable extra)
	{
		Bundle bd = new Bundle();
		// Uses the same "edconstants.extra" key that startNavi puts the park item under.
		bd.putSerializable("edconstants.extra", extra);
		return bd;
	}

	public static Bundle getArgument(Serializable column)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable("obj", column);
		return bundle;
	}

	/**
	 * 调用外部浏览器查看网页
	 */
	public static void startBrowerView(Context ctx, String uri)
	{
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(uri);
		intent.setData(content_url);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity. If no app
		// can view the URI, startActivity throws ActivityNotFoundException.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	public static void handleIntent(Intent intent, WXEntryActivity wxEntryActivity)
	{
		// wxApi must already have been created by register, showShareOption or loginByWeiXin.
		wxApi.handleIntent(intent, wxEntryActivity);
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean isNew(long created, int days)
	{
		// The current time is formatted to whole seconds and parsed back in the same zone, which
		// drops the milliseconds. created is in seconds, and whole elapsed days are compared with
		// days. Example: created 36 hours ago with days 2 gives 1 day, so true. A created time in
		// the future gives zero or a negative count, so the result is true whenever days is
		// positive.
		String tzId = TimeZone.getDefault().getID();

		TimeZone tz = TimeZone.getTimeZone(tzId);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(tz);
		String date = sdf.format(new Date());
		long l = (long) 24 * 60 * 60 * 1000; // 每天的毫秒数
		// 获取系统时间
		try
		{
			long currTime = sdf.parse(date).getTime();
			long time = (currTime - created * 1000);
			long day = time / l;
			if (day < days)
			{
				return true;
			}
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isNetworkConnected(Context context)
	{
		// A null context, no active network, or an active network that is not available gives
		// false.
		if (context != null)
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null)
			{
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public static boolean isEnd(int expire_at)
	{
		// expire_at is in seconds and is widened to milliseconds. The result is true only once the
		// current time, truncated to whole seconds, is strictly after it. Example: expire_at 100
		// becomes 100,000 ms, so a current time of exactly 100 s still gives false.
		long expireTime = expire_at * 1000L;

		String tzId = TimeZone.getDefault().getID();

		TimeZone tz = TimeZone.getTimeZone(tzId);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(tz);
		String date = sdf.format(new Date());
		// 获取系统时间
		try
		{
			long currTime = sdf.parse(date).getTime();
			if (currTime > expireTime)
			{
				return true;
			}
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static boolean close(Closeable io)
	{
		// A null stream is skipped and an IOException is only logged; true is returned in every
		// case.
		if (io != null)
		{
			try
			{
				io.close();
			} catch (IOException e)
			{
				LogUtils.e(e);
			}
		}
		return true;
	}

	/**
	 * 车位状态改变广播
	 * 
	 * @param act
	 */
	public static void sendCarStateBroad(Activity act)
	{
		// Each sender here builds an Intent that carries only an action string and broadcasts it
		// through the given context, so receivers must register the exact action text.
		Intent intent = new Intent();
		intent.setAction("com.alterex.edgle.action.car.state");
		act.sendBroadcast(intent);
	}

	/**
	 * 查询显示我的数量广播
	 * 
	 * @param act
	 */
	public static void sendCountBroad(Activity act)
	{
		Intent intent = new Intent();
		intent.setAction("com.alterex.edgle.action.count");
		act.sendBroadcast(intent);
	}

	/**
	 * 登录成功广播
	 * 
	 * @param act
	 */
	public static void sendLoginBroad(Activity act)
	{
		Intent intent = new Intent();
		intent.setAction("com.alterex.edgle.action.login");
		act.sendBroadcast(intent);
	}

	/**
	 * 停止广播
	 * 
	 * @param act
	 */
	public static void sendFinishBroad(Activity act)
	{
		Intent intent = new Intent();
		intent.setAction("com.alterex.edgle.action.finish");
		act.sendBroadcast(intent);
	}

	/**
	 * 个人中心退出程序广播
	 * 
	 * @param act
	 */
	public static void sendLogoutBroad(Context act)
	{
		Intent intent = new Intent();
		intent.setAction("com.alterex.edgle.action.logout");
		act.sendBroadcast(intent);
	}

	/**
	 * 充电分享
	 * 
	 * @param act
	 */
	public static void sendCommBroad(BaseActivity act)
	{
		Intent intent = new Intent();
		intent.setAction("com.alterex.edgle.eyecount");
		act.sendBroadcast(intent);
	}

	/**
	 * 清空购物车广播
	 * 
	 * @param act
	 */
	public static void sendChargeBroad(BaseActivity act)
	{
		Intent intent = new Intent();
		intent.setAction("com.alterex.edgle.charge");
		act.sendBroadcast(intent);
	}

	public static void sendNickBroad(BaseActivity act)
	{
		Intent intent = new Intent();
		intent.setAction("com.alterex.edgle.action.nick_update");
		act.sendBroadcast(intent);
	}

	public static void sendRechargeBroad(Activity act)
	{
		Intent intent = new Intent();
		intent.setAction("com.alterex.edgle.action.shield_notify");
		act.sendBroadcast(intent);
	}

	public static void sendAvatarBroad(BaseActivity act)
	{
		Intent intent = new Intent();
		intent.setAction("com.alterex.edgle.action.avatar_update");
		act.sendBroadcast(intent);
	}

	/**
	 * 开启充电红点通知
	 * 
	 * @param act
	 */
	public static void sendRedPointBroad(Activity act)
	{
		Intent intent = new Intent();
		intent.setAction("com.alterex.edgle.action.message.red.point");
		act.sendBroadcast(intent);
	}

	/**
	 * 发送头像广播
	 * 
	 * @param mBaseAct
	 * @param mDataAvatar
	 */
	public static void sendAvatarBroad(BaseActivity mBaseAct, Intent mDataAvatar)
	{
		// Reuses the caller's Intent, keeping its extras and overwriting any action it had.
		mDataAvatar.setAction("com.alterex.edgle.action.avatar_update");
		mBaseAct.sendBroadcast(mDataAvatar);

	}

	/**
	 * 发送位置广播
	 * 
	 * @param activity
	 */
	public static void sendUpdateAddress(Activity activity)
	{
		Intent intent = new Intent();
		intent.setAction("com.alterex.edgle.action.update.address");
		activity.sendBroadcast(intent);
	}

	/**
	 * With count fixed at 11 the first branch runs. Html.fromHtml parses the font tag, and
	 * toString keeps only the text, so the result is 11.
	 */
	public static String getString(int total_parking_space)
	{
		// the argument is not used; the count is fixed
		int count = 11;
		String times = "未知";
		if ((count) >= 10)
		{
			times = Html
					.fromHtml(
							"<font color=#32d37a>"
									+ (count)
									+ "</font>")
					.toString();
		} else if ((count) < 10 && (count) > 0)
		{
			times = Html
					.fromHtml(
							"<font color=#f23a3a>"
									+ (count)
									+ "</font>")
					.toString();
		}
		return times;
	}

	public static int getGPSState(Context mContext)
	{
		int gps_status = 2;// 0:启用状态 1: 连接断开状态 2: 权限拒绝
		LocationManager locationManager = null;
		try
		{
			// Only SecurityException is caught, which leaves the status at 2 when the lookup is
			// refused; other exceptions reach the caller.
			locationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (gps)
			{
				gps_status = 0x0;// GPS connected
			} else
			{
				gps_status = 0x01;// GPS Dis connected
			}
		} catch (SecurityException e)
		{
		}
		return gps_status;
	}

	public static Drawable getDrawable(int rsId)
	{
		// Loads through the application's Resources with no theme applied.
		return getContext().getResources().getDrawable(rsId);
	}

	public static void startTask(final Activity mContext,
			final UpdateDialog.ConfirmListener listener)
	{
		// Checks the default version-update page.
		startTask(PageViewURL.SETTING_VERSION_UDPATE, mContext, listener);
	}

	/**
	 * 获取服务器版本信息
	 * 
	 * @param mContext
	 */
	public static void startTask(PageViewURL pvu, final Activity mContext,
			final UpdateDialog.ConfirmListener listener)
	{
		RequestParams rps = new RequestParams();
		// Asks the server for the android release information.
		rps.put("type", "android");
		TaskMgr.doGet(mContext, pvu, rps,
				new DjHttpRespHandler(false)
				{

					// Network errors, a failed request and exceptions caught in onSuccess all
					// report onConfirm(true, false); onServerError reports nothing to the
					// listener.
					@Override
					public void onNetworkError(Context context, ErrorType error)
					{
						super.onNetworkError(context, error);
						if (listener != null)
						{
							listener.onConfirm(true, false);
						}
					}

					@Override
					public void onFailure(Throwable ex)
					{
						super.onFailure(ex);
						if (listener != null)
						{
							listener.onConfirm(true, false);
						}
					}

					@Override
					public void onPrepare()
					{
						super.onPrepare();
						// The checking toast appears only when the check was started from
						// SettingsAct.
						if (mContext instanceof SettingsAct)
						{
							UIUtils.showToastSafe(mContext.getResources()
									.getString(R.string.setting_update_going));
						}
					}

					@Override
					public void onServerError()
					{
						super.onServerError();
						if (mContext instanceof SettingsAct)
						{
							UIUtils.showToastSafe(mContext.getResources()
									.getString(R.string.net_service_error));
						}
					}

					@Override
					public void onSuccess(String str)
					{
						JSONObject jo = null;
						try
						{
							jo = new JSONObject(str);
							// optString gives empty text when version, url or is_update_version is
							// missing.
							String versionName = jo.optString("version");
							String url = jo.optString("url");
							String isUpdate = jo
									.optString("is_update_version");
							String[] mUpdate = isUpdate.split("\\.");
							// getString throws when "etc" is absent. The handler then ends in the
							// JSONException catch, which calls the listener without showing a
							// dialog.
							String etc = jo.getString("etc");
							// 是否下载新版本
							if (isNeedUpdate(mContext, versionName))
							{
								// The listener hears about the update before any dialog is shown.
								if (listener != null)
								{
									listener.onConfirm(false, true);
								}
								// Only from LaunchAct is the notice flag saved; in the no-update
								// branch, SettingsAct removes it again.
								if (mContext instanceof LaunchAct)
								{
									SPUtils.saveString(
											"app.update.notice",
											"true");
								}
								// 本地版本号
								String[] mVersion = mContext
										.getPackageManager()
										.getPackageInfo(
												mContext.getPackageName(), 0).versionName
										.split("\\.");

								// An is_update_version that equals the text null selects the plain
								// dialog with the flag false.
								if (isUpdate.equals("null"))
								{
									// 正常升级 不用提示提示
									UpdateDialog.showDialog(mContext, "", url,
											versionName, listener, false, etc);
								} else
								{
									// A local version at or below is_update_version shows the
									// dialog with the flag true. A newer local version shows it
									// with false. Parts are compared as in isNeedUpdate; a
									// non-numeric part ends in the outer catch and no dialog appears.
									if (compareVersionParts(mVersion, mUpdate) <= 0)
									{
										UpdateDialog.showDialog(mContext, "",
												url, versionName, listener,
												true, etc);
									} else
									{
										UpdateDialog.showDialog(mContext, "",
												url, versionName, listener,
												false, etc);
									}
								}
								HAS_NEW_VERSION = true;
							} else
							{
								// 无更新
								if (mContext instanceof SettingsAct)
								{
									// Only from SettingsAct is the notice flag removed and the
									// no-update toast shown; other screens just get
									// onConfirm(true, false) below.
									SPUtils.remove(mContext,
											"app.update.notice");
									Toast.makeText(mContext,
											R.string.setting_no_update_version,
											Toast.LENGTH_SHORT).show();
								}
								HAS_NEW_VERSION = false;

								if (listener != null)
								{
									listener.onConfirm(true, false);
								}
							}
						} catch (Resources.NotFoundException e)
						{
							e.printStackTrace();
							if (listener != null)
								listener.onConfirm(true, false);
						} catch (JSONException e)
						{
							e.printStackTrace();
							if (listener != null)
								listener.onConfirm(true, false);
						} catch (PackageManager.NameNotFoundException e)
						{
							e.printStackTrace();
							if (listener != null)
								listener.onConfirm(true, false);
						} catch (Exception e)
						{
							// Reached by runtime errors such as NumberFormatException from a
							// non-numeric version part; unlike the other catches, it prints
							// nothing.
							if (listener != null)
								listener.onConfirm(true, false);
						}
					}
				});
	}

	/**
	 * 设置电话号为带*
	 */
	public static String setPhoneAsterisk(String phone)
	{
		// Strings longer than six characters have positions 3 to 6 masked: 13800138000 becomes
		// 138****8000, and 1234567 becomes 123****. Null, empty or six-character-or-shorter input
		// gives null.
		if (!TextUtils.isEmpty(phone) && phone.length() > 6)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < phone.length(); i++)
			{
				char c = phone.charAt(i);
				if (i >= 3 && i <= 6)
				{
					sb.append("*");
				} else
				{
					sb.append(c);
				}
			}
			return sb.toString();
		}
		return null;
	}

	public static String getCardNumber(String str)
	{
		// Splits the text into groups of four joined by single spaces, with no space at the end:
		// 1234567890 gives 1234 5678 90. An exact multiple such as 12345678 gives 1234 5678,
		// because a space is added only when text remains after the group. Empty input gives empty
		// text.
		StringBuilder sb = new StringBuilder();
		int strLength = str.length();
		for (int index = 0; index < strLength;)
		{

			int newIndex = index + 4;

			int tempIndex = newIndex > strLength ? strLength
					: newIndex;

			CharSequence subSequence = str.subSequence(index, tempIndex);
			sb.append(subSequence);
			index = tempIndex;

			if (newIndex < strLength)
			{
				sb.append(" ");
			}

		}
		return sb.toString();
	}

	/**
	 * 检测是否有emoji表情
	 */
	public static boolean containsEmoji(String source)
	{
		// Returns true at the first char that isEmojiCharacter rejects. Surrogate halves 0xD800 to
		// 0xDFFF fall outside its ranges, so any character above U+FFFF, as most emoji are, gives
		// true. Control chars below 0x20 other than NUL, tab, line feed and carriage return also
		// give true, as do 0xFFFE and 0xFFFF. An empty string gives false.
		int len = source.length();
		for (int i = 0; i < len; i++)
		{
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint))
			{
				// 判断到了这里表明，确认有表情字符
				return true;
			}
		}
		return false;
	}

	private static boolean isEmojiCharacter(char codePoint)
	{
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	public static String getShareUrl(int id, String url)
	{
		// The id and url are appended to the fixed base with no separator added between them.
		return "http://admin.app.example/apps/" + id + url;
	}

	/**
	 * 提取字符串中的数字
	 */
	public static String getNumbers(String content)
	{
		StringBuilder sb = new StringBuilder();
		// Joins every run of digits in order: a12b3 gives 123, and text with no digits gives empty
		// text.
		Pattern p = Pattern.compile("(\\d+)");
		Matcher m = p.matcher(content);
		while (m.find())
		{
			String find = m.group(1).toString();
			sb.append(find);
		}

		return sb.toString();
	}
}
