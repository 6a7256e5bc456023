/*
 * Keeps the signed-in company user in a static cache that is backed by a JSON string in SPUtils.
 * loadUserFromSp parses that string once, and later calls return the cached object. Each save
 * method writes JSON, clears the cache and reloads, so the cache always matches what was stored.
 * The local avatar URI lives under a separate key ending in the user id. Avatar display tries a
 * local file first, then the remote URL, then a default. Logout sends delete requests to the
 * server, wipes the stored record and avatar file, and broadcasts the change.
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
import com.alterex.eagle.model.CompanyList;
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

public class CompanyUserUtils {
	/**
	 * Static cache: null means not loaded yet; most methods here load it lazily before use.
	 */
	public static User user;
	/**
	 * 获取本地用户对象的方法
	 */
	public static User loadUserFromSp() {
		User user = null;
		try {
			// A cached user is returned without reading preferences again.
			if (CompanyUserUtils.user != null) {
				user = CompanyUserUtils.user;
			} else {
				String userJson = SPUtils.getString("com.alterex.userutils.company.user", "{}");
				JSONObject jo = new JSONObject(userJson);
				CompanyUserUtils.user = new User();
				// The default "{}" is two characters long, so an empty or cleared record yields an
				// anonymous user flagged with setAny(true).
				if (userJson.length() <= 2) {
					CompanyUserUtils.user.setAny(true);
					user = CompanyUserUtils.user;
				} else {
					CompanyUserUtils.user.setNick_name(jo.optString("nick_name"));
					CompanyUserUtils.user.setReal_name(jo.optString("real_name"));
					CompanyUserUtils.user.setPhone(jo.optString("phone"));
					CompanyUserUtils.user.setLogin_name(jo.optString("login_name"));
					CompanyUserUtils.user.setAuth_token(jo.optString("auth_token"));
					CompanyUserUtils.user.setId(jo.optInt("id"));
					CompanyUserUtils.user.setSum_record(jo.optInt("sum_record"));
					CompanyUserUtils.user.setSex(jo.optString("sex"));
					CompanyUserUtils.user.setShield(jo.optString("shield"));
					// The stored flags has_password and has_pay_password feed the boolean password
					// setters.
					CompanyUserUtils.user.setPassword(jo.optBoolean("has_password"));
					CompanyUserUtils.user.setPay_password(jo.optBoolean("has_pay_password"));
					CompanyUserUtils.user.setFrom_thirdparty(jo.optString("from_thirdparty"));
					CompanyUserUtils.user.setIdentity_type(jo.optString("identity_type"));
					CompanyUserUtils.user.setType(jo.optString("type"));
					CompanyUserUtils.user.setCreate_at(jo.optLong("created_at"));
					CompanyUserUtils.user.setUpdate_at(jo.optLong("updated_at"));
					CompanyUserUtils.user.setSign_in_count(jo.optString("sign_in_count"));
					CompanyUserUtils.user.setPmc_refunding_count(jo.optInt("pmc_refunding_count"));
					CompanyUserUtils.user.setPmc_using_count(jo.optInt("pmc_using_count"));
					CompanyUserUtils.user.setPmc_created_count(jo.optInt("pmc_created_count"));
					CompanyUserUtils.user.setKa_submitted_count(jo.optInt("ka_submitted_count"));
					CompanyUserUtils.user.setLock(jo.optInt("lock"));
					CompanyUserUtils.user.setMy_products_count(jo.optInt("my_products_count"));
					CompanyUserUtils.user.setIs_initpwd(jo.optString("is_initpwd"));
					// Nested objects are converted into model classes through JSONUtils; a missing
					// key leaves that field unset.
					JSONObject companyObject = jo.optJSONObject("gongsi");
					if (companyObject != null) {
						CompanyUserUtils.user.setGongsi(JSONUtils.fromJson(companyObject.toString(), CompanyList.ItemsBean.class));
					}
					JSONObject carObject = jo.optJSONObject("car");
					if (carObject != null) {
						CompanyUserUtils.user.setCar(JSONUtils.fromJson(carObject.toString(), CarInfoShow.UserCar.class));
					}
					JSONObject nameObject = jo.optJSONObject("nameBean");
					if(nameObject !=null){
						CompanyUserUtils.user.setNameBean(JSONUtils.fromJson(nameObject.toString(),UserRealNameShow.ItemsBean.class));
					}
					CompanyUserUtils.user.setAny(false);
					JSONObject avatarJo = jo.optJSONObject("avatar");
					if (avatarJo != null) {
						CompanyUserUtils.user.setAvatar(avatarJo.optString("large_url"));
					}
					// 本地头像的信息加载
					userJson = SPUtils.getString("com.alterex.userutils.user.local.avatar" + CompanyUserUtils.user.getId(), "{}");
					JSONObject local_avatar = new JSONObject(userJson);
					CompanyUserUtils.user.setLocal_avatar(local_avatar.optString("local_avatar"));
					user = CompanyUserUtils.user;
				}
			}
		} catch (Exception e) {
			// Any parse or read failure makes this call return null.
			e.printStackTrace();
			user = null;
		}
		return user;
	}

	/**
	 * 保存本地用户对象并重新加载
	 */
	public static User saveUserToSp(String userJsonObject) {
		SPUtils.saveString("com.alterex.userutils.company.user", userJsonObject);
		// Clearing the cache forces loadUserFromSp to re-parse the string just saved and return a
		// fresh object.
		user=null;
		return loadUserFromSp();
	}

	/** 保存本地文件的URI到对象中去 */
	public static void saveAvartar(Uri uri) {
		CompanyUserUtils.saveAvartar(uri.toString());
	}

	/** 保存本地文件的URI到对象中去 */
	public static void saveAvartar(String uri) {
		try {
			if (user == null) {
				loadUserFromSp();
			}
			// Only a signed-in user with a non-zero id gets the avatar persisted; anonymous users
			// change nothing.
			if (!CompanyUserUtils.user.isAny() && CompanyUserUtils.user.getId() != 0) {
				user.setLocal_avatar(uri);
				String jsonStr = SPUtils.getString("com.alterex.userutils.user.local.avatar" + user.getId(), "{}");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// Puts one field into the existing JSON at that key instead of replacing the whole
				// record.
				jsonObject.put("local_avatar", user.getLocal_avatar());
				SPUtils.saveString("com.alterex.userutils.user.local.avatar" + user.getId(), jsonObject.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置显示头像,<br/>
	 * 1.本地有头像就读取本地的头像<br/>
	 * 2.否则显示网络的头像<br/>
	 * 3.否则就读取默认的头像<br/>
	 * 4.头像都是圆形图像
	 * @param profileView
	 */
	public static void saveAvartar(CircleImageViewB profileView, int defaultAvatar) {
		saveAvartar(profileView, defaultAvatar, false);
	}

	/**
	 *
	 * @param profileView
	 * @param defaultAvatar 默认的头像
	 * @param isLeft 是否是左侧滑动导航
	 */
	@SuppressWarnings("deprecation")
	public static void saveAvartar(CircleImageViewB profileView, int defaultAvatar,
                                   boolean isLeft) {
		if (user != null && !(user.isAny()) && profileView != null) {
			// isEmpty returns true when a download is needed, so a negated result means a usable
			// local file exists.
			if (!isEmpty(user)) {
				profileView.setImageURI(user.getLocal_avatar());
			} else {
				if (user.getAvatar() != null && !user.getAvatar().isEmpty()) {
					profileView.setImageTag(user.getAvatar(), defaultAvatar);
				} else {
					profileView.setImageBitmap(defaultAvatar, isLeft);
				}
			}
		} else {
			profileView.setImageBitmap(defaultAvatar, isLeft);
		}
	}

	/**
	 * Returns false only when the local URI names an existing file and passes the
	 * StringUtils.contains check with "/data/avatar/" and the user id; a null user, empty URI or
	 * missing file gives true.
	 */
	private static boolean isEmpty(User user) {
		boolean needDownLoad = true;
		if (user != null) {
			// 判断本地是否要从下载
			String uri = user.getLocal_avatar();
			if (!StringUtils.isEmpty(uri)) {
                // File(URI) throws IllegalArgumentException unless the URI is an absolute file:
                // URI, and nothing catches it here.
                File file = new File(URI.create(uri));
                if (file.exists()
                        && StringUtils.contains(uri, "/data/avatar/",
                        user.getId() + "")) {
                    needDownLoad = false;
                } else {
                    needDownLoad = true;
                }
            } else {
                needDownLoad = true;
            }
		}
		return needDownLoad;
	}

	public static String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 参数100表示不压缩
		// Base64.DEFAULT inserts line breaks into long output.
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/** 保存文件 */
	public static void saveBitmapFile(Bitmap bitmap, File file) {
		try {
			// Creates missing parent directories before the stream opens.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} finally {
				// The finally block closes the stream even if compress or flush throws;
				// IOExceptions are printed, not rethrown.
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getNick() {
		if(user==null) {
			loadUserFromSp();
		}
		return user.getNick_name();
	}

	public static void setAny(boolean isAny) {
		if(user==null) {
			loadUserFromSp();
		}
		// Changes only the in-memory object; the next saveUserToSp reloads from JSON and drops
		// this flag.
		user.setAny(isAny);
	}

	public static boolean isAny() {
		if(user==null) {
			loadUserFromSp();
		}
		return user.isAny();
	}
	
	/**
	 * 注销用户
	 * @param context
	 */
	public static void logout(Context context) {
		if(user==null) {
			loadUserFromSp();
		}
		// Anonymous users skip both the server call and the local clearing.
		if (!user.isAny()) {
			doLogout(context);
			clearLogout(context);
		}
	}

	public static void clearLogout(Context context) {
		try {
			// Any failure resolving or deleting the avatar file is caught, so the stored record is
			// still cleared after it.
			File avartar = new File(Uri.parse(user.getLocal_avatar()).getPath());
			if (avartar.exists()) {
				avartar.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Saving "{}" makes the next load produce an anonymous user.
		CompanyUserUtils.saveUserToSp("{}");
        SPUtils.remove(BaseApplication.getApplication(), "edconstants.extra.shield");
		UIHelper.sendLogoutBroad(context);
	}

	/**
	 * Deletes the push registration id on the server and runs the same logout and clearing only
	 * after it succeeds.
	 */
	private static void unRegistJPUSH(Activity context){
		RequestParams params = new RequestParams();
		params.put("registration_id", JPushInterface.getRegistrationID(context));
		TaskMgr.doDelete(context, PageViewURL.UNREGIST_JPUSH, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String paramString) {
                super.onSuccess(paramString);
                CompanyUserUtils.doLogout(this.context);
                CompanyUserUtils.clearLogout(this.context);
            }
        });
	}

	protected static void doLogout(final Context context) {
		// Sends the request without waiting, so callers clear local data before any response
		// arrives.
		TaskMgr.doDelete(context, PageViewURL.LOGOUT, null, new DjHttpRespHandler(false));
	}

	public static void savePayPwd(boolean bool) {
		try {
			if (user == null) {
				loadUserFromSp();
			}
			// Edits the raw stored JSON and saves it again, so the reloaded cache carries the new
			// flag.
			String userJson = SPUtils.getString("com.alterex.userutils.company.user", "");
			JSONObject jo = new JSONObject(userJson);
			jo.put("has_pay_password", bool);
			saveUserToSp(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public static void saveLoginPwd(boolean bool) {
		try {
			if (user == null) {
				loadUserFromSp();
			}
			String userJson = SPUtils.getString("com.alterex.userutils.company.user", "");
			JSONObject jo = new JSONObject(userJson);
			jo.put("has_password", bool);
			saveUserToSp(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static void saveCar(CarInfoShow.UserCar car) {
		try {
			if (user == null) {
				loadUserFromSp();
			}
			// The reload inside saveUserToSp replaces this cached object with one parsed from the
			// updated JSON.
			user.setCar(car);
			String userJson = SPUtils.getString("com.alterex.userutils.company.user", "");
			Gson gson=new Gson();
			String cardStr=gson.toJson(car);
			JSONObject carJsonObject=new JSONObject(cardStr);
			JSONObject userJsonObject = new JSONObject(userJson);
			// put adds the car entry or replaces an existing one, with the car serialized through
			// Gson.
			if (userJsonObject.has("car"))
			{
				userJsonObject.put("car",carJsonObject);
			}
			else
			{
				userJsonObject.put("car",carJsonObject);
			}
			saveUserToSp(userJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static void logout(BaseActivity settingAct, boolean b) {
		logout(settingAct);
	}

	public static void saveAvartarDefault(CircleImageViewB profileView) {
		// The remote-config bitmap is used only when it exists and the user is anonymous or has no
		// remote avatar; otherwise the normal avatar order applies.
		Bitmap bitmap_default = RemoteConfigHelper.getInstance().getHomeByname("fu_portrait_bg");
		if (bitmap_default != null && (isAny() || StringUtils.isEmpty(loadUserFromSp().getAvatar()))) {
			profileView.setImageBitmap(bitmap_default, true);
		} else {
			saveAvartar(profileView, R.drawable.default_avatar_bg, true);
		}
	}
}
