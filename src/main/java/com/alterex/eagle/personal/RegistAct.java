/*
 * Runs the registration screen: the user enters a phone number, an SMS code, a nickname and the
 * password twice, then asks for the code through startTask and submits the form through signUp.
 * Server response codes drive the flow. Code 609 switches the screen into picture-captcha mode: a
 * captcha image is fetched, and its captcha_key is sent with the later TOKEN_OVER requests. Once a
 * code is sent, handler runs a 60-second countdown on the code button. When registration succeeds,
 * the returned user is saved, a login broadcast is sent, the push alias is registered and
 * CarInfoAct opens.
 */
package com.alterex.eagle.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.account.UserUtils;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.personal.carinfo.CarInfoAct;
import com.alterex.eagle.http.ImageLoader;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistAct extends BaseActivity {
	private XEditText et_tel_num;
	private XEditText et_password;
	private XEditText et_num_token;
	private XEditText et_nickname;
	private XEditText et_password_confirm;
	private Button btn_get_code;
	/**
	 * Set true when a code request returns 609, and never reset here, so from then on every code
	 * request goes through TOKEN_OVER and needs a picture code.
	 */
	private boolean reqOverTime;
	/**
	 * Filled from the CAPTCHA response and sent back with TOKEN_OVER so the server can match the
	 * typed picture code to its image.
	 */
	private String captcha_key;
	private String TAG = "RegistAct";
	/**
	 * Seconds left on the code button; only handler changes it, on the main thread.
	 */
	private int time = 60;
	
	/**
	 * 验证码按钮倒计时，what为1时从60秒重新开始
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Callers send what 1 to restart; each tick then posts what 0 to itself. Example:
			// after what 1 the button shows 60 and time becomes 59, and one second later it shows
			// 59. After it shows 1, time reaches 0 and the next tick re-enables the button, about
			// 60 seconds after the start.
			if(msg.what == 1)
				time = 60;
			
			// No further message is posted here, so the tick chain stops until a new what 1
			// arrives.
			if(time == 0){
				btn_get_code.setText(getString(R.string.check_code));
				btn_get_code.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_main_bg));
				// Disabling is left to the callers, which call setEnabled(false) right after
				// sending what 1.
				btn_get_code.setEnabled(true);
				
			}else{
				btn_get_code.setText(String.format(getString(R.string.token_get_time), time));
				btn_get_code.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_gray_bg));
				time--;
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};
	/** 图片验证码*/
	private String captcha = "";
	private LinearLayout ll_image_code;
	private ImageView iv_img_code;
	private View image_code_line;
	private XEditText et_pic_token;
	private String telNum;
	private String password;
	private String numToken;
	private String nickname;
	@Override
	protected LoadingPage.LoadResult load() {		
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_regist;
	}

	@Override
	protected void onDestroy() {
		// Drops pending ticks so the handler does not touch this screen's views after it is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_icon, R.string.had_account,
				getString(R.string.regist));
		
		et_tel_num = (XEditText) mLoadedView.findViewById(R.id.et_tel_num);
		et_password = (XEditText) mLoadedView.findViewById(R.id.et_password);
		et_num_token = (XEditText) mLoadedView.findViewById(R.id.et_num_token);
		et_pic_token = (XEditText) mLoadedView.findViewById(R.id.et_pic_token);
		et_password_confirm = (XEditText) mLoadedView
				.findViewById(R.id.et_password_confirm);
		et_nickname = (XEditText) mLoadedView.findViewById(R.id.et_nickname);
		FontsTextView tv_user_ment = (FontsTextView) mLoadedView
				.findViewById(R.id.tv_user_ment);

		ll_image_code = (LinearLayout) mLoadedView.findViewById(R.id.ll_image_code);
		image_code_line = mLoadedView.findViewById(R.id.img_code_line);
		iv_img_code = (ImageView) mLoadedView.findViewById(R.id.iv_img_code);
		
		Button btn_commit = (Button) mLoadedView.findViewById(R.id.btn_commit);
		btn_get_code = (Button) mLoadedView.findViewById(R.id.btn_get_code);
		btn_commit.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		tv_user_ment.setOnClickListener(this);
		iv_img_code.setOnClickListener(this);
		// Hidden until a CAPTCHA response with an image url arrives in startTask.
		ll_image_code.setVisibility(View.GONE);
		setMethodState(et_tel_num);

		return mLoadedView;
	}
	
	@Override
	public boolean reInputState(MotionEvent ev) {
		// When the touch falls outside every listed field and the code button, the keyboard of the
		// first active field, in the order below, is hidden and true is returned.
		if (et_tel_num != null
				&& !ViewUtils.isTouchInView(ev, et_tel_num)
				&& !ViewUtils.isTouchInView(ev, et_password)
				&& !ViewUtils.isTouchInView(ev, et_nickname)
				&& !ViewUtils.isTouchInView(ev, et_password_confirm)
				&& !ViewUtils.isTouchInView(ev, btn_get_code)
				&& !ViewUtils.isTouchInView(ev, et_num_token)
				) {
			if (inputManager.isActive(et_tel_num)) {
				// 强制隐藏键盘
				inputManager.hideSoftInputFromWindow(
						et_tel_num.getWindowToken(), 0);
				return true;
			} else if (inputManager.isActive(et_password)) {
				// 强制隐藏键盘
				inputManager.hideSoftInputFromWindow(
						et_password.getWindowToken(), 0);
				return true;
			} else if (inputManager.isActive(et_num_token)) {
				// 强制隐藏键盘
				inputManager.hideSoftInputFromWindow(
						et_num_token.getWindowToken(), 0);
				return true;
			} else if (inputManager.isActive(et_password_confirm)) {
				// 强制隐藏键盘
				inputManager.hideSoftInputFromWindow(
						et_password_confirm.getWindowToken(), 0);
				return true;
			} else if (inputManager.isActive(et_nickname)) {
				// 强制隐藏键盘
				inputManager
						.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);
				return true;
			} else if (!ViewUtils.isTouchInView(ev, et_pic_token) && inputManager
					.isActive(et_pic_token)) {
				// 强制隐藏键盘
				inputManager
						.hideSoftInputFromWindow(et_pic_token.getWindowToken(), 0);
				return true;
			}

		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Read on every click because both startTask and signUp send telNum.
		telNum = et_tel_num.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_get_code:
			// trim() never returns null, so in practice this accepts only 11 characters beginning
			// with "1", e.g. "13800000000".
			if (telNum == null || telNum.length() != 11
					|| !telNum.startsWith("1")) {
				UIUtils.showToastSafe(R.string.num_wrong);
				return;
			}
			// reqOverTime picks the endpoint; TOKEN_OVER also needs the picture code typed in
			// et_pic_token.
			if(reqOverTime){//带图片验证码请求短信验证码
				captcha = et_pic_token.getText().toString().trim();
				if (StringUtils.isEmpty(captcha)) {
					UIUtils.showToastSafe(R.string.input_token_pic);
					return;
				}
				startTask(PageViewURL.TOKEN_OVER);
			}else{//请求短信验证码
				startTask(PageViewURL.TOKEN);
			}
			break;
		// Tapping the image asks for a new captcha, which replaces captcha_key and the image.
		case R.id.iv_img_code://验证码点击
			startTask(PageViewURL.CAPTCHA);
			break;
		case com.alterex.eagle.R.id.gl_right:
			finish();
			break;
		case R.id.tv_user_ment:
			UIUtils.startActivity(this, UserAgreeMentAct.class, false, null);
			break;
		case R.id.btn_commit:
			password = et_password.getText()
					.toString().trim();
			numToken = et_num_token.getText().toString().trim();
			nickname = et_nickname.getText().toString().trim();
			String password_confirm = et_password_confirm.getText().toString()
					.trim();

			
			if (StringUtils.isEmpty(telNum)) {
				UIUtils.showToastSafe(R.string.telnum_none);
				return;
			}
			
			if (StringUtils.isEmpty(numToken)) {
				UIUtils.showToastSafe(R.string.input_receive_num);
				return;
			}

			if (StringUtils.isEmpty(password)) {
				UIUtils.showToastSafe(R.string.password_none);
				return;
			}
			if (StringUtils.isEmpty(password_confirm)) {
				UIUtils.showToastSafe(R.string.password_none_confirm);
				return;
			}
			// Both entries need at least 6 characters, so "12345" is rejected before the two are
			// compared.
			if (password.length() < 6 || password_confirm.length() < 6) {
				UIUtils.showToastSafe(R.string.password_less);
				return;
			}
			if (!StringUtils.isEquals(password, password_confirm)
					|| StringUtils.isEmpty(password_confirm)) {
				UIUtils.showToastSafe(R.string.password_not_equals);
				return;
			}
			// Falls through to default, which only breaks.
			signUp();
		default:
			break;
		}
	}

	/**
	 * Posts the fields cached by onClick; the nickname is not validated and may be empty.
	 */
	private void signUp() {
		Log.e(TAG, "signUp");
		RequestParams params = new RequestParams();  
		params.put("device_type", "android");  
		params.put("imei", RemoteConfigHelper.getImei(this));  
		params.put("phone", telNum);  
		params.put("password", password);  
		params.put("nick_name", nickname);  
		// numToken is only checked for non-empty and is sent as typed.
		params.put("token", numToken);  
		
		TaskMgr.doPost(this, PageViewURL.REGIST, params, new DjHttpRespHandler(false){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					Log.e(TAG, response);
					JSONObject jo = new JSONObject(response);
					if(jo.has("code")){
						// 606 and 611 clear the picture code and fetch a new image; 603 means the
						// phone is already registered; 612 means a wrong SMS code. Any other code
						// falls through to the success path below.
						if(jo.optInt("code")==606 || jo.optInt("code")==611 ){
							UIUtils.showToastSafe(R.string.input_token_pic_error);
							et_pic_token.setText("");
							startTask(PageViewURL.CAPTCHA);
							return;
						}else if(jo.optInt("code")==603 ){
							UIUtils.showToastSafe(R.string.already_regist);
							return;
						}else if(jo.optInt("code")==612 ){
							UIUtils.showToastSafe(R.string.token_error);
							return;
						}
					}else if("NOT valid token".equals(jo.optString("error"))){
						UIUtils.showToastSafe(R.string.token_error);
						return;
					}else if(jo!=null && jo.has("error")){
						UIUtils.showToastSafe(jo.optString("error"));
						return;
					}else if(jo.optInt("status")==400){
						UIUtils.showToastSafe(R.string.token_error);
						return;
					}
					// Success needs the user object as the first element of items; otherwise
					// nothing further happens.
					JSONArray items = jo.optJSONArray("items");
					if(items == null || items.optJSONObject(0) == null)
						return;
					// Closes the login screen held in UIHelper.LOGINACT so it is not left under
					// the new session.
					if(UIHelper.LOGINACT!=null){
						UIHelper.LOGINACT.finish();
						UIHelper.LOGINACT = null;
					}
					jo = items.optJSONObject(0);
					UIUtils.showToastSafe(R.string.regist_sucess);
					
					// registJpush runs after this save and reads the id from UserUtils.user for
					// the push alias.
					UserUtils.saveUserToSp(jo.toString());
					UIHelper.sendLoginBroad(mBaseAct);
					UserUtils.setAny(false);
					
					registJpush();
					
					Bundle bundle =new Bundle();
					bundle .putBoolean("regist_sucess", true);
					UIUtils.startActivity(mBaseAct, CarInfoAct.class,false,bundle);
					mBaseAct.finishItSelf();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * 极光推送注册
	 */
	private void registJpush() {
		RequestParams params =new RequestParams();
		params.put("registration_id", JPushInterface.getRegistrationID(this));
		// Uses the user id as the push alias so pushes can target this account.
		JPushInterface.setAlias(this, String.valueOf(UserUtils.user.getId()), null);
		TaskMgr.doPut(this, PageViewURL.JPUSH_ID, params, new DjHttpRespHandler(false));
		
	}

	@Override
	public void startTask(final PageViewURL pvu) {
		super.startTask(pvu);
		RequestParams params = null;
		if (pvu.equals(PageViewURL.TOKEN)) {
			params = new RequestParams();  
			params.put("phone", telNum);  
		}
		if (pvu.equals(PageViewURL.TOKEN_OVER)) {
			params = new RequestParams();  
			params.put("phone", telNum);  
			params.put("captcha_key", captcha_key);  
			params.put("captcha", captcha);  
		}
		TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if(pvu.equals(PageViewURL.TOKEN_OVER))
					Log.e(TAG, response);
				try {
					JSONObject jo = new JSONObject(response);
					if(jo.has("code")){
						// 609 turns on picture mode. 200 starts the countdown only for TOKEN_OVER,
						// while 0 starts it for either request. 606 and 611 fetch a new image and
						// clear the picture field.
						if(jo.optInt("code")==609 ){
							reqOverTime = true;
							startTask(PageViewURL.CAPTCHA);
						}else if(jo.optInt("code")==200 && pvu.equals(PageViewURL.TOKEN_OVER)){//成功
							handler.sendEmptyMessage(1);
							btn_get_code.setEnabled(false);
						}else if(jo.optInt("code")==603){
							UIUtils.showToastSafe(R.string.already_regist);
						}else if(jo.optInt("code")==606 || jo.optInt("code")==611 ){
							UIUtils.showToastSafe(R.string.input_token_pic_error);
							startTask(PageViewURL.CAPTCHA);
							et_pic_token.setText("");
						}else if(jo.optInt("code")==0){
							handler.sendEmptyMessage(1);
							btn_get_code.setEnabled(false);
						}
						return;
					}
					// Reached only when the response has no code field.
					if(pvu.equals(PageViewURL.TOKEN) || pvu.equals(PageViewURL.TOKEN_OVER)){//请求短信验证码
						// optString returns an empty string rather than null, so any code request
						// answered without a code field shows the error toast.
						if(jo.optString("error")!=null){
							UIUtils.showToastSafe(getString(R.string.token_error));
						}
						return;
					}
					
					// Only CAPTCHA responses get here; an empty url leaves the picture row hidden.
					String imgUrl = jo.optString("url");
					if(StringUtils.isEmpty(imgUrl))
						return;
					captcha_key = jo.optString("captcha_key");
					ImageLoader.load(iv_img_code, imgUrl);
					ll_image_code.setVisibility(View.VISIBLE);
					image_code_line.setVisibility(View.VISIBLE);
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not valid JSON still starts the countdown and disables the
					// code button.
					handler.sendEmptyMessage(1);
					btn_get_code.setEnabled(false);
				}
				
			}
		});
		
	}
	
}
