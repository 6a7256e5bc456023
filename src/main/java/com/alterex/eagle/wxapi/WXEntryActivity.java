/*
 * Handles WeChat callbacks for the app. Each incoming intent goes to UIHelper.handleIntent with
 * this activity, and results come back through onReq and onResp. A successful authorization starts
 * a chain of steps. A worker thread trades the code for an openid and access token, and a nested
 * thread fetches the nickname and avatar. A handler message then returns to the main thread, which
 * posts the profile to the third-party login endpoint. After that, the JPush id is registered and
 * login() chooses the next screen. The fields carry values between these asynchronous steps, so
 * each one is written before the step that reads it.
 */
package com.alterex.eagle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.account.RegisterSuccessActivity;
import com.alterex.eagle.activities.MainActivity;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ResUtils;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.carinfo.CarInfoShowAct;
import com.alterex.eagle.tools.FileUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private String nickName;
	private String headimgurl;
	private String openId;
	private String access_token;
	private String code;

	private int signCount;

	private Bundle bundle;

	/**
	 * Created on the main thread, so messages from the worker threads run there. Message 0 means
	 * the WeChat profile is ready and starts the server login. Message 1 is sent 500 ms after a
	 * successful login reply and closes the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				startTask();
			}
				break;
			case 1: {
				UserUtils.setAny(false);
				UIHelper.sendLoginBroad(WXEntryActivity.this);
				finish();
			}
				break;
			default:
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIHelper.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity can be reused, so a new callback intent is handed over again in the same
		// way as in onCreate.
		UIHelper.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {

		// Denied and cancelled authorizations only close the activity; the default branch ignores
		// any other error code.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:

			// Only an authorization response has a code. Any other successful response falls
			// through to the share-success toast below.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp newResp = (SendAuth.Resp) resp;
				// 获取微信传回的code
				String code = newResp.code;
				this.code = code;
				// The token request is network I/O, which Android does not allow on the main
				// thread, so it runs on its own thread.
				new Thread(new Runnable() {

					@Override
					public void run() {

						// 获取ACCESS_TOKEN
						String data = getHttpJsonData(
								"https://api.weixin.qq.com/sns/oauth2/access_token?"
										+ "appid="
										+ "YOUR_WECHAT_APP_ID"
										+ "&secret="
										+ "YOUR_WECHAT_APP_SECRET"
										+ "&code="
										+ code + "&grant_type=" + "authorization_code");
						try {
							if (data == null) {
								finish();
								return;
							}
							JSONObject jo = new JSONObject(data);
							// optString gives an empty string for a missing key. An error reply
							// from WeChat therefore leaves openid and token empty, and the chain
							// still goes on.
							openId = jo.optString("openid");
							access_token = jo.optString("access_token");

							new Thread(new Runnable() {

								@Override
								public void run() {
									// 获取nickname
									String data = getHttpJsonData("https://api.weixin.qq.com/sns/userinfo?" + "access_token="
											+ WXEntryActivity.this.access_token + "&openid=" + WXEntryActivity.this.openId);
									try {
										if (data == null) {
											finish();
											return;
										}
										JSONObject jo = new JSONObject(data);
										WXEntryActivity.this.nickName = jo.optString("nickname");
										WXEntryActivity.this.headimgurl = jo.optString("headimgurl");
										// Hands off to the handler so startTask runs on the main
										// thread with all four profile fields filled in.
										WXEntryActivity.this.handler.sendEmptyMessage(0);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).start();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			}
			finish();
			UIHelper.ToastMessage(getApplicationContext(), "分享成功");
			break;
		default:
			break;
		}
	}

	/**
	 * Issues a GET and returns the body as one string, with line breaks dropped. It returns null
	 * for any non-200 status, a malformed URL or an I/O error. The connect timeout is 8 s and the
	 * read timeout is 5 s. The finally block closes the reader and disconnects on every path.
	 */
	public String getHttpJsonData(String webSite) {
		String decodeWebSite = null;
		HttpURLConnection conn = null;
		BufferedReader br = null;
		try {
			URL url = new URL(webSite);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(5000);
			conn.connect();
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				br = new BufferedReader(new InputStreamReader(is, "utf-8"));
				String line;
				StringBuilder builder = new StringBuilder();
				while ((line = br.readLine()) != null) {
					builder.append(line);
				}
				decodeWebSite = builder.toString();
			} else {
				Log.e("123", "错误的Http Code编码" + conn.getResponseCode());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(br);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return decodeWebSite;
	}

	@Override
	public void onReq(BaseReq arg0) {

		finish();
	}

	/**
	 * Registers or logs in the user on the app's server. The WeChat openid is sent as the login
	 * name, the source is "wx", and the nickname and avatar URL go with it.
	 */
	public void startTask() {
		RequestParams params=new RequestParams();
		params.put("nick_name", nickName);
		params.put("login_name", openId);
		params.put("reg_source", "wx");
		params.put("head_img", headimgurl);

		TaskMgr.doPost(WXEntryActivity.this, PageViewURL.LOGIN_FROM_THIRD, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				try {
					JSONObject jo = new JSONObject(str);
					if(jo!=null){
						if (jo.has("error")) {
							UIHelper.ToastMessage(getApplicationContext(), jo.optString("error"));
							finish();
							return;
						} else {
							// The user record is the first element of the reply's "items" array,
							// and that record is what gets saved.
							jo = jo.optJSONArray("items").optJSONObject(0);
							UserUtils.saveUserToSp(jo.toString());
							// An empty phone or the literal text "null" both lead to storing "1"
							// in place of a number.
							if(!jo.optString("phone").equals("")&&!jo.optString("phone").equals("null")){
								SPUtils.saveString("userPhone",jo.optString("phone"));
							}else {
								SPUtils.saveString("userPhone","1");
							}



							handler.sendEmptyMessageDelayed(1, 500);
							String signin_count = jo.optString("sign_in_count");
							// A missing or non-numeric sign_in_count makes parseInt throw. The
							// catch below then logs it, and beforeLogin is never called.
							signCount = Integer.parseInt(signin_count);
							beforeLogin();
						}

					}
				} catch (Exception e) {
					CDLog.debug("login decodeResp::JSONException" + e);
				}
			}
		});

	}

	/**
	 * Sends the JPush registration id with a PUT and sets the user id as the push alias. login()
	 * runs whether the PUT succeeds or fails.
	 */
	public synchronized void beforeLogin() {

		RequestParams params=new RequestParams();
		params.put("registration_id",JPushInterface.getRegistrationID(this) );
		JPushInterface.setAlias(this,UserUtils.user.getId()+"", null);

		TaskMgr.doPut(this, PageViewURL.JPUSH_ID,params, new DjHttpRespHandler(false) {

			public void onSuccess(String str) {
				super.onSuccess(str);
				try {
					login();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				login();
			}
		});
	}

	private synchronized void login() {

		UserUtils.setAny(false);
			UIHelper.sendLoginBroad(this);
			UIHelper.sendCountBroad(this);


			// A sign-in count of exactly one sends the user to the registration-success screen,
			// and none of the other routing below runs.
			if(signCount == 1){
				UIUtils.startActivity(WXEntryActivity.this, RegisterSuccessActivity.class, false);
				finish();
			} else {
				if ("screen".equals(getIntent().getExtras().getString("screen"))) {
					finish();
				}
				// UIHelper.SKIP_CLASS holds a pending target screen. With a "slidecar" extra, a
				// saved user who has a car goes to CarInfoShowAct with flags "login", and
				// otherwise to the target. Without that extra, the target is started for result
				// with request code 11100.
				if (null != UIHelper.SKIP_CLASS) {
					if (null != getIntent().getExtras() && null != getIntent().getExtras().getString("slidecar")) {

						if (UserUtils.loadUserFromSp().getCar() != null) {
							bundle = new Bundle();
							bundle.putString("flags", "login");
							UIUtils.startActivity(WXEntryActivity.this, CarInfoShowAct.class, true, bundle);

						} else {
							UIUtils.startActivity(WXEntryActivity.this, UIHelper.SKIP_CLASS, true, null);
						}
					} else {
						ResUtils.skipToActForResult(WXEntryActivity.this, UIHelper.SKIP_CLASS, UIHelper.SKIP_BUNDLE, 11100);
						finish();
					}
					// Clearing the pending target stops a later login from opening it again.
					UIHelper.SKIP_CLASS = null;
					UIHelper.SKIP_BUNDLE = null;
				} else {
					finish();
				}

				// These extra checks run after the routing above. "nickname" or "myloginout" also
				// open MainActivity, and "info_screen" opens AccountRechargeActivity.
				if (null != getIntent().getExtras() && null != getIntent().getExtras().getString("nickname")) {
					Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
					startActivity(intent);

				}
				if (null != getIntent().getExtras() && null != getIntent().getExtras().getString("myloginout")) {
					Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
					startActivity(intent);

				}
				if (null != getIntent().getExtras() && null != getIntent().getExtras().getString("info_screen")) {

					Intent intent = new Intent(this, AccountRechargeActivity.class);
					startActivity(intent);

				}
			}
	}
}
