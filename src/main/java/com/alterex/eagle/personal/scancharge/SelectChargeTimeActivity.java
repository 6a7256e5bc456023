/*
 * Lets the user choose when a scanned charging pile should charge, then either starts charging now
 * through OverstoryActivity or posts a scheduled-charge request. getBundle stores the scanned pile
 * item, initView wires the views, and initChargeTime shows only the options listed in the item's
 * timing_type. A radio choice sets a fixed duration in charge_time and charge_end_time, or puts
 * begin/end label strings into bundle. For custom timing, two wheel dialogs share the fields days,
 * hours, minute, endDays, endHours and endMinute. The confirm click turns the labels into full
 * timestamps for startTaskOnTime, and any reply carrying a "code" is routed through showDialog's
 * result-code callbacks.
 */
package com.alterex.eagle.personal.scancharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.ScanDone;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.pay.FindPayPwdAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage.LoadResult;
import com.alterex.eagle.view.LoopScrollListener;
import com.alterex.eagle.view.LoopView;
import com.alterex.eagle.view.PayPasswordView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own listener for the timing radio group, focus changes on both time fields, the
 * confirm button, and the hour wheel of the start-time dialog.
 */
public class SelectChargeTimeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		OnFocusChangeListener, OnClickListener, LoopScrollListener {
	/**
	 * Set to this in getBundle and used as the context for every screen launch, dialog and local
	 * broadcast.
	 */
	private BaseActivity mBaseAct;
	/**
	 * Filled only by result code 8 in onActivityResult; stopCharge uses its id as the fallback rid
	 * when the dialog JSON has an empty more_info.
	 */
	private ChargeOrders.ChargeOrder order;
	private RadioGroup radio_group_timing;
	private EditText et_select_begin_time;
	private EditText et_select_end_time;
	private RadioButton rb_custom_timing;
	private RadioButton rb_timing_four;
	private RadioButton rb_timing_six;
	private RadioButton rb_timing_eight;
	private RadioButton rb_timing_tomorrow_eight;
	private View viewEight;
	private View line_one;
	private View line_two;
	private View line_three;
	private View line_four;
	private View line_five;
	private View view;
	private FrameLayout fl_box;
	/**
	 * Set to 2 by each fixed-duration option; startCharge branches on it and passes it on as
	 * STYLE_CHARGE.
	 */
	private int STYLE_CHARGE = 2;

	private EditText tempView;
	private String hint;
	private RelativeLayout rl_custom_timing;
	/**
	 * Created in getBundle with the scanned item, then filled across calls with PWD, FLAG,
	 * IsCheckState, timing_mode and duration keys; it is reused, so keys from an earlier attempt
	 * stay in it.
	 */
	private Bundle overstoryBundle;
	private Button btn_timing_sure;
	/**
	 * Holds the "begin" and "end" strings chosen on screen; when a scheduled request succeeds it
	 * also carries ScanDoneItem, Pwd and isPwd to AppointmentChargeActivity.
	 */
	private Bundle bundle;
	/**
	 * True between onResume and onPause; startCharge and result code 3 do nothing while it is
	 * false.
	 */
	private boolean isVisible;
	private AlertDialog alertDialog;
	private TextView tv_time_sure;
	private View tv_time_cancel;
	private LoopView lv_time_day;
	private LoopView lv_time_hour;
	private LoopView lv_time_minute;
	/**
	 * Current selection of the start dialog: days holds the day label, while hours and minute hold
	 * wheel strings such as "15" and "20".
	 */
	private String days;
	private String hours;
	/**
	 * The hour when the start dialog opens; the end dialog overwrites it with its first selected
	 * hour, and both wheel handlers compare against it.
	 */
	private String presentHours;
	private String minute;
	private String presentMinute; // 只用来记录，不要改动
	/**
	 * Charge duration in hours as a string; startCharge parses it, so it must stay numeric.
	 */
	private String charge_time = "4";
	/**
	 * Timestamp "yyyy-MM-dd HH:mm:ss" for now plus charge_time hours; set to null for the
	 * overnight and custom options.
	 */
	private String charge_end_time;
	private String charge_shield;
	private List<String> mDayList;
	private List<String> mHourList;
	private List<String> mMinuteList;
	private String parkname;
	private boolean isDay = false;
	/**
	 * Set by setMinuteList when the current hour has no ten-minute slot left, so the hour wheel
	 * starts one hour later; the start dialog's confirm resets it.
	 */
	private boolean isHours = false;
	private DialogContent dialog;
	private boolean from_ontime;
	/**
	 * True once a scheduled request has been sent; it decides whether a confirmed password or a
	 * 511/513 retry resends that request or reopens OverstoryActivity.
	 */
	private boolean isOnTime = false;
	/**
	 * True when custom timing is offered, so onCheckedChanged knows it may show the custom button
	 * again.
	 */
	private boolean isShowCustom = false;
	private ScanDone.ScanDoneItem scanDoneItem;

	private TextView tv_dialog_title;

	private FontsTextView tv_charge_name;
	private FontsTextView tv_charge_number;

	/**
	 * Fixed values passed to OverstoryActivity as SID and FROM_ONTIME.
	 */
	private int SID = 1;
	private int FROM_ONTIME = 1;
	private final int HOUR_SUM = 24;
	private final int MINUTE_SUM = 60;
	/**
	 * Current selection of the end dialog, in the same form as days, hours and minute.
	 */
	private String endDays;
	private String endHours;
	private String endMinute;
	/**
	 * Full start and end timestamps sent as charge_start_time and charge_end_time; every confirm
	 * click first resets them to null.
	 */
	private String today;
	private String todayEnd;
	private String beginValue;
	private String endValue;
	private RelativeLayout.LayoutParams params;
	private View loading;
	/**
	 * Ticks counted by handler; startTaskOnTime and showDialog set it back to zero.
	 */
	private int postCount;
	private PayPasswordView payPwdView;
	/**
	 * While true, a scheduled request carries no password and no go_on; the dialog's right-button
	 * codes 100, 200, 523 and 222 set it false, and startTaskOnTime sets it true again.
	 */
	private boolean flag = true;
	private String mPwd;
	/**
	 * Messages 100 and 101 each requeue themselves every second and open the generic dialog after
	 * 10 or 30 ticks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				postCount++;
				// At the tenth tick showDialog(null) zeroes postCount and clears the queue; the
				// requeue on the next line runs after that call.
				if (postCount >= 10) {
					showDialog(null);
				}
				handler.sendEmptyMessageDelayed(100, 1 * 1000);
				break;
			case 101:
				postCount++;
				// Same as message 100, but with a 30-tick threshold.
				if (postCount >= 30) {
					showDialog(null);
				}
				handler.sendEmptyMessageDelayed(101, 1 * 1000);
				break;
			}
		}
	};
	private String beginTemp;
	private String endTemp;
	private ScanDone.ScanDoneItem.ChargeStyle chargingStyle;
	private ChargeOrders.ChargeOrder.PileInfo pileInfo;
	private FrameLayout.LayoutParams flLayout;
	private DialogUtils.ChargeDialogInfo chargeDialogInfo;
	/**
	 * Last hour string a wheel handler acted on; it is compared with != by identity, and dialog
	 * confirms reset it to null.
	 */
	private String sTempHour;
	private boolean isEight;
	private int comboTemp;
	private RelativeLayout rl_all_view;

