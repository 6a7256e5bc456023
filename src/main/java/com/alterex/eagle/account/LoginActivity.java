/*
 * Runs the phone-number login screen. One layout switches between four modes: registration,
 * returning user, code login and password login. The int flag records which mode is showing, so
 * the main button knows what to do. Code modes first ask the server whether the number belongs to
 * a customer, then open a captcha dialog; password mode posts the credentials; QQ login gets a
 * token, fetches the QQ profile and posts it to the server. Both server logins store the returned
 * user, register the push ID in beforeLogin and then route onward in login() using intent extras
 * and the static skip target held in UIHelper.
 */
package com.alterex.eagle.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.activities.SlideHelpAct;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.utils.ResUtils;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.AccountLock;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.ResetPasswordAct;
import com.alterex.eagle.personal.UserAgreeMentAct;
import com.alterex.eagle.personal.carinfo.CarInfoShowAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.EditTextUtil;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.PermissionUtils;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	@BindView(R.id.iv_close)
	ImageView ivClose;

	@BindView(R.id.iv_close_or_open_eyes)
	ImageView ivCloseOrOpenEyes;

	@BindView(R.id.view_forget_pwd_line)
	View forgetPwdLine;

	@BindView(R.id.btn_forget_pwd)
	Button btnForgetPwd;

	@BindView(R.id.rb_user_protocol)
	RadioButton rbUserProtocol;

	@BindView(R.id.tv_weixin_login)
	TextView tvWeixinLogin;

	@BindView(R.id.tv_qq_login)
	TextView tvQqLogin;

	@BindView(R.id.btn_use_pwd_login)
	Button btnUsePwdLogin;

	@BindView(R.id.tv_register)
	TextView tvRegister;

	@BindView(R.id.ll_user_protocol)
	LinearLayout llUserProtocol;

	/**
	 * 密码
	 */
	@BindView(R.id.xedt_input_secret)
	XEditText xedtInputSecret;

	@BindView(R.id.rl_input_secrect_number)
	RelativeLayout rlInputSecrectNumber;

	/**
	 * True while the password field shows plain text; flipped by the eye icon.
	 */
	private boolean isVisible = false;
	/**
	 * Mirrors the protocol radio button's checked state, which onClick sets by hand because
	 * clicking an already checked RadioButton does not uncheck it.
	 */
	private boolean isSelect = true;
	/**
	 * Phone extra from the launching intent: empty selects the registration view, "1" selects the
	 * returning-user view with an empty field, and any other value is prefilled.
	 */
	private String userPhone;
	/**
	 * Field text with spaces removed, recomputed at the start of every click.
	 */
	private String phone;

	/**
	 * 登陆
	 */
	@BindView(R.id.btn_login)
	Button btnLogin;

	@BindView(R.id.rl_login)
	RelativeLayout rlLogin;

	@BindView(R.id.tv_user_protocol)
	TextView tvUserProtocol;

	@BindView(R.id.tv_welcome_letscharge)
	TextView tvWelcomeLetscharge;

	/**
	 * Screen mode: 1 is registration, 2 is returning-user or code login, 3 is password login; any
	 * other value makes the login button take the returning-user customer check.
	 */
	private int flag;

	/**
	 * Launch extras, later replaced by a fresh Bundle when login() routes to the car info screen.
	 */
	private Bundle bundle;
	private Tencent tencent;
	private String nickname;
	private String imgUrl;
	/**
	 * Sign-in count from the QQ server login; a value of 1 sends login() to the registration
	 * success screen, and the password path never sets it.
	 */
	private int signCount;
	private String openID;
	private UserInfo qqInfo;

	@BindView(R.id.xedt_input_tel_number)
	XEditText xedtInputTelNumber;

	@BindView(R.id.btn_company_user_login)
	Button btnCompanyUserLogin;

	/**
	 * Full-size overlay shown in rlLogin during third-party login and removed in onStop.
	 */
	private View loadingView;
	private RelativeLayout.LayoutParams params;
	
	/**
	 * Message 0 opens the company-login help slides; posting it instead of starting directly
	 * defers the start until initView has returned.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					startCompanyLoginHelpAct();
					break;
				default:
					break;
			}
		}
	};

	private void startCompanyLoginHelpAct(){
		Intent intent = new Intent(this, SlideHelpAct.class);
		intent.putExtra("edconstants.extra.what", 11);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	@Override
	protected LoadingPage.LoadResult load() {
		// Returns SUCCEED at once, so the page never waits on a load step.
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_login_new;
	}

	@Override
	public void getBundle() {
		// Needs the launching intent to carry extras, and initLoginView needs a "phone" string
		// among them, since both are dereferenced without null checks.
		super.getBundle();
		bundle = getIntent().getExtras();
		userPhone = getIntent().getExtras().getString("phone");

	}

	@Override
	public View initView(View mLoadedView) {
		// The help slides show whenever this preference is false; nothing in this class sets it.
		if (!SPUtils.getBoolean(this,"com.alterex.page.help.company.login",false)){
			handler.sendEmptyMessage(0);
		}
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		loadingView = ViewUtils.getThirdLoadingView();
		// Caps the field at 13 characters, while every length check elsewhere runs on the text
		// with spaces stripped and compares against 11.
		xedtInputTelNumber.setFilters(new InputFilter[]{new MyLengthFilter(13, this)});
		xedtInputTelNumber.addTextChangedListener(new EditTextUtil(xedtInputTelNumber));
		// Fetches which third-party logins are offered, then lays out the mode from the phone
		// extra before wiring the click handlers.
		requestLoginOther();
		initLoginView();
		setMethodState(xedtInputTelNumber);
		initListener();
		return mLoadedView;
	}

	private void requestLoginOther() {
		// The server answer drives QQ and WeChat button visibility: "yes" shows a button, any
		// other value hides it, and a missing key leaves the layout's default.
		TaskMgr.doGet(this, PageViewURL.THIRD_LOGIN, null, new DjHttpRespHandler(false) {
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				try {
					if (json.has("qq")) {
						String qq = json.getString("qq");
						if ("yes".equals(qq)) {
							tvQqLogin.setVisibility(View.VISIBLE);
						} else {
							tvQqLogin.setVisibility(View.GONE);
						}
					}
					if (json.has("wx")) {
						String wx = json.getString("wx");
						if ("yes".equals(wx)) {
							tvWeixinLogin.setVisibility(View.VISIBLE);
						} else {
							tvWeixinLogin.setVisibility(View.GONE);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化登陆页面布局
	 */
	private void initLoginView() {

		// 如果没有值的话，默认显示第一个界面
		if (userPhone.equals("")) {

			registerLoginView();

		} else {
			// "1" is the marker this class stores when an account has no phone, so the
			// returning-user view opens with the field left empty.
			try {
				if (!userPhone.equals("1")) {
					xedtInputTelNumber.setText(userPhone);
					// The cursor is placed two characters past the raw number's length; any
					// exception here skips oldUserLoginView and leaves flag at 0, which the login
					// button treats like returning-user mode.
					xedtInputTelNumber.setSelection(userPhone.length() + 2);
				}
				oldUserLoginView();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public boolean reInputState(MotionEvent ev) {
		// Touches inside either input field return false so typing is not interrupted; elsewhere
		// the keyboard is hidden from whichever field holds it and true is returned. The null
		// check covers calls made before the views are bound.
		if (xedtInputTelNumber == null || ViewUtils.isTouchInView(ev, xedtInputTelNumber)
				|| ViewUtils.isTouchInView(ev, xedtInputSecret)) {
			return false;
		}
		if (inputManager.isActive(xedtInputTelNumber)) {
			inputManager.hideSoftInputFromWindow(xedtInputTelNumber.getWindowToken(), 0);
			return true;
		}
		if (inputManager.isActive(xedtInputSecret)) {
			inputManager.hideSoftInputFromWindow(xedtInputSecret.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	private void initListener() {
		ivClose.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnUsePwdLogin.setOnClickListener(this);
		tvUserProtocol.setOnClickListener(this);
		tvWeixinLogin.setOnClickListener(this);
		tvQqLogin.setOnClickListener(this);
		ivCloseOrOpenEyes.setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		rbUserProtocol.setOnClickListener(this);
		btnCompanyUserLogin.setOnClickListener(this);
	}

	/**
	 * 已注册用户获取验证码，未注册则切换到注册界面
	 */
	private void startIsOurCustmerTask(final String phone) {
		// Returning-user path: a number unknown to the server switches to the registration view,
		// and a known one gets the captcha dialog with the login button disabled. A missing
		// is_our_customer key counts as unknown; a body that is not a JSON object is only logged.
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		TaskMgr.doPost(this, PageViewURL.LOGIN_IS_OUR_CUSTOMER, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				try {
					boolean is_our_customer = new JSONObject(str).optBoolean("is_our_customer");
					if (!is_our_customer) {
						UIUtils.showToastSafe(R.string.please_register_first);
						registerLoginView();
					} else {
						btnLogin.setEnabled(false);
						DialogUtils.showCaptachDialog(LoginActivity.this, phone, false, btnLogin);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
			}
		});
	}

	/**
	 * 新用户获取验证码，已注册则切换到老用户界面
	 */
	private void startIsOurUserTask(final String phone) {
		// Same endpoint as the returning-user check with the branches reversed: a known number
		// switches to the returning-user view, and an unknown one goes to the captcha dialog.
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		TaskMgr.doPost(this, PageViewURL.LOGIN_IS_OUR_CUSTOMER, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				try {
					boolean is_our_customer = new JSONObject(str).optBoolean("is_our_customer");
					if (is_our_customer) {
						UIUtils.showToastSafe(R.string.you_are_old_user);
						oldUserLoginView();
					} else {
						btnLogin.setEnabled(false);
						DialogUtils.showCaptachDialog(LoginActivity.this, phone, false, btnLogin);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Example: "138 0013 8000" becomes "13800138000", eleven characters starting with 1, which
		// passes the checks below.
		phone = xedtInputTelNumber.getText().toString().trim().replaceAll(" ", "");
		switch (v.getId()) {

			case R.id.tv_user_protocol:
				UIUtils.startActivity(this, UserAgreeMentAct.class, false, null);
				break;
			case R.id.btn_login:
				// Password mode posts at once. The other modes require an 11-digit number
				// beginning with 1, and registration also needs the protocol box ticked, before
				// the customer check runs.
				if (flag == 3) {
					// Disabled here and re-enabled by the failure branches of loginByCommon, so a
					// second tap cannot send another login while one is pending.
					btnLogin.setEnabled(false);
					loginByCommon();
				} else if (flag == 1) {
					if (phone != null && phone.length() == 11 && phone.startsWith("1")) {
						if (!rbUserProtocol.isChecked()) {
							UIUtils.showToastSafe(R.string.please_read_user_protocol);
							return;
						}
						startIsOurUserTask(phone);
					} else if (StringUtils.isEmpty(phone)) {
						UIUtils.showToastSafe(R.string.login_phone_empty);
					} else {
						UIUtils.showToastSafe(R.string.num_wrong);
					}

				} else {
					if (phone != null && phone.length() == 11 && phone.startsWith("1")) {
						startIsOurCustmerTask(phone);
					} else if (StringUtils.isEmpty(phone)) {
						UIUtils.showToastSafe(R.string.login_phone_empty);
					} else {
						UIUtils.showToastSafe(R.string.num_wrong);
					}


				}

				break;
			case R.id.rb_user_protocol:
				//用户协议
				if (isSelect) {
					isSelect = false;
					rbUserProtocol.setChecked(false);

				} else {
					isSelect = true;
					rbUserProtocol.setChecked(true);
				}
				break;

			case R.id.btn_forget_pwd:

				UIUtils.startActivity(this, ResetPasswordAct.class, false, null);
				break;

			case R.id.iv_close:
				// Checks run in order, so settingAct wins over the other extras. The nickname,
				// newpassword and notify branches start MainActivity without finishing this
				// screen, COMPANY also finishes it, and the default finishes with a slide-down
				// exit.
				if (bundle != null && !StringUtils.isEmpty(bundle.getString("settingAct"))) {
					UIUtils.startActivity(this, MainActivity.class, true, null);

				} else if (getIntent().getExtras() != null && getIntent().getExtras().getString("nickname") != null) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);

				} else if (getIntent().getExtras() != null && getIntent().getExtras().getString("newpassword") != null) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);

				} else if (getIntent().getExtras() != null && getIntent().getExtras().getString("notify") != null) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);

				} else if (getIntent().getExtras() != null && getIntent().getExtras().getString("COMPANY") != null) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					finish();
					overridePendingTransition(0, R.anim.push_bottom_out);
				}

				break;

			case R.id.tv_weixin_login:
				// Without WeChat installed only a toast shows; otherwise the overlay appears,
				// UIHelper starts WeChat login and this screen finishes at once. The analytics
				// event is logged either way.
				if (!UIUtils.isAvailable(this, "com.tencent.mm")) {
					UIUtils.showToastSafe(R.string.install_weixin_tips);
				} else {
					addQqLoadingView();
					UIHelper.loginByWeiXin(LoginActivity.this);
					finish();
				}
				TCAgent.onEvent(this, "WD_0020_button", "02");
				break;
			case R.id.tv_qq_login:
				// The QQ path keeps the screen open so that onActivityResult can pass the SDK
				// result to qqListener.
				if (!UIUtils.isAvailable(this, "com.tencent.mobileqq")) {
					UIUtils.showToastSafe(R.string.install_qq_tips);
				} else {
					addQqLoadingView();
					loginByQQ();

				}
				TCAgent.onEvent(this, "WD_0020_button", "04");
				break;
			case R.id.tv_register:
				registerLoginView();
				break;
			case R.id.iv_close_or_open_eyes:

				// Swaps the input type between password and visible password; moving the cursor to
				// the end after each swap keeps it where typing continues.
				if (isVisible) {
					isVisible = false;
					ivCloseOrOpenEyes.setImageResource(R.drawable.close_eyes_btn);
					xedtInputSecret.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					UIUtils.moveCurseEnd(xedtInputSecret);

				} else {
					isVisible = true;
					ivCloseOrOpenEyes.setImageResource(R.drawable.open_eyes_btn);
					xedtInputSecret.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					UIUtils.moveCurseEnd(xedtInputSecret);
				}
				break;
			case R.id.btn_use_pwd_login:
				// The button's current label acts as mode state: the view methods set it to
				// use_pwd_login in code modes and to use_code_login in password mode, so a label
				// matching neither does nothing.
				String loginSelect = btnUsePwdLogin.getText().toString().trim();
				if (StringUtils.isEquals(loginSelect, getResources().getString(R.string.use_pwd_login))) {
					commonLoginView();
				} else if (StringUtils.isEquals(loginSelect, getResources().getString(R.string.use_code_login))) {
					codeLoginView();
				}
				break;

			case R.id.btn_company_user_login:
				UIUtils.startActivity(this, CompanyUserLoginActivity.class, false, null);
				break;
		}
	}


	/**
	 * 新用户注册
	 */
	private void registerLoginView() {
		// Registration mode: the protocol row is shown and ticked, the password row and forgot
		// link are hidden, and the main button reads next step.
		flag = 1;
		tvRegister.setVisibility(View.GONE);
		tvWelcomeLetscharge.setText(R.string.welcome_to_letscharge);
		llUserProtocol.setVisibility(View.VISIBLE);
		rlInputSecrectNumber.setVisibility(View.GONE);
		btnForgetPwd.setVisibility(View.GONE);
		forgetPwdLine.setVisibility(View.GONE);
		btnUsePwdLogin.setText(R.string.use_pwd_login);
		btnLogin.setText(R.string.next_step);

		rbUserProtocol.setChecked(true);

	}

	/**
	 * 老用户登录
	 */
	private void oldUserLoginView() {
		// Differs from codeLoginView only in the welcome text; both set flag 2, so the login
		// button runs the returning-user check.
		flag = 2;
		tvRegister.setVisibility(View.VISIBLE);
		tvWelcomeLetscharge.setText(R.string.welcome_back_to_letscharge);
		llUserProtocol.setVisibility(View.GONE);
		btnUsePwdLogin.setText(R.string.use_pwd_login);
		rlInputSecrectNumber.setVisibility(View.GONE);
		btnForgetPwd.setVisibility(View.GONE);
		forgetPwdLine.setVisibility(View.GONE);
		btnLogin.setText(R.string.next_step);

	}

	/**
	 * 验证码登录
	 */
	private void codeLoginView() {
		flag = 2;
		tvRegister.setVisibility(View.VISIBLE);
		tvWelcomeLetscharge.setText(R.string.code_login);
		llUserProtocol.setVisibility(View.GONE);
		btnUsePwdLogin.setText(R.string.use_pwd_login);
		rlInputSecrectNumber.setVisibility(View.GONE);
		btnForgetPwd.setVisibility(View.GONE);
		forgetPwdLine.setVisibility(View.GONE);
		btnLogin.setText(R.string.next_step);
	}


	/**
	 * 密码登录
	 */
	private void commonLoginView() {
		// The only mode that shows the password row and forgot link; flag 3 makes the login button
		// call loginByCommon.
		flag = 3;
		tvWelcomeLetscharge.setText(R.string.pwd_login);
		tvRegister.setVisibility(View.VISIBLE);
		llUserProtocol.setVisibility(View.GONE);
		btnUsePwdLogin.setText(R.string.use_code_login);
		rlInputSecrectNumber.setVisibility(View.VISIBLE);
		btnForgetPwd.setVisibility(View.VISIBLE);
		forgetPwdLine.setVisibility(View.VISIBLE);
		btnLogin.setText(R.string.login_page);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the QQ SDK first; for request 10100 with result 11101 the data is
		// also handed to handleResultData with the same listener.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		if (requestCode == 10100) {
			if (resultCode == 11101) {
				Tencent.handleResultData(data, qqListener);
			}
		}
	}

	@Override
	public void finish() {
		// Clears the static skip target on every exit, so a later login screen does not route to a
		// target set for this one. login() reads SKIP_CLASS before it calls finish.
		if (UIHelper.SKIP_CLASS != null || UIHelper.SKIP_BUNDLE != null) {
			UIHelper.SKIP_BUNDLE = null;
			UIHelper.SKIP_CLASS = null;
		}
		super.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			// Takes down the third-party login overlay when the screen leaves view; a failure is
			// only logged.
			rlLogin.removeView(loadingView);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same branch order as the close icon. Afterwards the event still reaches super.onKeyDown,
		// so the normal back handling follows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (bundle != null && !StringUtils.isEmpty(bundle.getString("settingAct"))) {
				UIUtils.startActivity(this, MainActivity.class, true, null);

			} else if (getIntent().getExtras() != null && getIntent().getExtras().getString("nickname") != null) {
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);

			} else if (getIntent().getExtras() != null && getIntent().getExtras().getString("newpassword") != null) {
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);

			} else if (getIntent().getExtras() != null && getIntent().getExtras().getString("notify") != null) {
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);

			} else if (getIntent().getExtras() != null && getIntent().getExtras().getString("COMPANY") != null) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
				overridePendingTransition(0, R.anim.push_bottom_out);
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	private void loginByCommon() {

		// 读手机
		if (!PermissionUtils.isGrantedAllPermission(this, EdConstants.readPhonePer, "获取手机设备信息", false)) {
			// Without the phone-state permission, a dialog offers the app settings page and the
			// button is re-enabled; no request is sent.
			DialogUtils.showMdDialog(this, UIUtils.getString(R.string.read_phone_title), UIUtils.getString(R.string.read_phone_msg), UIUtils.getString(R.string.update_version_waiting), UIUtils.getString(R.string.car_info_set), new DialogUtils.OnClickConfirmListener() {
				@Override
				public void onConfirm() {
					PermissionUtils.setmActivity(LoginActivity.this);
					PermissionUtils.startAppSettings();
				}

				@Override
				public void onCancel() {
				}
			});
			btnLogin.setEnabled(true);
		} else {
			String phone = xedtInputTelNumber.getText().toString().trim().replaceAll(" ", "");
			String password = xedtInputSecret.getText().toString().trim();

			if (StringUtils.isEmpty(phone)) {
				btnLogin.setEnabled(true);
				UIUtils.showToastSafe(R.string.login_phone_empty);
				return;
			} else if (phone.length() < 11) {
				btnLogin.setEnabled(true);
				UIUtils.showToastSafe(R.string.num_wrong);
				return;
			}

			if (StringUtils.isEmpty(password)) {
				btnLogin.setEnabled(true);
				UIUtils.showToastSafe(R.string.password_less);
				return;
			}
			RequestParams params = new RequestParams();
			params.put("device_type", "android");
			params.put("imei", RemoteConfigHelper.getImei(this));
			params.put("phone", phone);
			params.put("password", password);

			TaskMgr.doPost(this, PageViewURL.LOGIN, params, new DjHttpRespHandler(false) {

				@Override
				public void onNetworkError(Context context, ErrorType error) {
					super.onNetworkError(context, error);
					btnLogin.setEnabled(true);
				}

				@Override
				public void onFailure(Throwable ex) {
					super.onFailure(ex);
					UIUtils.showToastSafe(R.string.login_failed);
					btnLogin.setEnabled(true);
				}

				@Override
				public void onServerError() {
					super.onServerError();
					btnLogin.setEnabled(true);
				}

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.has("code")) {
							btnLogin.setEnabled(true);
							if (jo.optInt("code") == 601) {
								UIUtils.showToastSafe(jo.optString("message"));
								xedtInputSecret.setText("");

							} else if (jo.optInt("code") == 602) {
								UIUtils.showToastSafe(jo.optString("message"));
								xedtInputSecret.setText("");

							} else if (jo.optInt("code") == 613) {
								UIUtils.showToastSafe(jo.optString("message"));

							} else if (jo.optInt("code") == 4000) {
								final AccountLock accountLock = JSONUtils.fromJson(jo.toString(), AccountLock.class);

								DialogUtils.showMdDialog(LoginActivity.this, accountLock.title, accountLock.message, accountLock.right_btn, accountLock.left_btn, new DialogUtils.OnClickConfirmListener() {
									@Override
									public void onConfirm() {
										// Confirming the lock dialog dials the string that
										// UIHelper.getNumbers builds from the lock message.
										UIUtils.call(UIHelper.getNumbers(accountLock.message).toString());
									}

									@Override
									public void onCancel() {


									}
								});
							}
							return;
						} else if (jo != null && jo.has("error")) {
							btnLogin.setEnabled(true);
							UIUtils.showToastSafe(jo.optString("error"));
						} else {
							// Locks the whole form so nothing else can start while push
							// registration and routing finish.
							btnLogin.setEnabled(false);
							btnLogin.setBackgroundColor(getResources().getColor(R.color.text_color));
							tvQqLogin.setClickable(false);
							tvWeixinLogin.setClickable(false);
							tvWeixinLogin.setFocusable(false);
							tvQqLogin.setFocusable(false);
							btnForgetPwd.setEnabled(false);
							btnUsePwdLogin.setFocusable(false);
							xedtInputTelNumber.setFocusable(false);
							xedtInputSecret.setFocusable(false);

							JSONArray ja = jo.optJSONArray("items");
							jo = ja.optJSONObject(0);

							/**
							 * 把登录信息存储到本地
							 */
							UserUtils.saveUserToSp(jo.toString());

							if (jo.optString("phone") != null) {
								SPUtils.saveString("userPhone", jo.optString("phone"));
							} else {
								SPUtils.saveString("userPhone", "1");
							}
							if (UIHelper.SKIP_BUNDLE != null) {
								// Marks the pending skip bundle with exit true before routing.
								UIHelper.SKIP_BUNDLE.putBoolean("exit", true);
							}
							beforeLogin();
						}
					} catch (Exception e) {
						// Any parse or shape problem, such as a missing items array, re-enables
						// the button and is logged at debug level.
						btnLogin.setEnabled(true);
						CDLog.debug("login decodeResp::JSONException" + e);

					}
				}
			});
		}
	}

	/**
	 * Uses UserUtils.user's id as the push alias, so it must run after the server login has saved
	 * the user, as both callers do. login() runs after both the success callback and onFailure.
	 */
	public synchronized void beforeLogin() {
		RequestParams params = new RequestParams();
		params.put("registration_id", JPushInterface.getRegistrationID(this));

		//极光推送
		JPushInterface.setAlias(this, "" + UserUtils.user.getId(), null);
		TaskMgr.doPut(this, PageViewURL.JPUSH_ID, params, new DjHttpRespHandler(false) {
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

		// Sends the login and count broadcasts before any navigation.
		UIHelper.sendLoginBroad(this);
		UIHelper.sendCountBroad(this);

		// Example: a QQ server login returning sign_in_count "1" sets signCount to 1 and lands
		// here on the registration success screen.
		if (signCount == 1) {
			UIUtils.startActivity(this, RegisterSuccessActivity.class, false);
			finish();
		} else {
			// This line also requires extras. Because finish() clears the static skip target, a
			// "screen" extra means the SKIP_CLASS branch below is passed over.
			if ("screen".equals(getIntent().getExtras().getString("screen"))) {
				finish();
			}

			// With a pending target, the slidecar extra routes to the car info screen when the
			// saved user has a car and to the target otherwise. Without slidecar, the target is
			// started for result 11100 with SKIP_BUNDLE and this screen finishes.
			if (UIHelper.SKIP_CLASS != null) {
				if (getIntent().getExtras() != null && getIntent().getExtras().getString("slidecar") != null) {
					if (UserUtils.loadUserFromSp().getCar() != null) {
						bundle = new Bundle();
						bundle.putString("flags", "login");
						UIUtils.startActivity(this, CarInfoShowAct.class, true, bundle);
					} else {
						UIUtils.startActivity(this, UIHelper.SKIP_CLASS, true, null);
					}

				} else {
					ResUtils.skipToActForResult(this, UIHelper.SKIP_CLASS, UIHelper.SKIP_BUNDLE, 11100);
					finish();

				}
				UIHelper.SKIP_CLASS = null;
				UIHelper.SKIP_BUNDLE = null;
			} else if (getIntent().getExtras() != null && getIntent().getExtras().getString("COMPANY") != null) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			// These three checks run after the routing above and independently of it, so one login
			// can start more than one screen.
			if (getIntent().getExtras() != null && getIntent().getExtras().getString("nickname") != null) {
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
			}

			if (getIntent().getExtras() != null && getIntent().getExtras().getString("myloginout") != null) {
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
			}

			if (getIntent().getExtras() != null && getIntent().getExtras().getString("info_screen") != null) {
				Intent intent = new Intent(LoginActivity.this, AccountRechargeActivity.class);
				startActivity(intent);
			}
		}

	}

	/**
	 * 增加QQ第三方登陆的loading图
	 */
	private void addQqLoadingView(){
		// A view can have only one parent, so the overlay is detached first; repeated taps then
		// add it just once.
		ViewUtils.removeSelfFromParent(loadingView);
		rlLogin.addView(loadingView,params);
	}

	public void loginByQQ() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// Requests the "all" scope; the result comes back through onActivityResult to qqListener.
		tencent.login(this, "all", qqListener);

	}

	/**
	 * First QQ step: on a non-empty token response, initLoginID stores the token and asks for the
	 * profile.
	 */
	private IUiListener qqListener = new BaseUiListener() {

		@Override
		protected void doComplete(JSONObject values) {
			initLoginID(values);

		}
	};

	/**
	 * Second QQ step: stores the nickname and the larger avatar URL, caches the URL in
	 * preferences, then posts them with openID to the third-party login endpoint.
	 */
	private IUiListener getQQinfoListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jsonObject = (JSONObject) response;
				nickname = jsonObject.optString("nickname");
				imgUrl = jsonObject.optString("figureurl_qq_2");
				SPUtils.saveString(LoginActivity.this.mBaseAct, "qq.img.url", imgUrl);
				startFromThirdTask(PageViewURL.LOGIN_FROM_THIRD);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError uiError) {
			UIUtils.showToastSafe(R.string.login_failed);
		}

		@Override
		public void onCancel() {
			UIUtils.showToastSafe(R.string.login_cancel);
		}
	};

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {

			// Null or empty responses show an alert and stop. Otherwise doComplete runs and this
			// screen finishes, while the profile request and server login it started continue
			// through their callbacks.
			if (response == null) {
				Util.showAlert(LoginActivity.this, getResources().getString(R.string.return_null), getResources().getString(R.string.login_failed));
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;

			if (jsonResponse != null && jsonResponse.length() == 0) {
				Util.showAlert(LoginActivity.this, getResources().getString(R.string.return_null), getResources().getString(R.string.login_failed));
				return;
			}
			doComplete((JSONObject) response);
			finish();
		}

		/**
		 * Empty hook for subclasses; errors and cancels are ignored here.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	}

	private void initLoginID(JSONObject jsonObject) {
		try {
			// Only ret 0 proceeds; a missing token field throws JSONException, which is logged and
			// ends the flow.
			int ret = jsonObject.getInt("ret");
			if (ret == 0) {
				String token = jsonObject.getString("access_token");
				String expires = jsonObject.getString("expires_in");
				openID = jsonObject.getString("openid");
				tencent.setOpenId(openID);
				tencent.setAccessToken(token, expires);
				getuserInfo();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getuserInfo() {
		// Uses the token just set on tencent, so it must follow setAccessToken in initLoginID.
		qqInfo = new UserInfo(this, tencent.getQQToken());
		qqInfo.getUserInfo(getQQinfoListener);
	}

	public void startFromThirdTask(PageViewURL pvu) {
		// Reads nickname, imgUrl and openID from fields set by the two QQ listeners; called before
		// they run, those fields are still null.
		RequestParams params = new RequestParams();
		params.put("nick_name", nickname);
		params.put("login_name", openID);
		params.put("reg_source", "qq");
		params.put("head_img", imgUrl);

		TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
			public void onSuccess(String str) {
				super.onSuccess(str);
				try {
					JSONObject jo = new JSONObject(str);
					if (jo != null && jo.has("error")) {
						UIUtils.showToastSafe(jo.optString("error"));
					} else {
						JSONArray ja = jo.optJSONArray("items");
						JSONObject object = ja.optJSONObject(0);
						UserUtils.saveUserToSp(object.toString());
						// A phone that is empty or the literal "null" is stored as the marker "1".
						if (!object.optString("phone").equals("") && !object.optString("phone").equals("null")) {
							SPUtils.saveString("userPhone", object.optString("phone"));
						} else {
							SPUtils.saveString("userPhone", "1");
						}

						String signin_count = object.optString("sign_in_count");
						// parseInt throws on an empty or non-numeric count; the catch then logs it
						// and beforeLogin never runs.
						signCount = Integer.parseInt(signin_count);

						beforeLogin();
					}
				} catch (Exception e) {
					CDLog.debug("login decodeResp::JSONException" + e);
				}
			}

			public void onFailure(Throwable ex) {
				super.onFailure(ex);
			}
		});
	}


/**
 * Inner class; mMax is the character cap, and the limit toast shows only when the cap is 13.
 */
class MyLengthFilter implements InputFilter {

	private final int mMax;

	private Context context;

	public MyLengthFilter(int max, Context context) {
		mMax = max;
		this.context = context;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		//mMax表示固定的数字
		int keep = mMax - (dest.length() - (dend - dstart));

		// keep is how many new characters fit: the cap minus the text that survives the
		// replacement. With cap 13, a 12-character dest and one character typed at the end (dstart
		// = dend = 12) give keep 1, so the character is accepted; with 13 already present keep is
		// 0 and the input is dropped with a toast.
		if (keep <= 0) {
			if(mMax == 13){
				UIUtils.showToastSafe(R.string.tell_number_count_tips);
			}
			return "";  // 已经到极限该字符不再显示

		} else if (keep >= end - start) {
			return null; // keep original
		} else {
			// Example: a 10-character dest and a 5-character paste give keep 3, so only the first
			// three pasted characters are kept.
			keep += start;

			// 不截断代理对
			if (Character.isHighSurrogate(source.charAt(keep - 1))) {
				// If the last kept character is a high surrogate, it is dropped so that a
				// surrogate pair is never split; if that leaves nothing, nothing is inserted.
				--keep;
				if (keep == start) {
					return "";
				}
			}
			return source.subSequence(start, keep);
		}
	}

	//利用mMax获取输入的文本框限制的位数
	public int getMax() {
		return mMax;
	}

}
}
