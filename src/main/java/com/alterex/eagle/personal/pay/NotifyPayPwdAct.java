/*
 * Lets the user change the payment password. initView binds three password fields and the commit,
 * back and forgot-password views. onClick checks the entries in a fixed order, then startTask
 * sends MD5 hashes of the old and new passwords in a PUT to PageViewURL.PAY_MOTIFY. A reply object
 * holding a "code" key counts as failure and its "message" is shown; any other object closes the
 * screen after a success toast. load returns SUCCEED with no fetch, and reInputState hides the
 * keyboard when a touch lands outside all three fields.
 */
package com.alterex.eagle.personal.pay;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;
import com.alterex.eagle.view.MaxPayLengthEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改支付密码
 */
public class NotifyPayPwdAct extends BaseActivity {
	/**
	 * Set only in initView and read by onClick, startTask and reInputState, so those depend on
	 * initView having run first.
	 */
	private MaxPayLengthEditText	et_old_pay_password;
	private MaxPayLengthEditText	et_new_pay_password;
	private MaxPayLengthEditText	et_pay_password_confirm;

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_change_pay_password;
	}

	@Override
	public View initView(View mLoadedView) {
		((MarqueeTextView) mLoadedView.findViewById(R.id.gl_title))
				.setText(R.string.notify_pay_password);
		((RelativeLayout) mLoadedView.findViewById(R.id.rl_popup_window))
				.setVisibility(View.GONE);
		ImageButton gl_left = (ImageButton) mLoadedView
				.findViewById(R.id.gl_left);
		Button btn_commit = (Button) mLoadedView.findViewById(R.id.btn_commit);
		et_old_pay_password = (MaxPayLengthEditText) mLoadedView
				.findViewById(R.id.et_old_pay_password);
		et_new_pay_password = (MaxPayLengthEditText) mLoadedView
				.findViewById(R.id.et_new_pay_password);
		et_pay_password_confirm = (MaxPayLengthEditText) mLoadedView
				.findViewById(R.id.et_pay_password_confirm);
		FontsTextView tv_forget_pay_password = (FontsTextView)mLoadedView.findViewById(R.id.tv_forget_pay_password);
		btn_commit.setOnClickListener(this);
		gl_left.setOnClickListener(this);
		tv_forget_pay_password.setOnClickListener(this);
		setMethodState(et_old_pay_password);
		return mLoadedView;
	}

	@Override
	public boolean reInputState(MotionEvent ev) {
		// Guards touches that arrive before initView; all three fields are set together there, so
		// checking one covers the others.
		if (null != et_old_pay_password) {
			if (!ViewUtils.isTouchInView(ev, et_old_pay_password)
					&& !ViewUtils.isTouchInView(ev, et_new_pay_password)
					&& !ViewUtils.isTouchInView(ev, et_pay_password_confirm)) {
				// Hides the keyboard for the first of the three fields holding the input method
				// and returns true. It returns false when the touch is inside a field or no field
				// is active.
				if (inputManager.isActive(et_old_pay_password)) {
					inputManager.hideSoftInputFromWindow(
							et_old_pay_password.getWindowToken(), 0);
					return true;
				} else if (inputManager.isActive(et_new_pay_password)) {
					inputManager.hideSoftInputFromWindow(
							et_new_pay_password.getWindowToken(), 0);
					return true;
				} else if (inputManager.isActive(et_pay_password_confirm)) {
					inputManager.hideSoftInputFromWindow(
							et_pay_password_confirm.getWindowToken(), 0);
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
			// Checks stop at the first failure, and each failure shows its own toast and sends
			// nothing. For example, new "12345" and confirm "12345" pass the empty checks but fail
			// the length of 6. "123456" and "123457" reach the equality check and fail there.
			if (StringUtils.isEmpty(et_old_pay_password.getText().toString()
					.trim())) {
				UIUtils.showToastSafe(R.string.init_pay_password);
			} else if (StringUtils.isEmpty(et_new_pay_password.getText()
					.toString().trim())) {
				UIUtils.showToastSafe(R.string.password_none_new);
			} else if (StringUtils.isEmpty(et_pay_password_confirm.getText()
					.toString().trim())) {
				UIUtils.showToastSafe(R.string.password_none_confirm);
			} else if (et_new_pay_password.getText().toString().trim()
					.length() != 6
					|| et_pay_password_confirm.getText().toString().trim()
							.length() != 6) {
				UIUtils.showToastSafe(R.string.password_pay_less);
			} else if (!et_new_pay_password.getText().toString().trim()
					.equals(et_pay_password_confirm.getText().toString().trim())) {
				UIUtils.showToastSafe(R.string.password_not_equals);
			} else {
				// Reached only when both new entries are 6 characters after trimming and equal.
				startTask(PageViewURL.PAY_MOTIFY);
			}
			break;
		case R.id.tv_forget_pay_password:
			UIUtils.startActivity(this, com.alterex.eagle.personal.pay.FindPayPwdAct.class, false, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void startTask(PageViewURL pvu) {
		RequestParams params = new RequestParams();
		params.put("password",
				StringUtils.getMD5(et_old_pay_password.getText().toString()
						.trim()));
		// The new password is read from the confirm field; after onClick's checks it equals the
		// trimmed new field.
		params.put("new_password", StringUtils
				.getMD5(et_pay_password_confirm.getText().toString().trim()));
		TaskMgr.doPut(this, pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				try {
					JSONObject jo = new JSONObject(str);
					// Any reply with a "code" key is an error, whatever its value, and the screen
					// stays open.
					if (jo.has("code")) {
						UIUtils.showToastSafe(jo.optString("message"));
					} else {
						UIUtils.showToastSafe(R.string.notify_pay_password_success);
						NotifyPayPwdAct.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToastSafe("修改失败");
				}
			}
		});
	}
}
