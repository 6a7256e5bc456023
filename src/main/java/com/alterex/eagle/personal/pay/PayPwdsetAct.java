/*
 * Turns the payment password on or off for a company or personal account, chosen by the "COMPANY"
 * intent extra. getBundle reads the starting isOpen state from the cached user, and refreshCheck
 * shows it on the checkbox and forgot link. Tapping the switch row goes through refreshView: when
 * enabled, it shows PayPasswordView in fl_box, whose onConfirm sends the entered password to
 * PAY_CLOSE. When disabled, it reveals two entry fields that commit validates and sends as an MD5
 * hash to PAY_OPEN. Each success writes the new flag back through CompanyUserUtils or UserUtils,
 * and onKeyDown and dispatchTouchEvent route the back key and touch-up to the pad while it is
 * shown.
 */
package com.alterex.eagle.personal.pay;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;
import com.alterex.eagle.view.MaxPayLengthEditText;
import com.alterex.eagle.view.PayPasswordView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置、修改支付密码
 */
public class PayPwdsetAct extends BaseActivity {

	private LinearLayout	ll_open_pay_pwd;
	private CheckBox		cb_open_pay_pwd;
	/**
	 * Whether a payment password is currently enabled; set in getBundle or startWalletTask and
	 * applied to the views by refreshCheck.
	 */
	private boolean			isOpen;
	private LinearLayout	ll_pay_veiw;
	private MaxPayLengthEditText		et_pay_password;
	private MaxPayLengthEditText		et_pay_password_confirm;
	private MarqueeTextView	gl_title;
	private PayPasswordView	payPwdView;
	private FrameLayout fl_box;
	/**
	 * Stays false when the intent has no extras or no "COMPANY" key, which selects the personal
	 * account.
	 */
	private boolean isCompany = false;
	private TextView tv_forget_pay_password;
	
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_set_pay_pwd;
	}

	@Override
	public void getBundle() {
		super.getBundle();
		// getBoolean returns false for a missing key, so only an explicit true selects the company
		// account.
		if (getIntent().getExtras() != null) {
			isCompany = getIntent().getExtras().getBoolean("COMPANY");
		}
		if(isCompany){
			isOpen = CompanyUserUtils.loadUserFromSp().isPay_password();
		}else{
			isOpen = UserUtils.loadUserFromSp().isPay_password();
		}
	}

	private void startWalletTask(PageViewURL pvu) {
		TaskMgr.doGet(this, pvu, null, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				// Only the exact string "false" means closed. A missing key yields "" from
				// optString, so it counts as open.
				isOpen = !"false".equals(jo.optString("pay_password"));

				refreshCheck();
			}
		});
	}

	/**
	 * Uses views assigned in initView, so it is called there only after cb_open_pay_pwd and
	 * tv_forget_pay_password are bound.
	 */
	private void refreshCheck() {
		cb_open_pay_pwd.setChecked(isOpen);
		tv_forget_pay_password.setVisibility(isOpen ? View.VISIBLE : View.GONE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE resizes the window around the keyboard, and STATE_HIDDEN keeps the
		// keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	@Override
	public View initView(View mLoadedView) {
		gl_title = (MarqueeTextView) mLoadedView.findViewById(R.id.gl_title);
		gl_title.setText(R.string.pay_password_set);
		((RelativeLayout) mLoadedView.findViewById(R.id.rl_popup_window))
				.setVisibility(View.GONE);
		ImageButton gl_left = (ImageButton) mLoadedView
				.findViewById(R.id.gl_left);
		Button btn_commit = (Button) mLoadedView.findViewById(R.id.btn_commit);
		ll_pay_veiw = (LinearLayout) mLoadedView.findViewById(R.id.ll_pay_veiw);
		ll_open_pay_pwd = (LinearLayout) mLoadedView
				.findViewById(R.id.ll_open_pay_pwd);
		et_pay_password = (MaxPayLengthEditText) mLoadedView
				.findViewById(R.id.et_pay_password);
		cb_open_pay_pwd = (CheckBox) mLoadedView
				.findViewById(R.id.cb_open_pay_pwd);
		tv_forget_pay_password = (TextView) mLoadedView.findViewById(R.id.tv_forget_pay_password);
		et_pay_password_confirm = (MaxPayLengthEditText) mLoadedView
				.findViewById(R.id.et_pay_password_confirm);
		fl_box = (FrameLayout)mLoadedView.findViewById(R.id.fl_box);
		// Shows the state loaded by getBundle before any click handler is attached.
		refreshCheck();
		payPwdView = new PayPasswordView(this){
			@Override
			public void payTipShow() {
				
			}
			@Override
			public void onConfirm(final String pwd) {
				super.onConfirm(pwd);
				// The close request starts 300 ms after the pad reports a confirmed password.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						startCloseTask(pwd);
					}
				}, 300);
			}
		};
		fl_box.addView(payPwdView);
		tv_forget_pay_password.setOnClickListener(this);
		ll_open_pay_pwd.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		gl_left.setOnClickListener(this);
		setMethodState(et_pay_password);
		return mLoadedView;
	}

	protected void startCloseTask(String pwd) {
		RequestParams params = new RequestParams();
		// The password is sent exactly as onConfirm delivered it; this method applies no MD5,
		// unlike startOpenPayTask.
		params.put("password", pwd);
		TaskMgr.doPut(this, PageViewURL.PAY_CLOSE, params,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(String str) {
						super.onSuccess(str);
						// A body of exactly "true" means closed. The box is unchecked, the forgot
						// link hidden, the title reset and false saved to the matching account
						// store, and then the pad's loaded(true) runs.
						if (StringUtils.isEquals(str, "true")) {
							cb_open_pay_pwd.setChecked(false);
							tv_forget_pay_password.setVisibility(View.GONE);
							gl_title.setText(R.string.pay_password_set);
							if (isCompany) {
								CompanyUserUtils.savePayPwd(false);
							} else {
								UserUtils.savePayPwd(false);
							}
						} else {
							try {
								JSONObject jo = new JSONObject(str);
								if (jo.has("code")) {
									// Code 405 means a wrong password. The pad's forget link is
									// re-enabled, one dot is hidden per typed character (4 typed
									// hides imageViews[0] to [3]), and the typed buffer is
									// cleared. It returns before the generic failure path.
									if (jo.optInt("code") == 405) {
										payPwdView.tv_forget_pay_pwd.setClickable(true);
										payPwdView.tv_forget_pay_pwd.setFocusable(true);
										for (int i = 0; i < payPwdView.builder.toString().length(); i++) {
											payPwdView.imageViews[i].setVisibility(View.INVISIBLE);
										}
										payPwdView.builder.delete(0, payPwdView.builder.toString().length());
										UIUtils.showToastSafe("密码错误");
										payPwdView.loadingError();
										return;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Every other reply, whether another code, no code or non-JSON, gets
							// the generic failure toast and a cleared pad.
							UIUtils.showToastSafe("关闭失败");
							payPwdView.clearSecurityEdit();
							payPwdView.loadingError();
							return;
						}
						payPwdView.loaded(true);
					}
				});
	}
	@Override
	public boolean reInputState(MotionEvent ev) {
		// Same dismissal rule as the change-password screen, across the two entry fields.
		if (null != et_pay_password) {
			if ( !ViewUtils.isTouchInView(ev, et_pay_password)
					&& !ViewUtils.isTouchInView(ev, et_pay_password_confirm)) 
			{
				if (inputManager.isActive(et_pay_password)) {
					inputManager.hideSoftInputFromWindow(
							et_pay_password.getWindowToken(), 0);
					return true;
				}
				else if(inputManager.isActive(et_pay_password_confirm)){
					inputManager.hideSoftInputFromWindow(et_pay_password_confirm.getWindowToken(), 0);
					return true;
				}
				
			}
		}
		
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gl_left:
			finish();
			break;
		case R.id.btn_commit:
			if (checkEdittext()) {
				startOpenPayTask();
			}
			break;
		case R.id.tv_forget_pay_password:
			UIUtils.startActivity(this, com.alterex.eagle.personal.pay.NotifyPayPwdAct.class, false, null);
			break;
		case R.id.ll_open_pay_pwd:
			// The row click itself does not toggle the box; refreshView reads its current state
			// and decides what to show.
			refreshView(cb_open_pay_pwd.isChecked());
			break;
		default:
			break;
		}
	}

	/**
	 * Success is any non-null JSON reply. The checkbox stays checked as refreshView left it, and
	 * true is saved to the account store.
	 */
	private void startOpenPayTask() {
		RequestParams params = new RequestParams();
		params.put("password",
				StringUtils.getMD5(et_pay_password.getText().toString().trim()));
		TaskMgr.doPut(this, PageViewURL.PAY_OPEN, params,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(JSONObject jo) {
						super.onSuccess(jo);
						if (jo != null) {
							tv_forget_pay_password.setVisibility(View.VISIBLE);
							gl_title.setText(R.string.pay_pw_set_success);
							hidePayView();
							UIUtils.showToastSafe(R.string.set_pay_password_success);
							if (isCompany) {
								CompanyUserUtils.savePayPwd(true);
							} else {
								UserUtils.savePayPwd(true);
							}
						}
					}
				});

	}

	private boolean checkEdittext() {
		String pay_pwd = et_pay_password.getText().toString().trim();
		String pay_pwd_confirm = et_pay_password_confirm.getText().toString()
				.trim();
		if (StringUtils.isEmpty(pay_pwd)) {
			UIUtils.showToastSafe(R.string.password_none);
		} else if (StringUtils.isEmpty(pay_pwd_confirm)) {
			UIUtils.showToastSafe(R.string.password_none_confirm);
		} else if (pay_pwd.length() != 6) {
			UIUtils.showToastSafe(R.string.password_pay_less);
		} else if (!StringUtils.isEquals(pay_pwd, pay_pwd_confirm)) {
			UIUtils.showToastSafe(R.string.password_not_equals);
		} else {
			return true;
		}
		return false;
	}

	private void refreshView(boolean checked) {
		// Checked with the fields hidden means the password is on, so the pad opens to confirm
		// closing and the fields are cleared. Unchecked with fields hidden reveals the fields and
		// ticks the box tentatively. Checked with fields shown cancels the opening. Unchecked with
		// fields shown does nothing.
		if ((checked && ll_pay_veiw.getVisibility() == View.GONE)) {
			fl_box.setVisibility(View.VISIBLE);
			payPwdView.showPopView();
			hidePayView();
		}else if((!checked && ll_pay_veiw.getVisibility() == View.GONE)){
			ll_pay_veiw.setVisibility(View.VISIBLE);
			cb_open_pay_pwd.setChecked(true);
		}
		else if ((checked && ll_pay_veiw.getVisibility() == View.VISIBLE)) {
			hidePayView();
			cb_open_pay_pwd.setChecked(false);
		} 
	}

	/**
	 * Clearing both fields keeps a cancelled or finished entry from being submitted later.
	 */
	private void hidePayView() {
		ll_pay_veiw.setVisibility(View.GONE);
		et_pay_password.setText("");
		et_pay_password_confirm.setText("");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the pad is shown, back closes only the pad instead of finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && payPwdView != null
				&& payPwdView.isShow()) {
			payPwdView.hidePopView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Only ACTION_UP is offered to the pad first. If the pad does not consume it, the case
		// falls through to the normal dispatch below.
		case MotionEvent.ACTION_UP:
			if (payPwdView != null && payPwdView.isShow()) {
				if (payPwdView.dispatchTouchEvent(ev))
					return true;
			}
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent page tracking, paired with onPageEnd in onPause under the same page name.
		TCAgent.onPageStart(this, "WD_0110_page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "WD_0110_page");
	}
}
