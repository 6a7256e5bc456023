package com.alterex.eagle.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.alterex.eagle.base.BaseApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings kept in SharedPreferences. The plain methods use the file "config", with the context
 * given or the application's; the ...Or methods keep the map filter's working, default and saved
 * choices (keys prefixed DIVISION_TEMP, DIVISION_DEFAULT, DIVISION_FOREVER) and its point cache in
 * their own file for the map's mode, car or bike, which the map saves as "charging_pile":
 * "config_or_car" or "config_or_bike".
 */
public class SPUtils {

	private static final String SP_NAME = "config";
	private static final String SP_NAME_OR = "config_or";

	/** The context may be null (UIHelper's route modes read with its context not set): the application's then. */
	private static SharedPreferences sp(Context context) {
		return (context == null ? BaseApplication.getApplication() : context).getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences sp() {
		return sp(BaseApplication.getApplication());
	}

	private static SharedPreferences spOr() {
		return BaseApplication.getApplication().getSharedPreferences(SP_NAME_OR + "_" + getString("charging_pile", "car"), Context.MODE_PRIVATE);
	}

	/**
	 * A copy, so that callers may change the set they get and save it again.
	 */
	private static Set<String> copy(Set<String> set) {
		return set == null ? null : new HashSet<String>(set);
	}

	public static void saveString(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	public static void saveString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	public static void saveLong(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return sp(context).getLong(key, defValue);
	}

	public static void saveStringSet(String key, Set<String> values) {
		sp().edit().putStringSet(key, values).commit();
	}

	public static Set<String> getStringSet(Context context, String key, Set<String> defValues) {
		return copy(sp(context).getStringSet(key, defValues));
	}

	public static void remove(String key) {
		sp().edit().remove(key).commit();
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).commit();
	}

	public static void saveStringOr(String key, String value) {
		spOr().edit().putString(key, value).commit();
	}

	public static String getStringOr(String key, String defValue) {
		return spOr().getString(key, defValue);
	}

	public static void saveBooleanOr(String key, boolean value) {
		spOr().edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanOr(String key, boolean defValue) {
		return spOr().getBoolean(key, defValue);
	}

	public static void saveIntOr(String key, int value) {
		spOr().edit().putInt(key, value).commit();
	}

	public static int getIntOr(String key, int defValue) {
		return spOr().getInt(key, defValue);
	}

	public static void saveStringSetOr(String key, Set<String> values) {
		spOr().edit().putStringSet(key, values).commit();
	}

	public static Set<String> getStringSetOr(String key, Set<String> defValues) {
		return copy(spOr().getStringSet(key, defValues));
	}

	public static void removeOr(String key) {
		spOr().edit().remove(key).commit();
	}

}
