/*
 * Loads the current user lazily from shared preferences into one static User, rewrites fields of
 * the stored JSON, and chooses which avatar an image view shows. Most static helpers call
 * loadUserFromSp when the cache is null and then read the cache directly. Each write to the main
 * user JSON goes through saveUserToSp, which clears the cache so the next read parses the stored
 * text again. Logout sends a server DELETE, deletes the local avatar file, stores "{}" so the
 * reloaded user is anonymous, and broadcasts the change.
 */
package com.alterex.eagle.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import cn.jpush.android.api.JPushInterface;

import com.pelnodor.utils.CDLog;
import com.pelnodor.view.CircleImageLoaderView;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.BaseApplication;
import com.alterex.eagle.model.CarInfoShow;
import com.alterex.eagle.model.User;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.CircleImageViewB;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the signed-in user as a static cache and persists it as JSON under
 * "com.alterex.userutils.user". A locally chosen avatar is stored apart under that key plus
 * ".local.avatar" and the user id.
 */
public class UserUtils {

	/**
	 * Shared cache of the parsed user; null means not loaded yet, and saveUserToSp resets it to
	 * null so the next load reads storage again.
	 */
	public static User user;
	/**
	 * Returns the cached user if there is one; otherwise parses the stored JSON into a new User. A
	 * missing value reads as "{}". A string that is not JSON leaves the cache null and returns
	 * null. A failure after the new User is assigned also returns null, while the partly filled
	 * user stays cached.
	 */
	public static User loadUserFromSp() {
		try {
			if (user != null) {
				return user;
			}

			String content = SPUtils.getString(
					"com.alterex.userutils.user", "{}");
			JSONObject jo = new JSONObject(content);
			user = new User();
			// A length of 2 or less matches "{}", the value clearLogout writes, so no fields are
			// read and the user is marked anonymous.
			if (content.length() <= 2) {
				user.setAny(true);
				return user;
			}
			user.setNick_name(jo.optString("nick_name"));
			user.setReal_name(jo.optString("real_name"));
			user.setPhone(jo.optString("phone"));
			user.setLogin_name(jo.optString("login_name"));
			user.setAuth_token(jo.optString("auth_token"));
			// optInt gives 0 when "id" is absent, and saveAvartar(String) treats id 0 as having no
			// account to store an avatar for.
			user.setId(jo.optInt("id"));
			user.setSum_record(jo.optInt("sum_record"));
			user.setSex(jo.optString("sex"));
			user.setShield(jo.optString("shield"));// 屏蔽状态
			user.setPassword(jo.optBoolean("has_password"));
			user.setPay_password(jo.optBoolean("has_pay_password"));
			user.setIdentity_type(jo.optString("identity_type"));
			user.setType(jo.optString("type"));
			user.setCreate_at(jo.optLong("created_at"));
			user.setUpdate_at(jo.optLong("updated_at"));
			// The nested car object is turned into its string form and parsed into the model
			// class; without a car object the user's car stays unset.
			JSONObject carJson = jo.optJSONObject("car");
			if(carJson!=null)
			user.setCar(JSONUtils.fromJson(carJson.toString(),
					CarInfoShow.UserCar.class));

			user.setAny(false);
			// Only the large_url of the nested avatar object is kept as the remote avatar.
			JSONObject avatar = jo.optJSONObject("avatar");
			if (avatar != null) {
				user.setAvatar(avatar.optString("large_url"));
			}
			// The local avatar lives under a per-user key; for example, id 42 reads
			// "com.alterex.userutils.user.local.avatar42". A missing entry gives "{}" and an empty
			// local_avatar.
			String contentCache = SPUtils
					.getString(
							"com.alterex.userutils.user.local.avatar"
									+ user.getId(), "{}");
			JSONObject local_avatar = new JSONObject(contentCache);
			user.setLocal_avatar(local_avatar.optString("local_avatar"));

			return user;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 加载用户头像信息
	@Deprecated
	public static void saveAvartar(User user, CircleImageLoaderView profileView) {
		// Null or anonymous users get the default image when a view exists; a null view just
		// returns.
		if (user == null || user.isAny() || profileView == null) {
			if (user != null && profileView != null) {
				profileView.setImageResource(user.getDefaultAvatarId());
			}
			return;
		}
		CDLog.debug("avatar=" + user.getAvatar());
		if (user.getAvatar() != null && !user.getAvatar().isEmpty()) {
			CDLog.debug(">>>saveAvartar" + user.getAvatar());
			// An avatar path containing "/data/avatar/" plus the user id is shown as a local file;
			// anything else is loaded by tag, with the default resource as fallback.
			if (user.getAvatar().indexOf("/data/avatar/" + user.getId()) > -1) {
				profileView.setImageURI(Uri.fromFile(new File(user.getAvatar())));
			} else {
				profileView.setImageTag(user.getAvatar(), user.getDefaultAvatarId());
			}
		} else {
			profileView.setImageResource(user.getDefaultAvatarId());
		}
	}

	/**
	 * Same as the three-argument form with noNull false.
	 */
	public static void saveAvartar(CircleImageViewB profileView, int defaultResId) {
		saveAvartar(profileView, defaultResId, false);
	}

	// 加载用户头像信息
	public static void saveAvartar(CircleImageViewB profileView, int defaultResId, boolean noNull) {

		// Reads the static user, not a passed one; noNull is handed to the view unchanged each
		// time the default image is used.
		if (profileView == null) {
			return;
		}
		if (user == null || user.isAny()) {
			profileView.setImageBitmap(defaultResId, noNull);
			return;
		}

		CDLog.e("avatar=" + user.getLocal_avatar());
		// Order of preference: a usable local avatar file, then the remote avatar URL, then the
		// default resource.
		if (!isEmpty(user)) {
			profileView.setImageURI(user.getLocal_avatar());
		} else if (user.getAvatar() != null && !user.getAvatar().isEmpty()) {
			CDLog.debug("saveAvartar>>>" + user.getAvatar());
			profileView.setImageTag(user.getAvatar(), defaultResId);
		} else {
			profileView.setImageBitmap(defaultResId, noNull);
		}
	}

	/**
	 * Returns true when there is no usable local avatar: a null user, a blank path, a string that
	 * java.net.URI or File rejects, a missing file, or a path that fails the check against
	 * "/data/avatar/" and the static user's id.
	 */
	private static boolean isEmpty(User mUser) {
		boolean isEmpty = true;
		if (mUser != null) {
			String local_avatar = mUser.getLocal_avatar();
			if (!StringUtils.isEmpty(local_avatar)) {
				try {
					File file = new File(URI.create(local_avatar));
					isEmpty = !file.exists() || !StringUtils.contains(local_avatar, "/data/avatar/", String.valueOf(user.getId()));
				} catch (IllegalArgumentException e) {
					isEmpty = true;
				}
			}
		}
		return isEmpty;
	}

	/**
	 * Stores the raw JSON as given, clears the cache and parses it again, so the returned User
	 * reflects exactly what was stored.
	 */
	public static User saveUserToSp(String content) {
		SPUtils.saveString(
				"com.alterex.userutils.user", content);
		user = null;
		return UserUtils.loadUserFromSp();
	}

	public static void saveAvartar(Uri uri) {
		saveAvartar(uri.toString());
	}

	/**
	 * Makes sure the cache is loaded, then ignores anonymous users and id 0. The URI is merged
	 * into the existing per-user JSON, so other keys stored there are kept.
	 */
	public static void saveAvartar(String uri) {
		try {
			if (user == null) {
				loadUserFromSp();
			}
			if (user.isAny() || user.getId() == 0) {
				return;
			}
			user.setLocal_avatar(uri);

			String content = SPUtils
					.getString(
							"com.alterex.userutils.user.local.avatar"
									+ user.getId(), "{}");
			JSONObject jo = new JSONObject(content);
			jo.put("local_avatar", user.getLocal_avatar());
			SPUtils.saveString(
					"com.alterex.userutils.user.local.avatar"
							+ user.getId(), jo.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encodes a full-quality JPEG of the bitmap as Base64; with the DEFAULT flag the output is
	 * wrapped with line breaks.
	 */
	public static String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 参数100表示不压缩
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * Creates missing parent directories first; the finally block closes the stream even if
	 * compress fails, and any IOException is only printed.
	 */
	public static void saveBitmapFile(Bitmap bitmap, File file) {
		try {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));

			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 将bitmap压缩成JPEG;100表示压缩率为0，即不进行压缩;将文件输出到输出流bos中
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Relies on loadUserFromSp having filled the cache; setAny and isAny use the same
	 * load-then-read pattern.
	 */
	public static String getNick() {
		if (user == null) {
			loadUserFromSp();
		}
		return user.getNick_name();
	}

	public static void setAny(boolean b) {
		if (user == null) {
			loadUserFromSp();
		}
		// Changes only the in-memory flag; storage is untouched, so the next reload after
		// saveUserToSp takes the flag from the stored JSON again.
		user.setAny(b);
	}

	public static boolean isAny(){
		if (user == null) {
			loadUserFromSp();
		}
		return user.isAny();
	}
	/**
	 * Anonymous users are left alone. For others, the server logout request is sent without
	 * waiting for its reply, and local state is cleared at once.
	 */
	public static void logout(Activity context) {
		if (user == null) {
			loadUserFromSp();
		}
		if (!user.isAny()) {
			doLogout(context);
			clearLogout(context);
		}
	}

	public static void clearLogout(Activity context){
		try{
			// The stored local avatar is a URI string, and its path names the file to delete. Any
			// failure here, such as a missing value, is printed and does not stop the rest of the
			// logout.
			File file = new File(Uri.parse(user.getLocal_avatar()).getPath());
			if(file.exists()){
			file.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Writing "{}" makes the reload return an anonymous user, so later isAny calls report
		// logged out.
		saveUserToSp("{}");
	
	    SPUtils.remove(BaseApplication.getApplication(), "edconstants.extra.shield");
		UIHelper.sendLogoutBroad(context);
	
	}
	/**
	 * Local clearing here waits for the push-unregistration DELETE to succeed, unlike logout,
	 * which clears at once.
	 */
	private static void unRegistJPUSH(final Activity context) {
		RequestParams params = new RequestParams();
		params.put("registration_id", JPushInterface.getRegistrationID(context));
		TaskMgr.doDelete(context, PageViewURL.UNREGIST_JPUSH, params,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(String str) {
						super.onSuccess(str);
						doLogout(context);
						clearLogout((Activity) context);
					}
				});
	}

	
	/**
	 * Sends no params and uses a handler built with false; the response is not examined.
	 */
	protected static void doLogout(Context context) {
		TaskMgr.doDelete(context, PageViewURL.LOGOUT, null,
				new DjHttpRespHandler(false));
	}

	/**
	 * Edits the stored JSON text rather than the cached user. If nothing is stored, the empty
	 * default is not valid JSON, so the JSONException is printed and nothing is saved.
	 */
	public static void savePayPwd(boolean isOpen) {
		try {
			if (user == null) {
				loadUserFromSp();
			}
			String content = SPUtils
					.getString(
							"com.alterex.userutils.user", "");
			JSONObject jo = new JSONObject(content);
			jo.put("has_pay_password", isOpen);
			saveUserToSp(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as savePayPwd, for the has_password flag, which loadUserFromSp maps to
	 * setPassword.
	 */
	public static void saveLoginPwd(boolean isOpen) {
		try {
			if (user == null) {
				loadUserFromSp();
			}
			String content = SPUtils.getString("com.alterex.userutils.user", "");
			JSONObject jo = new JSONObject(content);
			jo.put("has_password", isOpen);
			saveUserToSp(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The car is serialised with Gson and parsed into a JSONObject so it nests under "car" as an
	 * object, not a string. saveUserToSp then rebuilds the cache, replacing the user just updated
	 * in memory.
	 */
	public static void saveCar(CarInfoShow.UserCar userCar) {
		try {
			if (user == null) {
				loadUserFromSp();
			}
			user.setCar(userCar);
			String content = SPUtils
					.getString(
							"com.alterex.userutils.user", "");
			Gson gson=new Gson();
			String car=gson.toJson(userCar);
			JSONObject  carJson=new JSONObject(car);
			JSONObject jo = new JSONObject(content);
			if(jo.has("car"))
			jo.put("car", carJson);
			else{
			jo.put("car", carJson);
			}
			saveUserToSp(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs out, then opens SlideMenuAct with two marker extras and finishes the calling activity.
	 */
	public static void logout(BaseActivity settingAct, boolean b) {
		logout(settingAct);
		Bundle bundle = new Bundle();
		bundle.putString("settingAct","settingAct");
		bundle.putString("myloginout","myloginout");
		UIUtils.startActivity(settingAct, SlideMenuAct.class, false,bundle);
		settingAct.finishItSelf();
	}
	
	
	/**
	 * 
	 * 保存用户头像信息，如果未获取到数据则利用默认动态加载远程头像，默认头像存储在RemoteConfigHelper中
	 *  
	 */
	public static void saveAvartarDefault(CircleImageViewB left){
		// The bitmap comes from remote config by name. It is used only when present and the user
		// is anonymous or has no remote avatar; otherwise the normal lookup runs with user_icon_x
		// and noNull true.
		Bitmap bitmap= RemoteConfigHelper.getInstance().getHomeByname("fu_portrait_bg");
		if (bitmap!=null&&(isAny()||StringUtils.isEmpty(loadUserFromSp().getAvatar()))) {
			left.setImageBitmap(bitmap, true);
		} else {
			saveAvartar(left,R.drawable.user_icon_x, true);
		}
	}
}
