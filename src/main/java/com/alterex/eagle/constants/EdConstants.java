package com.alterex.eagle.constants;

import android.Manifest;
import android.app.Activity;

import com.alterex.eagle.R;
import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelnodor.utils.Constants;

/**
 * Keys, choices and the state the screens share: the last location and its address, the open
 * route screens.
 */
public class EdConstants {

	/**
	 * The last location fix; null until the first one.
	 */
	public static LatLng mLoacation;
	/**
	 * Address text of the last fix ("district，city"), its city and province.
	 */
	public static String mLocalState;
	public static String mLocalCity;
	public static String mProvice;
	/**
	 * The address the side menu shows.
	 */
	public static String mSlideLocalState;

	/**
	 * The route screens that the end-of-navigation screens close.
	 */
	public static Activity ROUTETASKACT;
	public static Activity STOREROUTETASK;

	/**
	 * Extra keys of the navigation screens.
	 */
	public static String modesize = "edconstants.extra.modesize";
	public static String navitime = "edconstants.extra.navitime";
	public static String navistop = "edconstants.extra.navistop";

	/**
	 * How every list image is shown: kept in memory and on disk, a grey placeholder while it loads
	 * or when it cannot.
	 */
	public static DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_n_bg).showImageForEmptyUri(R.drawable.img_n_bg)
			.showImageOnFail(R.drawable.img_n_bg).cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * The charging times offered at an e-bike pile that charges by the hour.
	 */
	public static String[] BIKE_TIME = { "1小时", "2小时", "3小时", "4小时", "5小时", "6小时", "7小时", "8小时", "9小时",
			"10小时" };
	/**
	 * The charging times offered at a pile that charges per shield: filled from its price (price x
	 * 1 ... 5 hours) when the pile is shown.
	 */
	public static String[] fee_type_shield = new String[5];

	public static String[] readPhonePer = { Manifest.permission.READ_PHONE_STATE };
	public static String[] locationPer = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };
	public static String[] cameraPer = { Manifest.permission.CAMERA };

	/**
	 * The folder of the cached avatars (the user utils look for "/data/avatar/" in their paths) and
	 * the data cache that the settings screen measures and clears.
	 */
	public static String PRIVATE_CACHE_DIR = Constants.BASE_SDCARD_DIR + "/data/avatar/";
	public static String DATA_CACHE_DIR = Constants.BASE_DATA_CACHE_DIR;

}
