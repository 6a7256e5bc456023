/*
 * Shows a scheduled charging order and counts down, second by second, to its start time, then
 * hands the order to OverstoryActivity. The order and charging password come from the intent;
 * getBundle caches the password and seeds overstoryBundle, which every later hand-off reuses and
 * adds to. initView sets up the loading view and password pad, and initData works out the
 * countdown and starts the Handler loop. In that loop, setTimeCharging draws the time and sends
 * 666, which schedules runnable one second later or, on each whole minute, asks the server again
 * through checkStateTaskCharging. onResume starts a server check, onPause stops the loop, and
 * result codes from dialogs and other screens are routed through showDialog and onActivityResult.
 */
package com.alterex.eagle.personal.scancharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.pay.FindPayPwdAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PayPasswordView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AppointmentChargeActivity extends BaseActivity {
    //页面显示的View
	private RelativeLayout.LayoutParams params;
	/**
	 * Loading view for fl_box, built on the first stopCharge call and reused after that; mLoading
	 * is the separate one placed in rl_parent.
	 */
	private View loading;
    @BindView(R.id.ll_appointment_charge_time)
    LinearLayout llAppointmentChargeTime;
    @BindView(R.id.tv_appointment_time)
    TextView tvAppointmentTime;
    @BindView(R.id.tv_charge_park)
    TextView tvChargePark;
    @BindView(R.id.tv_pile_number)
    TextView tvPileNumber;
    @BindView(R.id.tv_charge_power)
    TextView tvChargePower;
    @BindView(R.id.tv_charge_ampere)
    TextView tvChargeAmpere;
    @BindView(R.id.tv_charge_voltage)
    TextView tvChargeVoltage;
    @BindView(R.id.tv_charge_style)
    TextView tvChargeStyle;
    @BindView(R.id.tv_hour)
    TextView tvHour;
    @BindView(R.id.tv_minute)
    TextView tvMinute;
    @BindView(R.id.ll_timing_charge_promptly)
    LinearLayout llTimingChargePromptly;
    @BindView(R.id.ll_timing_charge_cancel)
    LinearLayout llTimingChargeCancel;
    @BindView(R.id.img_cancel)
    ImageView imgCancel;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.img_promptly)
    ImageView imgPromptly;
    @BindView(R.id.tv_promptly)
    TextView tvPromptly;
    @BindView(R.id.rl_timing_charge_parent)
    RelativeLayout rl_parent;
	@BindView(R.id.fl_box)
	FrameLayout fl_box;
    private PayPasswordView payPwdView;
    //页面显示需要的变量

	private Long currenTime;//倒计时时间
	/**
	 * Both hold "yyyy-MM-dd HH:mm:ss" strings made by paserTime; they are parsed back with
	 * formatDate only to get the seconds between them.
	 */
	private String tempTime, currentTempTime;//开始充电时间，倒计时开始时间
	private FrameLayout.LayoutParams flLayout;
	/**
	 * True between onResume and onPause; every hand-off to OverstoryActivity and startCharge
	 * checks it, so nothing is launched while the page is in the background.
	 */
	private boolean isVisible;
	private AlertDialog dialogPromptly;
	private Bundle bundle;
	/**
	 * One Bundle shared by every OverstoryActivity launch. Keys such as IsCheckState or IsOnTime,
	 * once put, stay in it for later launches unless they are overwritten.
	 */
	private Bundle overstoryBundle;
    private String parkname;
    private ChargeOrders.ChargeOrder order;
	private String pwd;//充电密码
	/**
	 * SID, clear_stop_ontime and timing_mode are set by the two buttons in the "charge now" dialog
	 * and copied into overstoryBundle by startCharge.
	 */
	private int SID = 1;
	private int clear_stop_ontime;
	private int timing_mode = 1;
	/**
	 * Kept so that onDestroy can remove this listener from DialogUtils.
	 */
	private DialogUtils.ChargeDialogInfo chargeDialogInfo;
	private ChargeOrders.ChargeOrder.PileInfo pileInfo;

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_appointment_charge;
	}

	/**
	 * Runs before initView. If the intent says the password was not already stored (isPwd false),
	 * the intent's Pwd is saved under TempPassWord. The stored value is then read back, with the
	 * intent value as the default, so a password saved on an earlier visit is used when the intent
	 * carries none.
	 */
	@Override
	public void getBundle() {
		mBaseAct = this;
		overstoryBundle = new Bundle();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			order = (ChargeOrders.ChargeOrder) extras.getSerializable("Order");
            pwd = extras.getString("Pwd");
            boolean isPwd = extras.getBoolean("isPwd");
            if (!isPwd){
                SPUtils.saveString("TempPassWord", pwd);
            }

		}
        pwd = SPUtils.getString("TempPassWord",pwd);
		overstoryBundle.putSerializable("edconstants.extra.charge", order);
		overstoryBundle.putString("PWD", pwd);
		super.getBundle();
	}

	/**
	 * mLoading is added to rl_parent first, so the page stays covered until the first server
	 * answer removes it. The password pad's onConfirm waits one second and then hides the pad and
	 * calls startCharge with the new password.
	 */
	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.homepage_btn_nv, 0, getString(R.string.charge_timing));
		parkname = UIUtils.getString(R.string.charge_timing);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLoading = ViewUtils.getLoadingView();
		ViewUtils.removeSelfFromParent(mLoading);
		rl_parent.addView(mLoading, params);

		payPwdView = new PayPasswordView(this) {
			@Override
			public void onConfirm(String password) {
				super.onConfirm(password);
				pwd = password;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						overstoryBundle.putString("PWD", pwd);
						overstoryBundle.putBoolean("FLAG", false);
						hidePopView();
						startCharge();
					}
				}, 1000);
			}
		};
		payPwdView.setBundle(createBundle());
		initData();
		initListener();
		return mLoadedView;
	}
	/**
	 * On a finger lift while the password pad is showing, the pad gets the event first and
	 * consumes it if it returns true. Otherwise the case falls through to default with no break
	 * and goes to the normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP: {

				if (payPwdView != null && payPwdView.isShow() && payPwdView.dispatchTouchEvent(ev)) {
					return true;
				}

			}
			default:
				flag = super.dispatchTouchEvent(ev);
				break;
		}
		return flag;
	}
	private void initListener() {
		llTimingChargePromptly.setOnClickListener(this);
		llTimingChargeCancel.setOnClickListener(this);
	}
	private void initData() {
		imgPromptly.setImageResource(R.drawable.little_plug_bth_black);
		tvPromptly.setText(getResources().getString(R.string.timing_charge_promptly));
		tvPromptly.setTextColor(getResources().getColor(R.color.text_title));
		imgCancel.setImageResource(R.drawable.cancel_timing_little_bth_write);
		tvCancel.setTextColor(getResources().getColor(R.color.bg_title));
		tvCancel.setText(getResources().getString(R.string.timing_charge_cancel));


		// Without an order from the intent, no countdown starts here; it begins only after
		// checkStateTaskCharging returns one.
		if (order != null) {
			tempTime = paserTime(order.started_at, "yyyy-MM-dd HH:mm:ss");
			currentTempTime = paserTime(order.current_time, "yyyy-MM-dd HH:mm:ss");
			// dateDiff returns the end minus the start, so the result is started_at minus
			// current_time in seconds. For example, started_at 1000 and current_time 100 give 900
			// seconds, which shows as 15 minutes.
			currenTime = dateDiff(formatDate(currentTempTime), formatDate(tempTime), Calendar.SECOND);
			// The details are filled only once; later refreshes change only the countdown.
			if (TextUtils.isEmpty(tvChargePark.getText())) {
				readResult();
			}
			getRealTime();

		}
	}
	private int postCount;

    /**
     * Does nothing while the page is hidden. Otherwise it sets IsOnTime and clears FLAG, then
     * opens OverstoryActivity with the order, password and the mode values chosen in the dialog.
     */
    private void startCharge() {
		if (isVisible){
			DialogUtils.dismissDialog();
			overstoryBundle.putSerializable("edconstants.extra.charge", order);
			overstoryBundle.putString("PWD", pwd);
			overstoryBundle.putInt("SID", SID);
			overstoryBundle.putInt("timing_mode", timing_mode);
			overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
			overstoryBundle.putBoolean("IsOnTime", true);
			overstoryBundle.putBoolean("FLAG", false);
			UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
		}
    }

    /**
     * Sets edconstants.extra.what to 10 for the password pad's own use.
     */
    private Bundle createBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("edconstants.extra.what", 10);
		return bundle;
	}


	/**
	 * Asks the server for the current order. A network or server error replaces the page with the
	 * matching error state. Any other failure opens the generic charge dialog.
	 */
	protected void checkStateTaskCharging() {
		RequestParams params = new RequestParams();
		TaskMgr.doGet(this, PageViewURL.CHARGE_CHARGING, params, new DjHttpRespHandler(false) {

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				fl_box.removeAllViews();
				rl_parent.removeView(mLoading);
				refreshPage(LoadingPage.LoadResult.ERROR);
				mContentView.initTitleText(parkname);
			}

			@Override
			public void onServerError() {
				super.onServerError();
				fl_box.removeAllViews();
				rl_parent.removeView(mLoading);
				refreshPage(LoadingPage.LoadResult.SERVER_ERO);
				mContentView.initTitleText(parkname);
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				fl_box.removeAllViews();
				rl_parent.removeView(mLoading);
				showDialog(null);
			}

			// A "404" code only logs the server message and leaves the countdown as it is. Any
			// other reply replaces the order and works out the countdown again from the server's
			// clock.
			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				rl_parent.removeView(mLoading);
				int ended_state = json.optInt("end_state");
				String state = json.optString("state");
                String code = json.optString("code");
                if ("404".equals(code)) {
                    Log.i("wsy", json.optString("message"));
                } else {
                    Gson gson = new Gson();
					order = gson.fromJson(json.toString(),ChargeOrders.ChargeOrder.class);
					tempTime = paserTime(order.started_at, "yyyy-MM-dd HH:mm:ss");
					currentTempTime = paserTime(order.current_time, "yyyy-MM-dd HH:mm:ss");
					currenTime = dateDiff(formatDate(currentTempTime), formatDate(tempTime), Calendar.SECOND);
                    // While the state still reads as a scheduled booking, queued ticks are cleared
                    // before getRealTime restarts the loop, so two tick chains never run at once.
                    // Any other state means the booking has moved on, so the order goes to
                    // OverstoryActivity with IsCheckState set.
                    if (!StringUtils.isEmpty(state) && state.equals(getString(R.string.charge_appointment_success))) {
                        if (TextUtils.isEmpty(tvChargePark.getText())) {
                            readResult();
                        }
                        removeHandler();
                        getRealTime();
                    } else if (isVisible) {
                        DialogUtils.dismissDialog();
                        overstoryBundle.putBoolean("IsCheckState", true);
                        overstoryBundle.putSerializable("edconstants.extra.charge", order);
                        overstoryBundle.putString("PWD", pwd);
                        overstoryBundle.putInt("SID", SID);
                        overstoryBundle.putInt("timing_mode", timing_mode);
                        overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
                    }
                }

			}
		});
	}
	/**
	 * Both ends of the window are labelled by day: a date that isToday rejects is shown as the
	 * next day, whatever its real distance.
	 */
	private void readResult() {
		llAppointmentChargeTime.setVisibility(View.VISIBLE);
		String time = paserTime(order.started_at, "yyyy-MM-dd HH:mm:ss");
		Date date = formatDate(time);
		String endTime = paserTime(order.ended_at, "yyyy-MM-dd HH:mm:ss");
		Date endDate = formatDate(endTime);
		tvAppointmentTime.setText((isToday(date) ? "今天" : "明天") + paserTime(order.started_at, "HH:mm") + "-" + (isToday(endDate) ? "今天" : "明天") + paserTime(order.ended_at, "HH:mm"));
		tvChargePark.setText("" + order.charging_station.name);
		tvPileNumber.setText("" + order.charging_pile.third_party_pile_id);
		tvChargePower.setText(order.charging_pile.power + "KW");
		tvChargeAmpere.setText(order.charging_pile.ampere + "A");
		tvChargeVoltage.setText(order.charging_pile.volta + "V");
		tvChargeStyle.setText(R.string.charge_timing);
	}
	/**
	 * Compares calendar year, month and day with the current moment under the default time zone,
	 * which paserTime sets to Asia/Shanghai.
	 */
	public static boolean isToday(Date date) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		int year1 = c1.get(Calendar.YEAR);
		int month1 = c1.get(Calendar.MONTH) + 1;
		int day1 = c1.get(Calendar.DAY_OF_MONTH);

		Calendar c2 = Calendar.getInstance();
		c2.setTime(new Date());
		int year2 = c2.get(Calendar.YEAR);
		int month2 = c2.get(Calendar.MONTH) + 1;
		int day2 = c2.get(Calendar.DAY_OF_MONTH);

		return year1 == year2 && month1 == month2 && day1 == day2;
	}
	/**
	 * Before the dialog opens, it stops every queued tick and resets postCount, and it removes
	 * both loading overlays. The left and right callbacks route on the result code that
	 * DialogUtils passes back for the given content; a null content is passed through as it is.
	 */
	private void showDialog(String content) {
		postCount = 0;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		rl_parent.removeView(mLoading);
		fl_box.removeAllViews();
		fl_box.setVisibility(View.GONE);
		chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {
			@Override
			public void leftResultCode(int code) {

				// Left button: codes 100, 200, 503, 517, 519, 521 and 523 close the page; 511 and
				// 513 resend the order to OverstoryActivity; 535 and 551 clear the password and
				// open the pad again; any other code only hides the pad.
				switch (code) {

					case 100:
					case 200:
					case 503:
					case 517:
					case 519:
					case 521:
					case 523:
						finishItSelf();
						break;
					case 511:
					case 513:
						if (isVisible) {
							DialogUtils.dismissDialog();
							overstoryBundle.putString("PWD", pwd);
							overstoryBundle.putBoolean("FLAG", false);
							overstoryBundle.putSerializable("edconstants.extra.charge", order);
							UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
						}

						break;
					case 535:
					case 551: {
						pwd = "";
						showPayView();
						break;
					}

					default: {
						payPwdView.hidePopView();
						break;
					}
				}

			}

			@Override
			public void rightResultCode(int code) {
				// Right button: 620 and 520 ask the server to force a stop or start for the order.
				// 535 and 551 lead to password recovery, 509, 511 and 513 to account top-up, and
				// 5200 and 333 close the page. 222 starts charging again. Codes that are not
				// listed do nothing.
				switch (code) {
					case 100:
					case 200:
					case 523:
						if (isVisible) {
							DialogUtils.dismissDialog();
							overstoryBundle.putBoolean("IsCheckState", true);
							overstoryBundle.putString("PWD", pwd);
							overstoryBundle.putInt("SID", SID);
							overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
							overstoryBundle.putSerializable("edconstants.extra.charge", order);
							UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
						}


						break;
					case 505: {
						bundle = new Bundle();
						bundle.putString("flags","chargestyle");
						UIUtils.startActivity(mBaseAct,ChargeOrderActivity.class,false,bundle);
						break;
					}
					case 620:
						stopCharge("stop",content);
						break;
					case 520:
						stopCharge("start",content);
                        break;
                    case 5200:
	                    finish();
						break;
                case 551:
                case 535:
                    pwd = "";
                    // SKIP_CLASS is set to this activity before leaving for password recovery or
                    // top-up.
                    UIHelper.SKIP_CLASS = AppointmentChargeActivity.class;
                    UIUtils.startActivity(mBaseAct, FindPayPwdAct.class, false, null);
                    {
                        payPwdView.hidePopView();
                    }
                    break;
                case 509:
                case 511:
                case 513: {
                    UIHelper.SKIP_CLASS = AppointmentChargeActivity.class;
                    Bundle bundle1 = new Bundle();
					bundle1.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
					UIUtils.startActivityForResult(mBaseAct, AccountRechargeActivity.class, false, bundle1);
						break;
					}
					case 333:
						finish();
						break;
					case 222:
						flag = false;
						overstoryBundle.putBoolean("FLAG",flag);
						startCharge();
						break;
				}
			}
		};
		DialogUtils.setChargeDialogInfoListener(mBaseAct, content, chargeDialogInfo);
	}

	/**
	 * The first argument is sent as force_type: "stop" for code 620 and "start" for 520. A reply
	 * that carries a code opens a new dialog with that JSON; a reply without one closes the page.
	 */
	private void stopCharge(String stop, String content) {
		fl_box.removeAllViews();
		// The loading view and its layout params are made together once, so the addView below
		// always has both.
		if (loading == null) {
			loading = ViewUtils.getLoadingView();
			flLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		fl_box.addView(loading, flLayout);
		fl_box.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("force_type", stop);
		try {
			String more_info = new Gson().fromJson(content, DialogContent.class).more_info;
			// rid comes from the dialog content's more_info, falling back to the order id when
			// that is empty. Any exception (null or non-JSON content, missing more_info) is
			// swallowed, and rid then falls back to the order id when an order is known.
			if (more_info.equals("") && null != order) {
				more_info = order.id + "";
			}
			params.put("rid", more_info);
		} catch (Exception e) {
			if (null != order) {
				params.put("rid", order.id + "");
			}
		}
		// On every error the overlay is removed and the page stays as it is, with no dialog.
		TaskMgr.doPost(mBaseAct, PageViewURL.STOP_CHARGE_FORCE, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				fl_box.removeView(loading);
				fl_box.setVisibility(View.GONE);
				if (json.has("code")) {
					showDialog(json.toString());
				} else {
					finish();
				}
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				fl_box.removeView(loading);
				fl_box.setVisibility(View.GONE);

			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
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

	/**
	 * Clears queued messages and runnable posts, which stops the countdown; it is used before
	 * restarting the loop and in onDestroy.
	 */
	protected void removeHandler(){
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

    /**
     * Runs on the main thread, so the countdown fields and views are only changed there. 666
     * drives the countdown and 777 ends it, while 100 and 101 count seconds toward a timeout
     * dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 777:
                    // Reached only when currenTime is 0 or below in setTimeCharging. The hand-off
                    // happens only while the page is visible. onPause clears the queue, and
                    // onResume asks the server again.
                    if (isVisible) {
						DialogUtils.dismissDialog();
						currenTime = 0L;
						overstoryBundle.putSerializable("edconstants.extra.charge", order);
						overstoryBundle.putBoolean("IsCheckState", true);
						overstoryBundle.putString("PWD", pwd);
						overstoryBundle.putInt("SID", SID);
						overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
						UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
					}
                    break;

                case 666:
					// At each whole minute the server is asked again, and the next tick is drawn
					// at once instead of after refreshTime. For example, when currenTime reaches
					// 120, getRealTime shows 120, drops it to 119, and the next 666 takes the
					// delayed path. At zero, getRealTime goes down the 777 path.
					if ((currenTime % 60 == 0) && (currenTime >= 0)) {
						getRealTime();
						checkStateTaskCharging();
					} else {
						handler.postDelayed(runnable, refreshTime);
					}
					break;
                // Each message counts one second and queues itself again. When the count reaches
                // 10 (30 for 101), showDialog resets it to 0 and clears the queue, but this branch
                // still queues the next message, so counting starts again from zero.
                case 100:
                    postCount++;
                    if (postCount >= 10) {
                        showDialog(null);
                    }
						handler.sendEmptyMessageDelayed(100, 1000);
					break;
				case 101:
					postCount++;
					if (postCount >= 30){
						showDialog(null);
					}
					handler.sendEmptyMessageDelayed(101,1000);
					break;
			}
		}

	};
	/**
	 * The pad goes into fl_box after that box is cleared, so it is never added while it is still
	 * inside fl_box.
	 */
	private void showPayView() {
		fl_box.removeAllViews();
		fl_box.addView(payPwdView);
		fl_box.setVisibility(View.VISIBLE);
		payPwdView.showPopView();
	}

	/**
	 * Set to false by right code 222 and stored as FLAG before startCharge.
	 */
	private boolean flag = false;
	/**
	 * Scheduled by the 666 branch; a negative remaining time is drawn as zero.
	 */
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (currenTime <= 0) {
                setTimeCharging(0);
            } else {
                setTimeCharging(currenTime);
            }
        }
    };
	/**
	 * time is in epoch seconds; a null Long throws NullPointerException when it is unboxed.
	 * Setting the default zone affects the whole process, including formatDate and isToday, which
	 * read the default zone.
	 */
	public String paserTime(Long time, String pattern) {

		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		String times = format.format(new Date(time * 1000L));
		return times;
	}
	/**
	 * Delay in milliseconds between countdown ticks.
	 */
	private long refreshTime = 1000;

	/**
	 * Draws the current remaining time and, through setTimeCharging, moves the countdown on by one
	 * step.
	 */
	private void getRealTime() {
		setTimeCharging(currenTime);
	}
	/**
	 * Splits seconds into hours, minutes and seconds. For example, 3725 gives hourc 1 ("01"),
	 * minuec 2 ("02") and secc 5 ("05"). Minutes and seconds keep the last two characters of "0"
	 * plus the value, while hours get a zero only when they are a single digit.
	 */
	private void setTimeCharging(long time) {
		long hourc = time / 3600;
		String hour;
		if (String.valueOf(hourc).length() == 1) {
			hour = "0" + hourc;
		} else {
			hour = String.valueOf(hourc);
		}
		long minuec = (time - (hourc * 3600)) / 60;
		String minue = "0" + minuec;
		minue = minue.substring(minue.length() - 2, minue.length());
		long secc = time - (hourc * 3600) - (minuec * 60);
		String sec = "0" + secc;
		sec = sec.substring(sec.length() - 2, sec.length());

		// Under a minute, only seconds show, written into tvHour with tvMinute hidden. Under an
		// hour, tvHour is cleared and only tvMinute is set. Otherwise both hours and minutes show.
		if (String.valueOf(hourc).equals("0") && minue.equals("00")) {
			tvMinute.setVisibility(View.GONE);
			tvHour.setText(String.format(getResources().getString(R.string.charge_appointment_time_second), sec));
		} else if (String.valueOf(hourc).equals("0") && !minue.equals("00")) {
			tvHour.setText("");
			tvMinute.setVisibility(View.VISIBLE);
			tvMinute.setText(String.format(getResources().getString(R.string.charge_appointment_time_minute), minue));
		} else {
			tvMinute.setVisibility(View.VISIBLE);
			tvHour.setText(String.format(getResources().getString(R.string.charge_appointment_time_hour), hour));
			tvMinute.setText(String.format(getResources().getString(R.string.charge_appointment_time_minute), minue));

		}

		// The zero test and the decrement use the field, not the time argument, so the runnable's
		// clamp to 0 only changes what is shown. Each call uses up one second and queues 666. At
		// zero or below it clears queued messages and queues 777 instead.
		if (currenTime <= 0) {
            removeHandler();
            handler.sendEmptyMessage(777);
        } else {
            currenTime = currenTime - 1;
            handler.sendEmptyMessage(666);
        }


    }

    /**
     * Returns eDate minus sDate in the chosen unit. Integer division rounds toward zero, a month
     * counts as 30 days and a year as 365, and any other diffType returns 0.
     */
    public static Long dateDiff(Date sDate, Date eDate, int diffType) {
        Calendar calst = Calendar.getInstance();
        Calendar caled = Calendar.getInstance();
        calst.setTime(sDate);
        caled.setTime(eDate);
        long diffMill = caled.getTime().getTime() - calst.getTime().getTime();
        long rtn = 0;
        switch (diffType) {
            case Calendar.MILLISECOND:
                rtn = diffMill;
                break;
            case Calendar.SECOND:
                rtn = diffMill / 1000;
                break;
            case Calendar.MINUTE:
                rtn = diffMill / 1000 / 60;
                break;
            case Calendar.HOUR:
                rtn = diffMill / 1000 / 3600;
                break;
            case Calendar.DAY_OF_MONTH:
                rtn = diffMill / 1000 / 60 / 60 / 24;
                break;
            case Calendar.MONTH:
                rtn = diffMill / 1000 / 60 / 60 / 24 / 30;
                break;
            case Calendar.YEAR:
                rtn = diffMill / 1000 / 60 / 60 / 24 / 365;
                break;
        }
        return rtn;
    }
    /**
     * Parses in the current default zone, which paserTime has set, so a paserTime string turns
     * back into the same second. A parse failure is printed and null is returned.
     */
    private Date formatDate(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date d = null;
        try {
            d = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * gl_left goes to MainActivity. The "charge now" row opens a dialog that asks when charging
     * should end. The cancel row asks for confirmation and then cancels the booking on the server.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gl_left:
                UIUtils.startActivity(this, MainActivity.class, true);
                break;
            case R.id.ll_timing_charge_promptly:
                TCAgent.onEvent(AppointmentChargeActivity.this, "CD_0050_button", "02");

                AlertDialog.Builder builder=new AlertDialog.Builder(AppointmentChargeActivity.this,R.style.progress_dialog);
                View inflate = View.inflate(AppointmentChargeActivity.this, R.layout.cancel_dialog, null);
                Button btn_waiting = (Button) inflate.findViewById(R.id.cancel);
                Button btn_former = (Button) inflate.findViewById(R.id.former);
                Button btn_stop = (Button) inflate.findViewById(R.id.stop);
                Button btn_instance = (Button) inflate.findViewById(R.id.confirm);
                // This layout is shared, so it is adjusted here: the two end-mode buttons are
                // shown, the waiting button is hidden, and the confirm button becomes the dismiss
                // button.
                btn_former.setVisibility(View.VISIBLE);
                btn_stop.setVisibility(View.VISIBLE);
                btn_waiting.setVisibility(View.GONE);
                btn_instance.setText("取消");
                FontsTextView tv_content = (FontsTextView) inflate.findViewById(R.id.cancel_charge_dialog);
                FontsTextView tvTitle=(FontsTextView) inflate.findViewById(R.id.text_title);
                tvTitle.setText("立即充电");
                tv_content.setText("您需要什么时候结束充电？");
                btn_former.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(AppointmentChargeActivity.this, "CD_0050_button", "08");
                        // Both choices set SID to 1 and start charging only when NotAuthClick
                        // returns false; the dialog closes in either case. btn_former sets
                        // clear_stop_ontime and timing_mode to 1, and btn_stop sets both to 0.
                        if (!UIHelper.NotAuthClick(v, AppointmentChargeActivity.class, null)) {
                            clear_stop_ontime = 1;
                            SID = 1;
                            timing_mode = 1;
                            startCharge();
                        }
                        dialogPromptly.dismiss();
                    }
                });
                btn_stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(AppointmentChargeActivity.this, "CD_0050_button", "06");
                        if (!UIHelper.NotAuthClick(v, AppointmentChargeActivity.class, null)) {
                            clear_stop_ontime = 0;
                            SID = 1;
                            timing_mode = 0;
                            startCharge();
                        }
                        dialogPromptly.dismiss();
                    }
                });
                btn_instance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPromptly.dismiss();
                    }
                });
                dialogPromptly = builder.create();
                dialogPromptly.setCanceledOnTouchOutside(false);
                dialogPromptly.show();
                // AlertDialog builds its own content when it is shown, so the custom layout is set
                // after show to replace it. The window is then dimmed to 0.6.
                dialogPromptly.setContentView(inflate);
                WindowManager.LayoutParams lp = dialogPromptly.getWindow().getAttributes();
                lp.dimAmount=0.6f;
                dialogPromptly.getWindow().setAttributes(lp);
                dialogPromptly.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                break;
            case R.id.ll_timing_charge_cancel:
                TCAgent.onEvent(AppointmentChargeActivity.this, "CD_0050_button", "04");
                DialogUtils.showMdDialog(AppointmentChargeActivity.this, null, getResources().getString(R.string.cancel_charge_dialog), null, null, new DialogUtils.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startTaskCancel(PageViewURL.CHARGE_ON_TIME_CANCEL);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
			default:
				break;
		}
	}
	/**
	 * order must not be null here, because its id is read directly. The addView uses the field
	 * params, since the local RequestParams of the same name is declared only on the next line. An
	 * id of 0 sends no rid.
	 */
	public void startTaskCancel(final PageViewURL pageViewUrl) {
		ViewUtils.removeSelfFromParent(mLoading);
		rl_parent.addView(mLoading, params);
		RequestParams params = new RequestParams();
			int id = order.id;
		if (id != 0) {
			params.put("rid",id);
		}

		TaskMgr.doPost(AppointmentChargeActivity.this, pageViewUrl, params, new DjHttpRespHandler(false) {

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				rl_parent.removeView(mLoading);
				refreshPage(LoadingPage.LoadResult.ERROR);
				mContentView.initTitleText(parkname);
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				rl_parent.removeView(mLoading);
				showDialog(ex.toString());

			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				rl_parent.removeView(mLoading);

				bundle = new Bundle();
				// After a successful cancel, the charging-icon broadcast goes out and CancelCharge
				// opens with the order.
				LocalBroadcastManager.getInstance(mBaseAct).sendBroadcast(new Intent("is.charging.icon"));
				bundle.putSerializable("Order",order);
				UIUtils.startActivity(AppointmentChargeActivity.this, CancelCharge.class,true,bundle);
			}
		});
	}


	/**
	 * Stops the countdown and closes the "charge now" dialog. onResume asks the server again, and
	 * that reply restarts the countdown.
	 */
	@Override
	protected void onPause() {
		isVisible = false;
		if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dialogPromptly != null) {
            dialogPromptly.dismiss();
        }
        super.onPause();
        TCAgent.onPageEnd(this, "CD_0050_page");
    }

	@Override
	protected void onResume() {
        super.onResume();
        isVisible = true;
        checkStateTaskCharging();
        TCAgent.onPageStart(this, "CD_0050_page");
    }

	/**
	 * handler and runnable are set to null after the queue is cleared.
	 */
	@Override
	protected void onDestroy() {
		removeHandler();
        handler = null;
        runnable=null;
        if (chargeDialogInfo != null) {
            DialogUtils.removeChargeDialogInfoListener(chargeDialogInfo);
        }
        super.onDestroy();
	}

    /**
     * Routes on resultCode, not requestCode. Codes 6, 9, 5 and 8 read extras from data, so those
     * results must come with an Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                refreshPage(LoadingPage.LoadResult.ERROR);
                mContentView.initTitleText(parkname);
                mContentView.initRightImg(R.drawable.call_btn_nav);
                break;
            case 2:
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                mContentView.initTitleText(parkname);
					mContentView.initRightImg(R.drawable.call_btn_nav);
					break;
				case 3:
                    if (isVisible) {
						DialogUtils.dismissDialog();
						overstoryBundle.putString("PWD", pwd);
						overstoryBundle.putBoolean("FLAG", false);
						overstoryBundle.putSerializable("edconstants.extra.charge", order);
						UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);

					}
					break;
				case 6: {
					String six = data.getStringExtra("SIX");
					showDialog(six);
					break;
				}
				case 9:

					// A missing ID gives 0, which goes on to ChargeEndActivity.
					int id = data.getIntExtra("ID", 0);
					isCall = data.getExtras().getBoolean("isCall", false);
					startEndAct(id);

					break;
				case 10: {
					showDialog(UIUtils.getString(R.string.charge_start_failure));
					break;
				}
				case 11: {
					showDialog(UIUtils.getString(R.string.charge_stop_failure));
					break;
				}

				case 7: {

					showPayView();
					break;
				}
				case 5: {
					// The local pwd hides the field, so the stored password does not change here;
					// only whether it is empty is passed to the pad.
					String pwd = data.getStringExtra("PWD");
					payPwdView.loaded(StringUtils.isEmpty(pwd) ? false : true);
					break;
				}
				// The returned order replaces the current one before moving on to the charging
				// screen.
				case 8: {
					Bundle extras = data.getExtras();
					order = (ChargeOrders.ChargeOrder) extras.getSerializable("edconstants.extra.charge");
                    isCall = extras.getBoolean("isCall");
                    goCharging();
                    break;
                }
                case 404: {
                    showDialog(UIUtils.getString(R.string.charge_loop_over));
                    break;
                }
                case 4: {
                    showDialog(UIUtils.getString(R.string.charge_order_failure));
                    break;
                }
            }
        }


	/**
	 * Makes sure ChargeEndActivity opens only once, even if result 9 arrives more than once.
	 */
	private boolean isJumpEnd = true;
	/**
	 * 启动充电结束页
	 */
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

	/**
	 * Copies pileInfo into the order's station only when the station is missing and pileInfo has
	 * been set.
	 */
	private void goCharging() {
		Bundle bundle = new Bundle();
		if (order.charging_station == null && pileInfo != null){
			order.charging_station = pileInfo;
		}
		bundle.putSerializable("edconstants.extra.charge", order);
		bundle.putBoolean("isCall", isCall);
		UIUtils.startActivity(mBaseAct, ChargingNewActivity.class, true, bundle);
	}
}