	/**
	 * 统一的dialog 错误显示
	 * 
	 * @param dataJson
	 */
	private void showDialog(final String dataJson) {
		// Before the dialog opens, the tick counter is zeroed, queued handler messages are
		// dropped, and any loading view or password pad is cleared from fl_box. dataJson may be
		// null, as the timer path passes.
		postCount = 0;
		handler.removeCallbacksAndMessages(null);
		fl_box.removeAllViews();
		fl_box.setVisibility(View.GONE);
		// Each callback receives a result code; the switch cases decide whether to finish, retry,
		// recharge, force-stop or reopen the password pad.
		chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {
			@Override
			public void leftResultCode(int resultCode) {
				switch (resultCode) {
				case 100:
				case 200:
				case 503:
				case 517:
				case 519:
				case 521:
				case 523:
					finishItSelf();
					break;
				// Retry after 511 or 513: a scheduled attempt is resent with go_on and the stored
				// password, otherwise OverstoryActivity is opened again with FLAG false.
				case 511:
				case 513:
					if (isOnTime) {
						startTaskOnTime(PageViewURL.CHARGE_ON_TIME, true, mPwd);
					} else {
						overstoryBundle.putString("PWD", mPwd);
						overstoryBundle.putBoolean("FLAG", false);
						overstoryBundle.putInt("timing_mode", 1);
						UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
					}
					break;
				// 535 and 551 clear the stored password and show the pad again so it can be
				// re-entered.
				case 535:
					mPwd = "";
					showPayView();
					break;
				case 551:
					mPwd = "";
					showPayView();
					break;
				// Any other code only hides the password pad.
				default:
					payPwdView.hidePopView();
					break;
				}
			}

			@Override
			public void rightResultCode(int resultCode) {
				switch (resultCode) {
				// These codes continue into startCharge with FLAG false and IsCheckState true; 222
				// below does the same without IsCheckState.
				case 100:
				case 200:
				case 523:
					flag = false;
					overstoryBundle.putBoolean("FLAG", flag);
					overstoryBundle.putBoolean("IsCheckState", true);
					startCharge();
					break;
				case 222:
					flag = false;
					overstoryBundle.putBoolean("FLAG", flag);
					startCharge();
					break;
				case 505:
					bundle = new Bundle();
					bundle.putString("flags", "chargestyle");
					UIUtils.startActivity(mBaseAct, ChargeOrderActivity.class, false, bundle);
					break;
				// Opens the recharge screen for a result, with UIHelper.SKIP_CLASS set to this
				// screen first.
				case 509:
				case 511:
				case 513:
					// 立即充电 充值
					UIHelper.SKIP_CLASS = SelectChargeTimeActivity.class;
					Bundle bundle = new Bundle();
					bundle.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
					UIUtils.startActivityForResult(mBaseAct, AccountRechargeActivity.class, false, bundle);
					break;
				// 520 and 620 force-stop charging with type "start" or "stop", passing dataJson on
				// so stopCharge can read more_info as the record id.
				case 520:
					stopCharge("start", dataJson);
					break;
				case 620:
					stopCharge("stop", dataJson);
					break;
				case 535:
				case 551:
					mPwd = "";
					UIHelper.SKIP_CLASS = SelectChargeTimeActivity.class;
					UIUtils.startActivity(mBaseAct, FindPayPwdAct.class, false, null);
					payPwdView.hidePopView();
					break;
				// 5200 uses finish() directly instead of finishItSelf().
				case 5200:
					finish();
					break;
				}

			}
		};
		// Each call replaces chargeDialogInfo, so onDestroy removes only the listener registered
		// last.
		DialogUtils.setChargeDialogInfoListener(mBaseAct, dataJson, chargeDialogInfo);
	}

