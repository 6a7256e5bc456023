/*
 * Keeps the signed-in user in the static field user, parsed from a JSON record stored through
 * SPUtils; a record of "{}" produces a guest whose any flag is true. Every writer rewrites the
 * stored JSON and goes through saveUserToSp, which clears the cache and reparses, so the cached
 * object follows storage. The local avatar URI is kept under a separate key suffixed with the user
 * id, so rewriting the profile does not lose it. The avatar display methods choose between a local
 * file, a remote URL and a default image. Logout sends a DELETE request, then wipes the stored
 * record and broadcasts the change.
 */
package com.alterex.eagle.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.BaseApplication;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.CarInfoShow;
import com.alterex.eagle.model.User;
import com.alterex.eagle.model.UserRealNameShow;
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

public class UserUtils {

	/**
	 * Cached user; null means not loaded yet, and most getters fill it lazily through
	 * loadUserFromSp before reading it.
	 */
	public static User user;

	/**
	 * 获取用户从SharedPrefrence中
	 * 
	 * @return
	 */
	public static User loadUserFromSp() {
		try {
			// Storage is not reread while the cache is set, so code that changes storage must null
			// user first, as saveUserToSp does.
			if (null != user) {
				return user;
			}

			String info = SPUtils.getString("com.alterex.userutils.user", "{}");
			JSONObject jo = new JSONObject(info);
			user = new User();
			// The default "{}" has length 2, so a missing or cleared record yields a guest with
			// any true and no other fields read.
			if (info.length() <= 2) {
				user.setAny(true);
				return user;
			} else {
				user.setNick_name(jo.optString("nick_name"));
				user.setReal_name(jo.optString("real_name"));
				user.setPhone(jo.optString("phone"));
				user.setLogin_name(jo.optString("login_name"));
				user.setAuth_token(jo.optString("auth_token"));
				user.setId(jo.optInt("id"));
				user.setSum_record(jo.optInt("sum_record"));
				user.setSex(jo.optString("sex"));
				user.setShield(jo.optString("shield"));
				// Stored keys has_password and has_pay_password feed setters with different names,
				// as created_at and updated_at do below.
				user.setPassword(jo.optBoolean("has_password"));
				user.setPay_password(jo.optBoolean("has_pay_password"));
				user.setFrom_thirdparty(jo.optString("from_thirdparty"));
				user.setIdentity_type(jo.optString("identity_type"));
				user.setType(jo.optString("type"));
				user.setCreate_at(jo.optLong("created_at"));
				user.setUpdate_at(jo.optLong("updated_at"));
				user.setSign_in_count(jo.optString("sign_in_count"));
				user.setPmc_refunding_count(jo.optInt("pmc_refunding_count"));
				user.setPmc_using_count(jo.optInt("pmc_using_count"));
				user.setPmc_created_count(jo.optInt("pmc_created_count"));

				user.setKa_submitted_count(jo.optInt("ka_submitted_count"));
				user.setLock(jo.optInt("lock"));
				user.setMy_products_count(jo.optInt("my_products_count"));
				user.setBill_unpaid_count(jo.optInt("bill_unpaid_count"));

				JSONObject carJson = jo.optJSONObject("car");
				if (carJson != null) {
					user.setCar(JSONUtils.fromJson(carJson.toString(), CarInfoShow.UserCar.class));
				}

			    JSONObject nameJson = jo.optJSONObject("nameBean");
                if(nameJson != null){
                    user.setNameBean(JSONUtils.fromJson(nameJson.toString(), UserRealNameShow.ItemsBean.class));
                }

				user.setAny(false);
				JSONObject avatar = jo.optJSONObject("avatar");
				if (null != avatar) {
					user.setAvatar(avatar.optString("large_url"));
				}
				// Keyed by user id so it survives saveUserToSp replacing the profile JSON; with
				// the "{}" default, optString gives an empty local avatar.
				String cacheAvatar = SPUtils.getString("com.alterex.userutils.user.local.avatar" + user.getId(), "{}");
				JSONObject local_avatar = new JSONObject(cacheAvatar);
				user.setLocal_avatar(local_avatar.optString("local_avatar"));
				return user;
			}

		} catch (Exception e) {
			// Any parse failure is logged and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取用户头像
	 */
	public static void saveAvartar(CircleImageViewB profileView, int defaultAvartar) {
		// Same as the three-argument form with isLeftImage false.
		saveAvartar(profileView, defaultAvartar, false);

	}

	/**
	 * 获取用户头像
	 */
	public static void saveAvartar(CircleImageViewB profileView, int defaultAvartar, boolean isLeftImage) {
		if (profileView == null) {
			return;
		}
		// Guests and an unloaded cache get the default drawable; this overload does not load from
		// storage itself.
		if (user == null || user.isAny()) {
			profileView.setImageBitmap(defaultAvartar, isLeftImage);
			return;
		}

		// A usable local file takes priority; otherwise a non-empty remote URL is handed to
		// setImageTag with the default drawable, else the default is shown.
		if (!isEmpty(user)) {

			profileView.setImageURI(user.getLocal_avatar());
		} else if (user.getAvatar() != null && user.getAvatar().isEmpty() == false) {
			profileView.setImageTag(user.getAvatar(), defaultAvartar);
		} else {
			profileView.setImageBitmap(defaultAvartar, isLeftImage);
		}
	}

	/**
	 * Returns false only when local_avatar is non-empty, names an existing file, and passes the
	 * StringUtils.contains check against "/data/avatar/" and the cached user's id.
	 */
	private static boolean isEmpty(User mUser) {
		if (null != mUser) {
			String local_avatar = mUser.getLocal_avatar();
			if (!StringUtils.isEmpty(local_avatar)) {
				// File(URI) needs an absolute file: URI; other forms throw here.
				File file = new File(URI.create(local_avatar));
				if (file.exists() && StringUtils.contains(local_avatar, "/data/avatar/",String.valueOf(user.getId()))) {
					return false;
				} else {
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * 获取用户从SharedPrefrence中 java.lang.String
	 * 
	 * @param userInfo
	 * @return
	 */
	public static User saveUserToSp(String userInfo) {
		// Storing "{}" turns the reloaded user into a guest.
		SPUtils.saveString("com.alterex.userutils.user", userInfo);
		// 重新加载
		user = null;
		return loadUserFromSp();
	}

	/**
	 * 根据URL保存头像
	 * 
	 * @param uri
	 */
	public static void saveAvartar(Uri uri) {
		saveAvartar(uri.toString());
	}

	public static void saveAvartar(String uri) {
		try {

			if (user == null) {
				loadUserFromSp();
			}
			// An id of 0 is the optInt default for a record without id, so such users get no
			// avatar entry.
			if (user.isAny() || user.getId() == 0) {
				return;
			}
			user.setLocal_avatar(uri);
			// Read-modify-write keeps any other keys already in the per-id avatar JSON.
			String info = SPUtils.getString("com.alterex.userutils.user.local.avatar" + user.getId(), "{}");
			JSONObject jo = new JSONObject(info);
			jo.put("local_avatar", user.getLocal_avatar());
			SPUtils.saveString("com.alterex.userutils.user.local.avatar" + user.getId(), jo.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Base64.DEFAULT wraps the output with line breaks.
		bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 参数100表示最高质量
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * 将Bitmap 图片保存到本地文件
	 * 
	 * @param bitmap
	 */
	public static void saveBitmapFile(Bitmap bitmap, File file) {
		// Missing parent directories are created before the stream is opened.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} finally {
				// The stream is closed even if compress or flush throws; IOException is only
				// logged, so callers are not told of failure.
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取昵称
	 * 
	 * @return
	 */
	public static String getNick() {
		if (user == null) {
			loadUserFromSp();
		}

		return user.getNick_name();
	}

	public static void setAny(boolean any) {
		if (user == null) {
			loadUserFromSp();
		}
		UserUtils.user.setAny(any);
	}

	/**
	 * 获取是否登陆
	 * 
	 * @return
	 */
	public static boolean isAny() {
		if (user == null) {
			loadUserFromSp();
		}
		return user.isAny();
	}

	/**
	 * 退出
	 * 
	 * @param context
	 */
	public static void logout(Context context) {
		if (user == null) {
			loadUserFromSp();
		}
		// Guests skip logout entirely; otherwise the server request is sent and local state
		// cleared at once, without waiting for the response.
		if (user.isAny() == false) {
			doLogout(context);
			clearLogout(context);
		}
	}

	/**
	 * 清除退出信息
	 * 
	 * @param context
	 */
	public static void clearLogout(Context context) {
		try {
			// Deletes the cached avatar file; failures are logged so the clearing below still
			// runs.
			File file = new File(Uri.parse(user.getLocal_avatar()).getPath());
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resets the cache to a guest, drops the stored shield value and broadcasts the logout.
		saveUserToSp("{}");
		SPUtils.remove(BaseApplication.getApplication(), "edconstants.extra.shield");
		UIHelper.sendLogoutBroad(context);
	}

	/**
	 * Removes this device's push registration id on the server, and only on success logs out and
	 * clears local state using the handler's context.
	 */
	private static void unRegistJPUSH(final Activity context) {
		RequestParams params = new RequestParams();
		params.put("registration_id", JPushInterface.getRegistrationID(context));
		TaskMgr.doDelete(context, PageViewURL.UNREGIST_JPUSH, params, new DjHttpRespHandler(false) {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				doLogout(this.context);
				clearLogout(this.context);
			}

		});
	}

	protected static void doLogout(Context context) {
		// Fire-and-forget DELETE with no parameters; the handler's result is not used here.
		TaskMgr.doDelete(context, PageViewURL.LOGOUT, null, new DjHttpRespHandler(false));
	}

	public static void savePayPwd(boolean isOpen) {
		try {
			if (user == null) {
				loadUserFromSp();
			}
			// With no stored record the empty default makes JSONObject throw; that is logged and
			// nothing is saved.
			String info = SPUtils.getString("com.alterex.userutils.user", "");
			JSONObject jo = new JSONObject(info);
			// Only has_pay_password changes; saving via saveUserToSp rebuilds the cached user from
			// the updated JSON.
			jo.put("has_pay_password", isOpen);
			saveUserToSp(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void saveLoginPwd(boolean isOpen) {
		try {
			if (user == null) {
				loadUserFromSp();
			}
			String info = SPUtils.getString("com.alterex.userutils.user", "");
			JSONObject jo = new JSONObject(info);
			jo.put("has_password", isOpen);
			saveUserToSp(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void saveCar(CarInfoShow.UserCar userCar) {
		try {
			if (user == null) {
				loadUserFromSp();
			}
			// The car set on the cache is replaced when saveUserToSp reparses the record and
			// rebuilds it through JSONUtils.
			UserUtils.user.setCar(userCar);
			String info = SPUtils.getString("com.alterex.userutils.user", "");
			Gson gson = new Gson();
			String carInfo = gson.toJson(userCar);
			JSONObject carJson = new JSONObject(carInfo);
			JSONObject jo = new JSONObject(info);
			// Either branch stores the Gson-serialized car under "car", replacing any previous
			// value.
			if (jo.has("car")) {
				jo.put("car", carJson);
			} else {
				jo.put("car", carJson);
			}
			saveUserToSp(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

    public static void logout(BaseActivity settingAct, boolean anySafe) {
		// anySafe is not consulted; this behaves like logout(Context).
		logout(settingAct);
    }

	/**
	 * 获取用户头像
	 */
	public static void saveAvartarDefault(CircleImageViewB profileView) {
			// When the remote-config bitmap exists it is shown to guests and to users without a
			// remote avatar URL; otherwise display falls back to saveAvartar with the default
			// drawable as a left image.
			Bitmap bitmap = RemoteConfigHelper.getInstance().getHomeByname("fu_portrait_bg");
			if (null != bitmap) {
				if (isAny()) {
					profileView.setImageBitmap(bitmap, true);
				} else {
					User user = loadUserFromSp();
					if (StringUtils.isEmpty(user.getAvatar())) {
						profileView.setImageBitmap(bitmap, true);
					} else {
						saveAvartar(profileView, R.drawable.default_avatar_bg, true);
					}
				}
			} else {
				saveAvartar(profileView, R.drawable.default_avatar_bg, true);
			}

	}
}