	/**
	 * Shows the loading view in fl_box and posts a forced stop with force_type and rid; on any
	 * reply or error the overlay is removed.
	 */
	private void stopCharge(String force_type, String dataJson) {
		fl_box.removeAllViews();
		// The loading view and its full-size layout params are created once and reused by later
		// calls.
		if (loading == null) {
			loading = ViewUtils.getLoadingView();
			flLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
		}
		fl_box.addView(loading, flLayout);
		fl_box.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.put("force_type", force_type);
		try {
			Gson gson = new Gson();
			// If dataJson is null or cannot be parsed, the exception is swallowed and the request
			// goes out without rid.
			String more_info = gson.fromJson(dataJson, DialogContent.class).more_info;
			if (more_info.equals("") && order != null)
				more_info = order.id + "";
			params.put("rid", more_info);
		} catch (Exception e) {
			// do nothing
		}

		TaskMgr.doPost(mBaseAct, PageViewURL.STOP_CHARGE_FORCE, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				fl_box.removeView(loading);
				fl_box.setVisibility(View.GONE);
				// A reply carrying "code" is shown through showDialog again; a reply without one
				// closes the screen.
				if (jo.has("code")) {
					showDialog(jo.toString());
				} else {
					finish();
				}
			}

			@Override
			public void onNetworkError(Context context, ErrorType errorType) {
				super.onNetworkError(context, errorType);
				fl_box.removeView(loading);
				fl_box.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				fl_box.removeView(loading);
				fl_box.setVisibility(View.GONE);
			}

			@Override
			public void onServerError() {
				super.onServerError();
				fl_box.removeView(loading);
				fl_box.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void getBundle() {
		mBaseAct = this;
		overstoryBundle = new Bundle();
		scanDoneItem = (ScanDone.ScanDoneItem) getIntent().getExtras().getSerializable(
				"ScanDoneItem");
		overstoryBundle.putSerializable("edconstants.extra.scan", scanDoneItem);
		super.getBundle();
	}

	@Override
	protected LoadResult load() {
		// This page loads nothing remotely, so the base loading state always succeeds at once.
		return LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_select_charge_time;
	}

	@Override
	public View initView(View mLoadedView) {
		bundle = new Bundle();
		assignEvent(R.drawable.back_more_btn_nav, R.drawable.call_btn_nav,
				getString(R.string.charge_select_timing));
		parkname = getResources().getString(R.string.charge_select_timing);

		radio_group_timing = (RadioGroup) mLoadedView.findViewById(R.id.radio_group_timing);
		rl_all_view = (RelativeLayout) mLoadedView.findViewById(R.id.rl_park_view);
		rl_custom_timing = (RelativeLayout) mLoadedView.findViewById(R.id.rl_custom_timing);
		rb_custom_timing = (RadioButton) mLoadedView.findViewById(R.id.rb_custom_timing);
		et_select_begin_time = (EditText) mLoadedView.findViewById(R.id.et_select_begin_time);
		et_select_end_time = (EditText) mLoadedView.findViewById(R.id.et_select_end_time);

		rb_timing_four = (RadioButton) mLoadedView.findViewById(R.id.rb_timing_four);
		rb_timing_six = (RadioButton) mLoadedView.findViewById(R.id.rb_timing_six);
		rb_timing_eight = (RadioButton) mLoadedView.findViewById(R.id.rb_timing_eight);
		rb_timing_tomorrow_eight = (RadioButton) mLoadedView
				.findViewById(R.id.rb_timing_tomorrow_eight);

		btn_timing_sure = (Button) mLoadedView.findViewById(R.id.btn_timing_sure);
		viewEight = mLoadedView.findViewById(R.id.view_timing_eight);
		line_one = mLoadedView.findViewById(R.id.line_one);
		line_two = mLoadedView.findViewById(R.id.line_two);
		line_three = mLoadedView.findViewById(R.id.line_three);
		line_four = mLoadedView.findViewById(R.id.line_four);
		line_five = mLoadedView.findViewById(R.id.line_five);

		tv_charge_name = (FontsTextView) mLoadedView.findViewById(R.id.tv_charge_name);
		tv_charge_number = (FontsTextView) mLoadedView.findViewById(R.id.select_charge_time_number);

		fl_box = (FrameLayout) mLoadedView.findViewById(R.id.fl_box);
		// On confirm, the pad stores the password and, after one second, either resends the
		// scheduled request with go_on or opens OverstoryActivity with the password in
		// overstoryBundle.
		payPwdView = new PayPasswordView(this) {
			@Override
			public void onConfirm(final String pwd) {
				super.onConfirm(pwd);
				mPwd = pwd;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isOnTime) {
							startTaskOnTime(PageViewURL.CHARGE_ON_TIME, true, mPwd);
						} else {
							overstoryBundle.putString("PWD", pwd);
							overstoryBundle.putBoolean("FLAG", false);
							overstoryBundle.putInt("timing_mode", 1);
							hidePopView();
							UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
						}
					}
				}, 1000);

			}
		};
		// The pad gets a bundle whose edconstants.extra.what is 10.
		payPwdView.setBundle(createBundle());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// mLoading is detached from any old parent so startTaskOnTime can add it to rl_all_view.
		mLoading = ViewUtils.getLoadingView();
		ViewUtils.removeSelfFromParent(mLoading);
		initData();
		initChargeTime();
		// Both time fields are filled by wheel dialogs on click, so the soft keyboard is kept from
		// opening when they take focus.
		hideSoftInputMethod(et_select_begin_time);
		hideSoftInputMethod(et_select_end_time);

		radio_group_timing.setOnCheckedChangeListener(this);
		et_select_begin_time.setOnFocusChangeListener(this);
		et_select_end_time.setOnFocusChangeListener(this);
		btn_timing_sure.setOnClickListener(this);
		// 22点以后隐藏夜间充电选项
		hideComboTime();
		return mLoadedView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		// Analytics page timing for this screen, paired with the end call in onPause.
		TCAgent.onPageStart(SelectChargeTimeActivity.this, "CD_0040_page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		TCAgent.onPageEnd(SelectChargeTimeActivity.this, "CD_0040_page");
	}

	/**
	 * 初始化充电方式
	 */
	private void initChargeTime() {
		// Each timing_type entry is matched against localized strings: on_start shows the 4 h and
		// 6 h options, on_time shows the 8 h and overnight options, and on_custom shows custom
		// timing. Entries that match none of these change nothing.
		for (String timingType : scanDoneItem.timing_type) {
			if (UIUtils.getString(R.string.on_start).equals(timingType)) {
				rb_timing_four.setVisibility(View.VISIBLE);
				rb_timing_six.setVisibility(View.VISIBLE);
				line_two.setVisibility(View.VISIBLE);
				line_three.setVisibility(View.VISIBLE);
				viewEight.setVisibility(View.VISIBLE);
			} else if (UIUtils.getString(R.string.on_time).equals(timingType)) {
				rb_timing_eight.setVisibility(View.VISIBLE);
				rb_timing_tomorrow_eight.setVisibility(View.VISIBLE);
			} else if (UIUtils.getString(R.string.on_custom).equals(timingType)) {
				isShowCustom = true;
				line_four.setVisibility(View.VISIBLE);
				line_five.setVisibility(View.VISIBLE);
				rb_custom_timing.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 隐藏升值充电，22点-次日6点
	 */
	private void hideComboTime() {
		// 当前系统时间
		Date date = new Date();
		// "HHmm" turns the clock into a number, e.g. 22:35 gives "2235", i.e. 2235, which falls in
		// the range below and hides the overnight option; the check covers only 2200 through 2359.
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
		String s = sdf.format(date);
		int i = Integer.parseInt(s);// 对系统时间取整

		if (i >= 2200 && i <= 2359) {
			// Hides the overnight option and viewEight, which on_start may have made visible.
			rb_timing_tomorrow_eight.setVisibility(View.GONE);
			viewEight.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建支付密码控件用的bundle
	 * 
	 * @return
	 */
	private Bundle createBundle() {
		Bundle bundle = new Bundle();
		// The value 10 is read by PayPasswordView under edconstants.extra.what.
		bundle.putInt("edconstants.extra.what", 10);
		return bundle;
	}

	/**
	 * 展示支付密码
	 */
	private void showPayView() {
		// fl_box holds one child at a time, so whatever it shows is cleared before the pad is
		// added.
		fl_box.removeAllViews();
		fl_box.addView(payPwdView);
		fl_box.setVisibility(View.VISIBLE);
		payPwdView.showPopView();
	}

	/**
	 * 设置充电桩名称 编号
	 */
	private void initData() {
		// Shows the pile's area name and third-party pile id from the scanned item.
		tv_charge_name.setText(scanDoneItem.area_name);
		tv_charge_number.setText("电桩编号：" + scanDoneItem.third_party_pile_id);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The four fixed choices are an if/else chain, and the custom check after it is a separate
		// if, so its else branch runs for every non-custom choice.
		int id = group.getCheckedRadioButtonId();
		if (rb_timing_four.getId() == id) {
			STYLE_CHARGE = 2;
			charge_time = "4";
			from_ontime = true;
			isOnTime = false;
			rl_custom_timing.setVisibility(View.GONE);
			// Example: at 14:05 with "4", getPresentTime adds 240 minutes and returns today's date
			// with 18:05:00.
			charge_end_time = getPresentTime(Integer.parseInt(charge_time));
			TCAgent.onEvent(SelectChargeTimeActivity.this, "CD_0040_button", "04");
		} else if (rb_timing_six.getId() == id) {
			STYLE_CHARGE = 2;
			charge_time = "6";
			from_ontime = true;
			isOnTime = false;
			rl_custom_timing.setVisibility(View.GONE);
			charge_end_time = getPresentTime(Integer.parseInt(charge_time));
			TCAgent.onEvent(SelectChargeTimeActivity.this, "CD_0040_button", "06");
		} else if (rb_timing_eight.getId() == id) {
			STYLE_CHARGE = 2;
			charge_time = "8";
			from_ontime = true;
			isOnTime = false;
			rl_custom_timing.setVisibility(View.GONE);
			charge_end_time = getPresentTime(Integer.parseInt(charge_time));
			TCAgent.onEvent(SelectChargeTimeActivity.this, "CD_0040_button", "08");
		} else if (rb_timing_tomorrow_eight.getId() == id) {
			isEight = true;
			charge_end_time = null;
			from_ontime = false;
			isOnTime = false;
			rl_custom_timing.setVisibility(View.GONE);
			// Overnight stores full timestamps, today at 22:00:00 and tomorrow at 06:00:00, in
			// bundle, not day labels; onClick later rebuilds today and todayEnd the same way.
			bundle.putString("begin", getCurrentTime() + "22:00:00");
			bundle.putString("end", getPresentDay(1) + "06:00:00");
			TCAgent.onEvent(SelectChargeTimeActivity.this, "CD_0040_button", "10");
		}
		// For custom timing, the radio button is hidden and the begin/end row is shown; bundle
		// gets whatever the fields already hold, or "".
		if (rb_custom_timing.getId() == id) {
			TCAgent.onEvent(SelectChargeTimeActivity.this, "CD_0040_button", "12");
			isEight = false;
			charge_end_time = null;
			from_ontime = false;
			isOnTime = false;
			beginValue = et_select_begin_time.getText().toString();
			if (!StringUtils.isEmpty(beginValue)) {
				bundle.putString("begin", beginValue);
			} else
				bundle.putString("begin", "");
			endValue = et_select_end_time.getText().toString();
			if (!StringUtils.isEmpty(endValue)) {
				bundle.putString("end", endValue);
			} else
				bundle.putString("end", "");
			rb_custom_timing.setVisibility(View.GONE);
			rl_custom_timing.setVisibility(View.VISIBLE);
			if (rl_custom_timing.getVisibility() == View.VISIBLE) {
				et_select_begin_time.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showSelectStartTimeDialog();
					}
				});
				// The end field opens its dialog only after a start time is set, because the end
				// dialog builds its lists from the start selection.
				et_select_end_time.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(et_select_begin_time.getText().toString())) {
							showSelectEndTimeDialog();
						} else {
							UIUtils.showToastSafe("请先设置开始时间！");
						}
					}
				});

			}

		} else {
			// Any other choice swaps the custom row back to its radio button, but only when custom
			// timing is offered.
			if (isShowCustom) {
				rb_custom_timing.setVisibility(View.VISIBLE);
				rl_custom_timing.setVisibility(View.GONE);
			}
		}

	}

	// 获取预约时间
	private String getPresentTime(int value) {
		// Adds value hours to the current time and formats the result, e.g. value 6 at 09:40 gives
		// today's date with 15:40:00.
		Date date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int minutes = value * 60;
		c.add(Calendar.MINUTE, minutes);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(c.getTime());
	}

	// 获取开始时间
	private void showSelectStartTimeDialog() {
		// The dialog offers today and tomorrow, hours from the current hour to 23, and minutes
		// from the next ten-minute slot, so no past start time can be chosen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.progress_dialog);
		view = getLayoutInflater().inflate(R.layout.select_time_dialog, null);
		tv_time_sure = (TextView) view.findViewById(R.id.tv_time_sure);
		tv_time_cancel = view.findViewById(R.id.tv_time_cancel);
		lv_time_day = (LoopView) view.findViewById(R.id.lv_time_day);
		lv_time_day.setDataList(getDayList());
		// 初始化当前时间
		Calendar now = Calendar.getInstance();
		days = "今天";
		hours = now.get(Calendar.HOUR_OF_DAY) + "";
		presentHours = hours;
		// Example: at 14:07 getMinuteTime returns 10, so the first slot offered is 14:10.
		int tempTime = getMinuteTime(now);
		minute = tempTime + "";
		presentMinute = minute;
		// Choosing today rebuilds the hour list from the opening hour, one hour later if that hour
		// had no slots left, and reruns the first-hour handler so the minute list matches;
		// choosing tomorrow offers every hour and minute.
		lv_time_day.setLoopListener(new LoopScrollListener() {
			@Override
			public void onItemSelect(int item) {
				if (item == 0) {
					days = "今天";
					if (!isHours) {
						lv_time_hour.setDataList(getHourList(Integer.parseInt(presentHours), HOUR_SUM));
					} else {
						lv_time_hour.setDataList(getHourList(Integer.parseInt(presentHours) + 1, HOUR_SUM));
						hours = (Integer.parseInt(hours) + 1) + "";
					}
					if (lv_time_hour.getSelectedItem() == 0) {
						runItemSelect();
					}

				} else if (item == 1) {
					days = "明天";
					lv_time_hour.setDataList(getHourList(0, HOUR_SUM));
					lv_time_minute.setDataList(getMinuteList(0, MINUTE_SUM));
				}

			}
		});

		lv_time_hour = (LoopView) view.findViewById(R.id.lv_time_hour);
		lv_time_hour.setDataList(getHourList(Integer.parseInt(hours), HOUR_SUM));
		lv_time_minute = (LoopView) view.findViewById(R.id.lv_time_minute);
		// Offset 0 starts the minute list at the rounded-up minute, rolling to the next hour or to
		// tomorrow when no slot is left.
		setMinuteList(0);
		lv_time_hour.setLoopListener(this);
		lv_time_minute.setLoopListener(new LoopScrollListener() {
			@Override
			public void onItemSelect(int item) {
				// Indexes mMinuteList, so that field must be the list currently shown by this
				// wheel.
				String sMinute = mMinuteList.get(item);
				minute = sMinute;
			}
		});

		// setContentView runs after show() so the custom layout replaces the content AlertDialog
		// installs when it is first shown.
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		alertDialog.setContentView(view);

		tv_time_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int minuteTime = Calendar.getInstance().get(Calendar.MINUTE);
				// If today's current hour is selected and the clock has reached the chosen
				// minute, the choice is refused and the dialog stays open.
				if ("今天".equals(days) && Integer.parseInt(hours) == Integer.parseInt(presentHours)
						&& minuteTime >= Integer.parseInt(minute)) {
					// The refused choice still overwrites minute with the current minute.
					minute = minuteTime + "";
					UIUtils.showToastSafe("当前分钟数已经超过你设置的开始时间");
				} else {
					// Confirm reads the positions from the wheels through the last-built lists,
					// not the listener fields.
					minute = mMinuteList.get(lv_time_minute.getSelectedItem());
					hours = mHourList.get(lv_time_hour.getSelectedItem());
					if (minute != null && hours != null && days != null) {
						// The stored text is the day label followed by H:mm without hour padding,
						// e.g. today's label then "9:20"; interceptString and onClick rely on the
						// label being the first two characters.
						et_select_begin_time.setText(days + hours + ":" + minute);
						bundle.putString("begin", et_select_begin_time.getText().toString());
						sTempHour = null;
						isHours = false;
						alertDialog.dismiss();
						// The end dialog opens at once and builds its lists from the hours and
						// minute just confirmed.
						showSelectEndTimeDialog();// 开始时间dissmiss 弹出结束时间
					}
				}
			}
		});
		// Cancelling clears both the field and bundle's "begin", so the confirm click reports a
		// missing start time.
		tv_time_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				et_select_begin_time.setText("");
				bundle.putString("begin", "");
			}
		});
	}

	/**
	 * minuteTemp is 0 for the start dialog and 10 for the end dialog. Example at 14:55: the minute
	 * rounds to 60, getMinuteList(60, 60) is empty, so minutes 00 to 50 are offered with hours
	 * from 15. At 23:55 the hour list is also empty, so all hours are offered and only tomorrow is
	 * left.
	 */
	private void setMinuteList(int minuteTemp) {
		List<String> minuteList = getMinuteList(Integer.parseInt(minute) + minuteTemp, MINUTE_SUM);
		if (minuteList.size() == 0) {
			lv_time_minute.setDataList(getMinuteList(0, MINUTE_SUM));
			List<String> hourList = getHourList(Integer.parseInt(hours) + 1, HOUR_SUM);
			if (hourList.isEmpty()) {
				lv_time_hour.setDataList(getHourList(0, HOUR_SUM));
				List<String> dayList = getDayList();
				dayList.clear();
				dayList.add("明天");
				isDay = true;
				// Offset 0 means the start dialog, so days is switched; otherwise the end dialog's
				// endDays is.
				if (minuteTemp == 0)
					days = "明天";
				else
					endDays = "明天";
				lv_time_day.setDataList(dayList);
			} else {
				lv_time_hour.setDataList(hourList);
			}
			// Records that the hour wheel now starts one hour after the current hour, which the
			// day listeners use to add one hour.
			isHours = true;
		} else {
			lv_time_minute.setDataList(minuteList);
		}
	}

	// 显示距离当前时间小于10分钟的最小时间
	private int getMinuteTime(Calendar now) {
		int tempTime = now.get(Calendar.MINUTE);
		for (int i = 1; i < 11; i++) {
			int nextMinute = tempTime + i;

			if (nextMinute % 10 == 0) {
				if (nextMinute == 70)
					nextMinute = 0;
				return nextMinute;
			}
		}

		return tempTime;
	}

	// 获取结束时间
	private void showSelectEndTimeDialog() {
		// Builds the end-time wheels from the confirmed start: the same day or the day after, at
		// least ten minutes later, and ending no later than the start time on the next day.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.progress_dialog);
		view = getLayoutInflater().inflate(R.layout.select_time_dialog, null);
		tv_time_sure = (TextView) view.findViewById(R.id.tv_time_sure);
		tv_dialog_title = (TextView) view.findViewById(R.id.select_time_dialog_title);
		tv_dialog_title.setText("选择结束充电时间");
		tv_time_cancel = view.findViewById(R.id.tv_time_cancel);
		// 初始化时间列表
		lv_time_day = (LoopView) view.findViewById(R.id.lv_time_day);

		// A start on today's label allows an end today or tomorrow; a start on tomorrow's label
		// allows only tomorrow.
		if (days.equals("今天")) {
			lv_time_day.setDataList(getDayList());
			endDays = "今天";
		} else {
			mDayList.clear();
			mDayList.add("明天");
			endDays = "明天";
			lv_time_day.setDataList(mDayList);
		}

		lv_time_day.setLoopListener(new LoopScrollListener() {
			@Override
			public void onItemSelect(int item) {
				// The first item means today only when the list still holds both labels; in a
				// tomorrow-only list, item 0 falls to the final else branch.
				if (item == 0 && mDayList.get(item).equals("今天")) {
					endDays = "今天";
					if (!isHours) {
						lv_time_hour.setDataList(getHourList(Integer.parseInt(presentHours), HOUR_SUM));
					} else {
						lv_time_hour.setDataList(getHourList(Integer.parseInt(presentHours) + 1, HOUR_SUM));
						endHours = (Integer.parseInt(endHours) + 1) + "";
					}
					if (lv_time_hour.getSelectedItem() == 0) {
						runEndItemSelect();
					}
				} else if (item == 1) {
					// For tomorrow, hours run from 00 up to the start hour, or one past it when
					// the start minute is 50. Example: a 15:20 start offers 00 to 15, and a 15:50
					// start offers 00 to 16.
					endDays = "明天";
					if (minute.equals("50")) {
						lv_time_hour.setDataList(getHourList(0, Integer.parseInt(hours) + 2));
					} else {
						lv_time_hour.setDataList(getHourList(0, Integer.parseInt(hours) + 1));
					}
					lv_time_minute.setDataList(getMinuteList(0, MINUTE_SUM));
				} else {
					endDays = "明天";
					if (minute.equals("50")) {
						lv_time_hour.setDataList(getHourList(0, Integer.parseInt(hours) + 2));
					} else {
						lv_time_hour.setDataList(getHourList(0, Integer.parseInt(hours) + 1));
					}
					lv_time_minute.setDataList(getMinuteList(0, MINUTE_SUM));
				}
			}
		});

		lv_time_hour = (LoopView) view.findViewById(R.id.lv_time_hour);

		// presentHours now holds the end dialog's first selected hour, which setEndSelect compares
		// against.
		lv_time_hour.setDataList(getHourList(Integer.parseInt(hours), HOUR_SUM));
		endHours = mHourList.get(lv_time_hour.getSelectedItem());
		presentHours = endHours;
		// A start at minute 50 has no slot ten minutes later in the same hour, so the default end
		// hour moves one ahead.
		if (minute.equals("50")) {
			endHours = (Integer.parseInt(endHours) + 1) + "";
		}
		lv_time_hour.setLoopListener(new LoopScrollListener() {
			@Override
			public void onItemSelect(int item) {
				setEndSelect(item);
			}
		});

		lv_time_minute = (LoopView) view.findViewById(R.id.lv_time_minute);

		// Offset 10 keeps the end at least ten minutes after the start, e.g. a 15:20 start offers
		// 30, 40 and 50.
		setMinuteList(10);
		endMinute = mMinuteList.get(lv_time_minute.getSelectedItem());

		lv_time_minute.setLoopListener(new LoopScrollListener() {
			@Override
			public void onItemSelect(int item) {
				String sMinute = mMinuteList.get(item);
				endMinute = sMinute;
			}
		});

		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		alertDialog.setContentView(view);

		tv_time_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String beginTime = et_select_begin_time.getText().toString();
				// Validation: a same-day end must be in a later hour, or in the same hour at least
				// ten minutes on. A today-to-tomorrow end is accepted as is, and a tomorrow start
				// with a today end is rejected.
				if (endHours != null && endDays != null && endMinute != null && beginTime != null) {
					if (days.equals("今天")) {
						if (endDays.equals("今天")) {
							int startTimeHours = Integer.parseInt(hours);
							int startTimeMinute = Integer.parseInt(minute);
							int endTimeHours = Integer.parseInt(endHours);
							int endTimeMinute = Integer.parseInt(endMinute);
							Log.i("1", "hours-" + hours + "-minute-" + minute + "-endHours-" + endHours + "endMinute" + endMinute);

							if (endTimeHours > startTimeHours) {
								et_select_end_time.setText(endDays + endHours + ":" + endMinute);
								sTempHour = null;
								alertDialog.dismiss();
							} else if (endTimeHours == startTimeHours) {

								// Example: start 15:20, end 15:30 gives 10 and is accepted; an end
								// of 15:20 gives 0 and is refused.
								if (endTimeMinute - startTimeMinute >= 10) {
									et_select_end_time.setText(endDays + endHours + ":" + endMinute);
									sTempHour = null;
									alertDialog.dismiss();
								} else {
									UIUtils.showToastSafe("结束的分钟必须大于开始分钟多十分钟！");
								}

							} else {
								UIUtils.showToastSafe("结束的时间必须大于开始的时间！请正确选择");
							}
						} else if (endDays.equals("明天")) {
							et_select_end_time.setText(endDays + endHours + ":" + endMinute);
							alertDialog.dismiss();
						}

					} else if (days.equals("明天")) {
						if (endDays.equals("今天")) {
							et_select_end_time.setText("");
							UIUtils.showToastSafe("结束的时间必须大于开始的时间！请正确选择");
						} else if (endDays.equals("明天")) {
							int startTimeHours = Integer.parseInt(hours);
							int startTimeMinute = Integer.parseInt(minute);
							int endTimeHours = Integer.parseInt(endHours);
							int endTimeMinute = Integer.parseInt(endMinute);
							if (endTimeHours > startTimeHours) {

								et_select_end_time.setText(endDays + endHours + ":" + endMinute);
								sTempHour = null;
								alertDialog.dismiss();
							} else if (endTimeHours == startTimeHours) {

								if (endTimeMinute - startTimeMinute >= 10) {
									et_select_end_time.setText(endDays + endHours + ":" + endMinute);
									sTempHour = null;
									alertDialog.dismiss();
								} else {
									et_select_end_time.setText("");
									UIUtils.showToastSafe("结束的分钟必须大于开始分钟多十分钟！");
								}
							} else {
								et_select_end_time.setText("");
								UIUtils.showToastSafe("结束的时间必须大于开始的时间！请正确选择");
							}

						}
					}
					// Stores whatever the field now holds, which may be empty after a rejection,
					// so the confirm click asks for an end time.
					bundle.putString("end", et_select_end_time.getText().toString());
				} else {
					// Names the first missing part of the end selection.
					if (endDays == null)
						UIUtils.showToastSafe("请您选择天数");
					else if (endHours == null)
						UIUtils.showToastSafe("请您选择小时");
					else if (endMinute == null)
						UIUtils.showToastSafe("请您选择分钟");
					else
						UIUtils.showToastSafe("请您选择正确的时间");
				}
			}
		});
		// Cancelling clears the end field and bundle's "end".
		tv_time_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				et_select_end_time.setText("");
				bundle.putString("end", "");
			}
		});
	}

	// 获得分钟
	private List<String> getMinuteList(int min, int minute) {
		mMinuteList = new ArrayList<String>();
		for (int i = min; i < minute; i++) {
			if (i % 10 == 0)
				if (i == 0) {
					mMinuteList.add("00");
				} else {
					mMinuteList.add(i + "");
				}
		}
		return mMinuteList;
	}

	// 定义小时列表
	private List<String> getHourList(int min, int hour) {
		// Returns the hours in [min, hour) with only zero padded ("00", "1" … "23"); an empty
		// range gives an empty list. It also replaces mHourList.
		mHourList = new ArrayList<String>();
		for (int i = min; i < hour; i++) {
			if (i == 0) {
				mHourList.add("00");
			} else {
				mHourList.add(i + "");
			}
		}
		return mHourList;
	}

	// 定义天数列表
	private List<String> getDayList() {
		// Each call builds a fresh two-label list and replaces mDayList, which the end dialog's
		// day listener reads.
		mDayList = new ArrayList<String>();
		mDayList.add("今天");
		mDayList.add("明天");
		return mDayList;
	}

	/**
	 * 加载失败 重新加载监听
	 */
	@Override
	protected void netErrorListener() {
		// load() has nothing to retry, so a retry only switches the page back to its success
		// state.
		refreshPage(LoadResult.SUCCEED);
	}

	@Override
	protected void back() {
		finishSelf();
	}

	@Override
	protected int setShowRight() {
		return 0;
	}

	/**
	 * Posts the scheduled request for the scanned pile with today and todayEnd when both are set;
	 * isCheck adds go_on, and a non-empty pwd adds the password.
	 */
	public void startTaskOnTime(PageViewURL pvu, final boolean isCheck, final String pwd) {
		// The loading view covers the page until a reply or error removes it.
		ViewUtils.removeSelfFromParent(mLoading);
		rl_all_view.addView(mLoading, params);
		// Resets flag, so a later confirm click sends no password unless a dialog button sets flag
		// to false again.
		flag = true;
		postCount = 0;
		isOnTime = true;
		CDLog.e("handler.sendEmptyMessage(100, 1000)");
		RequestParams params = new RequestParams();
		params.put("pid", scanDoneItem.id);
		params.put("connector_id", scanDoneItem.connector_id);
		params.put("sid", 1);
		params.put("pincode", scanDoneItem.pincode);
		params.put("record_source", "app");
		params.put("quantity", 0);
		if (today != null && todayEnd != null) {
			params.put("charge_start_time", today);
			params.put("charge_end_time", todayEnd);
		}
		if (isCheck) {
			params.put("go_on", true);
		}
		if (!StringUtils.isEmpty(pwd))
			params.put("password", pwd);

		TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onNetworkError(Context context, ErrorType et) {
				super.onNetworkError(context, et);
				// On errors the page shows its error state, then the title and call icon are set
				// again.
				refreshPage(LoadResult.ERROR);
				mContentView.initTitleText(parkname);
				mContentView.initRightImg(R.drawable.call_btn_nav);
				rl_all_view.removeView(mLoading);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				refreshPage(LoadResult.ERROR);
				mContentView.initTitleText(parkname);
				mContentView.initRightImg(R.drawable.call_btn_nav);
				rl_all_view.removeView(mLoading);
			}

			@Override
			public void onServerError() {
				super.onServerError();
				refreshPage(LoadResult.SERVER_ERO);
				mContentView.initTitleText(parkname);
				mContentView.initRightImg(R.drawable.call_btn_nav);
				rl_all_view.removeView(mLoading);
			}
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				isOnTime = true;
				// Tells the pad whether a password was sent with this request.
				payPwdView.loaded(StringUtils.isEmpty(pwd) ? false : true);
				handler.removeCallbacksAndMessages(null);
				if (jo.has("code")) {
					// Code 536 opens the password pad directly; any other code goes to showDialog.
					if (jo.optInt("code") == 536) {
						rl_all_view.removeView(mLoading);
						fl_box.removeAllViews();
						fl_box.addView(payPwdView);
						fl_box.setVisibility(View.VISIBLE);
						payPwdView.showPopView();
					} else {
						rl_all_view.removeView(mLoading);
						showDialog(jo.toString());
					}
				} else {
					// With no code the request has succeeded: bundle goes to
					// AppointmentChargeActivity, a "send.activity.finish" broadcast is sent, and
					// this screen closes.
					rl_all_view.removeView(mLoading);
					bundle.putString("Pwd", mPwd);
					bundle.putBoolean("isPwd", false);
					UIUtils.startActivity(SelectChargeTimeActivity.this, AppointmentChargeActivity.class, true,
							bundle);
					LocalBroadcastManager.getInstance(mBaseAct).sendBroadcast(new Intent("send.activity.finish"));
					finishSelf();
				}
			}
		});
	}

	@Override
	protected void netClickRight() {
		showCallDialog();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		CDLog.debug("onClick()");
		switch (v.getId()) {
		case R.id.gl_left:
			finishSelf();
			break;
		case R.id.gl_right:
			showCallDialog();
			TCAgent.onEvent(SelectChargeTimeActivity.this, "CD_0040_button", "02");
			break;
		case R.id.btn_timing_sure:
			// Nothing is checked, so nothing is sent.
			if (!rb_custom_timing.isChecked() && !rb_timing_eight.isChecked()
					&& !rb_timing_four.isChecked() && !rb_timing_six.isChecked()
					&& !rb_timing_tomorrow_eight.isChecked()) {
				UIUtils.showToastSafe("请选择充电时间");
				return;
			}
			bundle.putSerializable("ScanDoneItem", scanDoneItem);
			endTemp = bundle.getString("end");
			beginTemp = bundle.getString("begin");
			today = null;
			todayEnd = null;
			// Custom timing needs both labels in bundle; interceptString turns each into a full
			// timestamp.
			if (rb_custom_timing.isChecked()) {
				if (beginTemp.equals("")) {
					UIUtils.showToastSafe("请选择充电开始时间");
					return;
				} else {

					today = interceptString(beginTemp);
				}
				if (endTemp.equals("")) {
					UIUtils.showToastSafe("请选择充电结束时间");
					return;
				} else {
					todayEnd = interceptString(endTemp);
				}
			} else if (rb_timing_tomorrow_eight.isChecked()) {
				today = getCurrentTime() + "22:00:00";
				todayEnd = getPresentDay(1) + "06:00:00";
			}

			// today and todayEnd are set only for custom and overnight; the fixed-duration options
			// skip this block and go to startCharge.
			if (today != null && todayEnd != null) {
				if (TextUtils.isEmpty(et_select_begin_time.getText().toString())
						|| TextUtils.isEmpty(et_select_end_time.getText().toString())) {
					// Overnight does not use the text fields, so only custom is refused when they
					// are empty.
					if (!rb_timing_tomorrow_eight.isChecked()) {
						UIUtils.showToastSafe("请选择充电时间");
						return;
					}
				}
				// Rejects a start time on today's label that is already past. Example: at 15:25, a
				// "15:20" start gives 15 == 15 with 20 < 25, so it is expired; "15:30" is sent.
				// Overnight's "begin" starts with year digits, so it takes the else branch.
				String begin = bundle.getString("begin");
				String tempDay = begin.substring(0, 2);
				String tempTime = begin.substring(2);
				Date date = new Date();
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				if ("今天".equals(tempDay)) {
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);
					String[] split = tempTime.split(":");
					if (Integer.parseInt(split[0]) > hour) {
						// While flag is true the request goes without go_on or password; after a
						// dialog sets flag false it carries both.
						startTaskOnTime(PageViewURL.CHARGE_ON_TIME, flag ? false : true,
								flag ? null : mPwd);
					} else {
						if (Integer.parseInt(split[0]) == hour && Integer.parseInt(split[1]) >= minute) {
							startTaskOnTime(PageViewURL.CHARGE_ON_TIME, flag ? false : true,
									flag ? null : mPwd);
						} else {
							UIUtils.showToastSafe("已超时，请重新选择");
							et_select_end_time.setText("");
							showSelectStartTimeDialog();

						}

					}
				} else {
					startTaskOnTime(PageViewURL.CHARGE_ON_TIME, flag ? false : true, flag ? null
							: mPwd);
				}

			} else {
				// 立即充电
				if (UIHelper.NotAuthClick(v, SelectChargeTimeActivity.class, null))
					return;
				startCharge();
			}
			break;
		}
	}

	/**
	 * Turns a label such as today's label with "9:20" into "yyyy-MM-dd 9:20:00", using the current
	 * date for today's label and the next date for anything else.
	 */
	private String interceptString(String begin) {
		String tempDay = begin.substring(0, 2);
		String tempTime = begin.substring(2);
		if ("今天".equals(tempDay)) {
			tempDay = getCurrentTime();
			tempTime = tempDay + tempTime + ":00";
		} else {
			tempDay = getPresentDay(1);
			tempTime = tempDay + tempTime + ":00";
		}
		return tempTime;
	}

	/**
	 * Date value days from now, ending in a space so a time can be appended.
	 */
	private String getPresentDay(int value) {
		Date date = new Date();

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, value);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
		return simpleDateFormat.format(c.getTime());

	}

	/**
	 * Today's date in the same form as getPresentDay, with the trailing space.
	 */
	private String getCurrentTime() {
		Date date = new Date();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
		return sDateFormat.format(date);
	}

	/**
	 * Launches OverstoryActivity for a result, with the password, end time, duration and mode in
	 * overstoryBundle, but only while the screen is visible.
	 */
	private void startCharge() {
		if (isVisible) {
			if (STYLE_CHARGE == 2) {
				// When style 2 is set and the radio group is still clickable, only a prompt is
				// shown and nothing is launched.
				if (radio_group_timing.isClickable() == true) {
					UIUtils.showToastSafe(R.string.set_charge_time);
				} else {
					overstoryBundle.putString("PWD", mPwd);
					overstoryBundle.putString("CHARGE_END_TIME", charge_end_time);
					overstoryBundle.putInt("CHARGE_TIME", Integer.parseInt(charge_time));
					overstoryBundle.putInt("STYLE_CHARGE", STYLE_CHARGE);
					overstoryBundle.putInt("timing_mode", 1);
					overstoryBundle.putInt("FROM_ONTIME", FROM_ONTIME);
					overstoryBundle.putInt("SID", SID);
					UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
				}
			} else {
				overstoryBundle.putString("PWD", mPwd);
				overstoryBundle.putString("CHARGE_END_TIME", charge_end_time);
				overstoryBundle.putInt("CHARGE_TIME", Integer.parseInt(charge_time));
				overstoryBundle.putInt("STYLE_CHARGE", STYLE_CHARGE);
				overstoryBundle.putInt("timing_mode", 1);
				overstoryBundle.putInt("FROM_ONTIME", FROM_ONTIME);
				overstoryBundle.putInt("SID", SID);
				UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
			}
		}
	}

	/**
	 * 跳转到charingNew页面
	 */
	private void goCharging() {
		// Needs order to be set, as result code 8 does just before calling; a missing
		// charging_station is filled from pileInfo.
		Bundle bundle = new Bundle();
		if (order.charging_station == null && pileInfo != null) {
			order.charging_station = pileInfo;
		}
		bundle.putSerializable("edconstants.extra.charge", order);
		bundle.putBoolean("isCall", isCall);
		UIUtils.startActivity(mBaseAct, ChargingNewActivity.class, true, bundle);
		// Other screens listening for "send.activity.finish" receive it after the charging screen
		// opens.
		LocalBroadcastManager.getInstance(mBaseAct).sendBroadcast(new Intent("send.activity.finish"));
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param ed
	 */
	public void hideSoftInputMethod(EditText ed) {
		// Turns off the keyboard on focus but keeps the field focusable and clickable. API 16+ and
		// 14–15 use different method names through reflection; below 14, or if the method is
		// missing, the input type becomes TYPE_NULL. Other reflection errors leave the field
		// unchanged.
		int currentVersion = Build.VERSION.SDK_INT;
		String methodName = null;
		if (currentVersion >= 16) {
			// 4.1
			methodName = "setShowSoftInputOnFocus";
		} else if (currentVersion >= 14) {
			// 4.0
			methodName = "setSoftInputShownOnFocus";
		}

		if (methodName == null) {
			ed.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			try {
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(ed, false);
			} catch (NoSuchMethodException e) {
				ed.setInputType(InputType.TYPE_NULL);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Registered only on the two time fields. The hint moves into the view tag while focused
		// and comes back on blur; getHint() must not be null, and a blur relies on the tag set by
		// the earlier focus.
		tempView = (EditText) v;
		if (hasFocus) {
			hint = tempView.getHint().toString();
			tempView.setTag(hint);
			tempView.setHint("");
		} else {
			hint = tempView.getTag().toString();
			tempView.setHint(hint);
		}
	}

	/**
	 * Reruns the hour handler for the first item so the minute list matches the hour list just
	 * rebuilt.
	 */
	public void runItemSelect() {
		onItemSelect(0);
	}

	public void runEndItemSelect() {
		setEndSelect(0);
	}

	@Override
	public void onItemSelect(int item) {
		String sHour = mHourList.get(item);
		if (sTempHour == null || sTempHour != sHour) {
			if (Integer.parseInt(sHour) > Integer.parseInt(hours)) {// 大于当前小时
				lv_time_minute.setDataList(getMinuteList(0, MINUTE_SUM));
			} else if (mHourList.get(lv_time_hour.getSelectedItem()).equals(presentHours)
					&& mDayList.get(lv_time_day.getSelectedItem()).equals("今天")) {
				lv_time_minute.setDataList(getMinuteList(Integer.parseInt(minute), MINUTE_SUM));// 等于当前小时并且是今天
			}
			sTempHour = sHour;
		}
		hours = sHour;
	}

	public void setEndSelect(int item) {
		// On tomorrow's last allowed hour, minutes are capped at the start minute plus 20,
		// exclusive. Example: start 15:20 gives getMinuteList(0, 40), i.e. 00 to 30.
		if (mHourList.size() - 1 == item && endDays.equals("明天")) {
			if (Integer.parseInt(mHourList.get(item)) == Integer.parseInt(hours) + 2) {
				lv_time_minute.setDataList(getMinuteList(0, 0));
			} else {
				lv_time_minute.setDataList(getMinuteList(0, Integer.parseInt(minute) + 20));
			}
		}

		String sHour = mHourList.get(item);
		if (sTempHour == null || sTempHour != sHour) {
			if (Integer.parseInt(sHour) > Integer.parseInt(hours)) {// 大于当前小时
				lv_time_minute.setDataList(getMinuteList(0, MINUTE_SUM));
			} else if (mHourList.get(lv_time_hour.getSelectedItem()).equals(presentHours)
					&& mDayList.get(lv_time_day.getSelectedItem()).equals("今天")) {
				// Like onItemSelect, but the same-hour list begins ten minutes after the start
				// minute.
				lv_time_minute.setDataList(getMinuteList(Integer.parseInt(minute) + 10, MINUTE_SUM));// 等于当前小时并且是今天
			}
			sTempHour = sHour;
		}
		endHours = sHour;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open password pad and consumes the key; otherwise the screen
		// finishes, broadcasting "send.activity.finish" first when fl_box is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (payPwdView != null && payPwdView.isShow()) {
				payPwdView.hidePopView();
				return true;
			}
			if (fl_box.isShown()) {
				LocalBroadcastManager.getInstance(mBaseAct).sendBroadcast(new Intent("send.activity.finish"));
			}
			finishItSelf();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handle;
		switch (ev.getAction()) {
		case (MotionEvent.ACTION_UP):
			// Touch releases go to an open password pad first; the activity sees them only when
			// the pad does not handle them.
			if (payPwdView != null && payPwdView.isShow() && payPwdView.dispatchTouchEvent(ev)) {
				handle = true;
			} else {
				handle = super.dispatchTouchEvent(ev);
			}
			break;
		default:
			handle = super.dispatchTouchEvent(ev);
			break;
		}
		return handle;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			refreshPage(LoadResult.ERROR);
			mContentView.initTitleText(parkname);
			mContentView.initRightImg(R.drawable.call_btn_nav);
			break;
		case 2:
			refreshPage(LoadResult.SERVER_ERO);

			mContentView.initTitleText(parkname);
			mContentView.initRightImg(R.drawable.call_btn_nav);
			break;
		case 3:
			if (isVisible) {
				overstoryBundle.putString("PWD", mPwd);
				overstoryBundle.putBoolean("FLAG", false);
				overstoryBundle.putInt("timing_mode", 1);
				UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
			}
			break;
		case 4:
			showDialog(UIUtils.getString(R.string.charge_order_failure));
			break;
		case 10:
			showDialog(UIUtils.getString(R.string.charge_start_failure));
			break;
		case 5:
			String pwd = data.getStringExtra("PWD");
			payPwdView.loaded(StringUtils.isEmpty(pwd) ? false : true);
			break;
		case 6:
			String six = data.getStringExtra("SIX");
			showDialog(six);
			break;
		case 7:
			showPayView();
			break;
		case 8:// 跳转 charging页面
			Bundle extras = data.getExtras();
			order = (ChargeOrders.ChargeOrder) extras.getSerializable("edconstants.extra.charge");
			isCall = extras.getBoolean("isCall", false);

			goCharging();
			break;
		case 9:
			int id = data.getIntExtra("ID", 0);
			isCall = data.getExtras().getBoolean("isCall", false);
			startEndAct(id);
			break;
		case 404:
			showDialog(UIUtils.getString(R.string.charge_loop_over));
			break;
		}

	}

	/**
	 * Makes sure ChargeEndActivity is launched only once, even if result code 9 arrives again.
	 */
	private boolean isJumpEnd = true;

	private void startEndAct(int recodeId) {
		if (isJumpEnd) {
			Bundle bundle = new Bundle();
			bundle.putInt("chargingrecodeid", recodeId);
			bundle.putBoolean("isCall", isCall);
			UIUtils.startActivity(mBaseAct, ChargeEndActivity.class, false, bundle);
			mBaseAct.finishItSelf();
			isJumpEnd = false;
		}
	}

	@Override
	protected void onDestroy() {
		// The handler's queue is cleared through the base class and the field is nulled, and the
		// dialog listener registered last is removed.
		super.onDestroy();
		if (handler != null) {
			removeHandler(handler);
			handler = null;
		}
		if (chargeDialogInfo != null) {
			DialogUtils.removeChargeDialogInfoListener(chargeDialogInfo);
		}
	}

}
