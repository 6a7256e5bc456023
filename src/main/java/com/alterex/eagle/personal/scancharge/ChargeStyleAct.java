/*
 * Screen shown after a charging pile is scanned, or when returning to an order that is already
 * running. It shows the pile's details and fee periods and lets the user pick a charging style:
 * direct, by time, or by shield amount. It then posts a start request and polls the order state
 * until the order is charging, has ended or has failed. A handler's ticks and the 3 s poll share
 * one message queue. The fl_box overlay holds either the loading view or the payment password pad.
 * Fields filled by getBundle (parkItem, order) must be set before initView runs, which reads them.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.view.loadlistview.GifMovieView;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.ScanDone;
import com.alterex.eagle.personal.OrderAct;
import com.alterex.eagle.personal.pay.AccountChargeAct;
import com.alterex.eagle.personal.pay.FindPayPwdAct;
import com.alterex.eagle.personal.pay.keyboard.PayPwdView;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 扫码后选择充电方式页面
 */
public class ChargeStyleAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnFocusChangeListener {
	/**
	 * Style ids: they are matched against the ids in parkItem.charging_style and sent as the "sid"
	 * request parameter.
	 */
	private static final int STYLE_DIRECT = 1, STYLE_TIME = 2, STYLE_SHIELD = 3;

	/**
	 * Written only by the dialog's 505 button, which passes it to OrderAct.
	 */
	private Bundle bundle;

	/**
	 * Pin code shown in the direct layout; it stays empty when parkItem.pincode is null, and its
	 * length sets how many characters the highlight span covers.
	 */
	private String code = "";

	private ImageView iv_call;
	private TextView tv_user_shield, tv_check_conn_gun;

	/**
	 * True when the screen opened with an order but no scan result; the shield balance then comes
	 * from stored preferences and state polling starts at once.
	 */
	private boolean chargeAlreadyStart = false;// 标记为返回进入充电

	private FrameLayout fl_box;

	private View loading;

	private PayPwdView payPwdView;

	private CheckBox cb_charge_by_time;// CheckBox控件的实例
	private CheckBox cb_charge_by_shield;// CheckBox控件的实例
	private CheckBox cb_charge_by_direct;
	private EditText et_charge_by_time;
	private EditText et_charge_by_shield;
	private ImageView iv_time_desc, iv_time_add;
	private ImageView iv_shield_desc, iv_shield_add;
	private TextView tv_charge_time, tv_charge_direct, tv_charge_shield;
	private TextView tv_time_unit, tv_shield_unit;
	private LinearLayout ll_batt_charge, ll_batt_charge_first;// 充电桩信息

	FontsTextView tv_charge_fee;// 充电费用

	private String charge_time, charge_shield;

	/**
	 * Currently selected style, direct by default; only checkCurrStyle changes it, and startTask
	 * sends it as "sid".
	 */
	private int STYLE_CHARGE = STYLE_DIRECT;

	private DialogCharge dialogCharge;
	private DialogContent dialog;// 对话框常量

	/**
	 * Offset where the pin text begins inside the string built by getCodeStr; set as a side effect
	 * of that call.
	 */
	private int startIndex;

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 当是单例模式，并且跳转前有页面存在着，则调用的onNewIntent
		super.onNewIntent(intent);
	}

	/**
	 * startTask sets this to true; it is cleared the first time polling sees the ready state, or
	 * by the retry button (code 222). While it is false, startCharge sends go_on together with the
	 * last password, and a state that is neither waiting nor charging is shown as a connection
	 * error.
	 */
	private boolean flag = true;

	@Override
	public void getBundle() {
		// This local bundle shadows the field of the same name; only the intent extras are read
		// here.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getSerializable("edconstants.extra.scan") != null) {
				// Only the first item of the scan result is used.
				parkItem = ((ScanDone) bundle.getSerializable("edconstants.extra.scan")).items.get(0);
			}
			// Null after a fresh scan; set when the previous screen hands over a running order.
			order = (ChargeOrders.ChargeOrder) bundle.getSerializable("edconstants.extra.charge");
		}
		super.getBundle();
	}

	@Override
	public int getLayout() {

		return R.layout.activity_charge_style;
	}

	private ScanDone.ScanDoneItem parkItem;// 充电站信息

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_icon, 0, getString(R.string.connection_now));

		// When only an order arrived, the pile item is rebuilt from it and the screen is flagged
		// as resuming a started charge.
		if (parkItem == null && order != null) {
			parkItem = createScanDone(order);
			chargeAlreadyStart = true;
		}
		initChargeFee();
		// The multi-style layout is used unless the list holds exactly one direct style or is
		// empty. For example, a single style with id 2 still gives the multi layout, so its input
		// row can be shown.
		boolean styleMulit = parkItem.charging_style.size() > 1
				|| (parkItem.charging_style.size() == 1 && parkItem.charging_style.get(0).id != STYLE_DIRECT);
		FrameLayout fl_charge_style = (FrameLayout) mLoadedView.findViewById(R.id.fl_charge_style);
		View inflate = UIUtils.inflate(!styleMulit ? R.layout.view_chose_style_direct
				: R.layout.view_chose_charge_style_mulit);

		fl_charge_style.addView(inflate);
		iv_call = (ImageView) mLoadedView.findViewById(R.id.iv_call);

		tv_user_shield = (TextView) mLoadedView.findViewById(R.id.tv_user_shield);

		tv_check_conn_gun = (TextView) mLoadedView.findViewById(R.id.tv_check_conn_gun);

		// A resumed charge has no wallet in the item, so the saved balance is shown instead,
		// defaulting to "0".
		tv_user_shield.setText(String.format(getString(R.string.charge_shield),
				chargeAlreadyStart ? SPUtils.getString("edconstants.extra.shield", "0") : parkItem.wallet.shield));

		tv_check_conn_gun.setOnClickListener(this);
		iv_call.setOnClickListener(this);
		if (styleMulit) {
			initMulit(mLoadedView);
		} else {
			initDirect(mLoadedView);
		}

		fl_box = (FrameLayout) mLoadedView.findViewById(R.id.fl_box);
		// After the user confirms a password, the loading view is shown and the password is kept
		// in mPwd. One second later the start is resent with go_on and the password.
		payPwdView = new PayPwdView(this) {
			@Override
			public void onConfirm(final String pwd) {
				super.onConfirm(pwd);
				loading();
				mPwd = pwd;
				postDelayed(new Runnable() {// 延迟执行

					@Override
					public void run() {
						startTask(PageViewURL.CHARGE_START, true, pwd);
					}
				}, 1000);
			}
		};
		payPwdView.setBundle(createBundle());
		loading = UIUtils.inflate(R.layout.loading_page_task);
		GifMovieView moveView = (GifMovieView) loading.findViewById(R.id.gif_moveview);
		moveView.setMovieResource(R.drawable.linking);

		// A resumed order already has an id, which checkStateTask requires, so polling can begin
		// without a new start request.
		if (chargeAlreadyStart) {
			checkStateTask();
		}

		return mLoadedView;
	}

	// 充电订单，返回进入充电时由上个页面传入
	private ChargeOrders.ChargeOrder order;

	private ChargeOrders.ChargeOrder.PileInfo pileInfo;

	private ScanDone.ScanDoneItem createScanDone(ChargeOrders.ChargeOrder order2) {

		ScanDone.ScanDoneItem inst = new ScanDone.ScanDoneItem();
		// The result of createInstance is returned; the object created just before it only serves
		// as the receiver of that call.
		inst = inst.createInstance(order2);
		return inst;
	}

	private Bundle createBundle() {

		Bundle bundle = new Bundle();
		bundle.putInt("edconstants.extra.what", 10);
		return bundle;
	}

	/**
	 * 只有直充才会进去
	 * @param mLoadedView
	 */
	private void initDirect(View mLoadedView) {
		TextView tv_pile_name = (TextView) mLoadedView.findViewById(R.id.tv_pile_name);// 充电桩名称
		TextView tv_pile_num = (TextView) mLoadedView.findViewById(R.id.tv_pile_num);// 充电桩编号
		TextView tv_pile_style = (TextView) mLoadedView.findViewById(R.id.tv_pile_style);// 直流/交流充
		TextView tv_pile_anpei = (TextView) mLoadedView.findViewById(R.id.tv_pile_anpei);// 充电桩安培数
		TextView tv_pile_volt = (TextView) mLoadedView.findViewById(R.id.tv_pile_volt);// 充电桩伏特数
		TextView tv_pile_power = (TextView) mLoadedView.findViewById(R.id.tv_pile_power);// 充电桩千瓦时数
		TextView tv_code_end_charge = (TextView) mLoadedView.findViewById(R.id.tv_code_end_charge);// 密码结束充电
		TextView tv_pile_inteface_style = (TextView) mLoadedView.findViewById(R.id.tv_pile_inteface_style);// 桩标准类型

		tv_pile_name.setText(parkItem.area_name);
		tv_pile_num.setText(parkItem.third_party_pile_id);
		tv_pile_style.setText(parkItem.dc_ac);
		tv_pile_inteface_style.setText(getType());
		tv_pile_anpei.setText(parkItem.ampere + "A");
		tv_pile_volt.setText(parkItem.volta + "V");
		tv_pile_power.setText(parkItem.power + "KW");

		// getCodeStr must run before the span is set, because it fills code and startIndex.
		SpannableString str = new SpannableString(getCodeStr());
		// The span covers code.length() characters from the point where the second string begins,
		// so it marks the pin exactly only when that string's format starts with its placeholder.
		str.setSpan(new TextAppearanceSpan(this, R.style.stylecode), startIndex, startIndex + code.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_code_end_charge.setText(str, TextView.BufferType.SPANNABLE);

	}

	/**
	 * Builds first-string + formatted second-string. For example, a 5-character first string and
	 * pin "1234" set startIndex to 5, and the span covers characters 5 to 9.
	 */
	private CharSequence getCodeStr() {
		if (parkItem.pincode != null) {
			code = parkItem.pincode;
		}
		StringBuilder sb = new StringBuilder();
		String string = getString(R.string.code_end_charge_one);
		sb.append(string);
		startIndex = sb.length();
		String code_end_charge_two = getString(R.string.code_end_charge_two);
		String formatTow = String.format(code_end_charge_two, code);
		sb.append(formatTow);
		return sb.toString();
	}

	/**
	 * Each listed style reveals its own row; ids other than 1, 2 and 3 are ignored. The pile
	 * figures below are filled in regardless of which styles were listed.
	 */
	private void initMulit(View mLoadedView) {
		for (ScanDone.ScanDoneItem.ChargeStyle mChargeStyle : parkItem.charging_style) {
			if (mChargeStyle.id == STYLE_DIRECT) {
				initDirectItem(mLoadedView, mChargeStyle);
			}
			if (mChargeStyle.id == STYLE_TIME) {
				initTimeItem(mLoadedView, mChargeStyle);
			}
			if (mChargeStyle.id == STYLE_SHIELD) {
				initShieldItem(mLoadedView, mChargeStyle);
			}
		}
		TextView tv_charge_num = (TextView) mLoadedView.findViewById(R.id.tv_charge_num);// 充电桩编号
		TextView tv_charge_name = (TextView) mLoadedView.findViewById(R.id.tv_charge_name);// 当前充电站名称
		TextView tv_charge_power = (TextView) mLoadedView.findViewById(R.id.tv_charge_power);
		TextView tv_charge_ampere = (TextView) mLoadedView.findViewById(R.id.tv_charge_ampere);
		TextView tv_charge_voltage = (TextView) mLoadedView.findViewById(R.id.tv_charge_voltage);

		// 交流 48V 3KW/h 15A/h
		tv_charge_ampere.setText(String.format(getString(R.string.tv_select_pile_ampere), parkItem.ampere + "A"));
		tv_charge_power
				.setText(String.format(getString(R.string.tv_select_pile_power), parkItem.power + "KW" + "\u00b7h"));
		tv_charge_voltage.setText(String.format(getString(R.string.tv_select_pile_voltage), parkItem.volta + "V"));
		// 充电桩编号 + 接口标准
		tv_charge_num.setText(String.format(getString(R.string.tv_select_pile_num), parkItem.third_party_pile_id + "  "
				+ getType()));
		tv_charge_name.setText(String.format(getString(R.string.tv_select_park_curr), parkItem.area_name));
	}

	/**
	 * Reveals the shield row and wires its +/- buttons, checkbox and field. Unlike the time
	 * watcher, this watcher only recolours the start button and leaves its enabled state
	 * unchanged.
	 */
	private void initShieldItem(View mLoadedView, ScanDone.ScanDoneItem.ChargeStyle mChargeStyle) {
		iv_shield_add = (ImageView) mLoadedView.findViewById(R.id.iv_shield_add);
		iv_shield_desc = (ImageView) mLoadedView.findViewById(R.id.iv_shield_desc);
		et_charge_by_shield = (EditText) mLoadedView.findViewById(R.id.et_charge_by_shield);// 设置充电盾数
		cb_charge_by_shield = (CheckBox) mLoadedView.findViewById(R.id.cb_charge_by_shield);// 按盾数充电状态
		tv_charge_shield = (TextView) mLoadedView.findViewById(R.id.tv_charge_shield);
		tv_shield_unit = (TextView) mLoadedView.findViewById(R.id.tv_shield_unit);

		tv_charge_shield.setText(mChargeStyle.name);// 充电方式名称
		tv_shield_unit.setText(mChargeStyle.unit);// 单位

		View view_direct = mLoadedView.findViewById(R.id.view_time);
		view_direct.setVisibility(View.VISIBLE);

		LinearLayout ll_charge_by_time = (LinearLayout) mLoadedView.findViewById(R.id.ll_charge_by_shield);
		ll_charge_by_time.setOnClickListener(this);// 设置监听器
		ll_charge_by_time.setVisibility(View.VISIBLE);// 显示控件
		iv_shield_add.setOnClickListener(this);
		iv_shield_desc.setOnClickListener(this);
		cb_charge_by_shield.setOnCheckedChangeListener(this);// 设置当CheckBox选中状态发生改变时的事件
		et_charge_by_shield.setOnFocusChangeListener(this);
		et_charge_by_shield.addTextChangedListener(new EditTextWatcher(et_charge_by_shield) {

			@Override
			protected void refreshBtn(int lenth) {
				tv_check_conn_gun.setBackgroundColor(getResColor(lenth == 0 ? R.color.text_gray : R.color.text_blue));
			}
		});
	}

	/**
	 * Reveals the time row. Its watcher greys out and disables the start button while the field is
	 * empty, and re-enables it as soon as any text is typed.
	 */
	private void initTimeItem(View mLoadedView, ScanDone.ScanDoneItem.ChargeStyle mChargeStyle) {
		iv_time_add = (ImageView) mLoadedView.findViewById(R.id.iv_time_add);
		iv_time_desc = (ImageView) mLoadedView.findViewById(R.id.iv_time_desc);
		et_charge_by_time = (EditText) mLoadedView.findViewById(R.id.et_charge_by_time);// 设置充电时间
		cb_charge_by_time = (CheckBox) mLoadedView.findViewById(R.id.cb_charge_by_time);// 按时间充电状态
		tv_charge_time = (TextView) mLoadedView.findViewById(R.id.tv_charge_time);
		tv_time_unit = (TextView) mLoadedView.findViewById(R.id.tv_time_unit);

		tv_charge_time.setText(mChargeStyle.name);// 充电方式名称
		tv_time_unit.setText(mChargeStyle.unit);// 单位

		View view_direct = mLoadedView.findViewById(R.id.view_direct);
		view_direct.setVisibility(View.VISIBLE);

		LinearLayout ll_charge_by_time = (LinearLayout) mLoadedView.findViewById(R.id.ll_charge_by_time);
		ll_charge_by_time.setOnClickListener(this);// 设置监听器
		ll_charge_by_time.setVisibility(View.VISIBLE);// 显示控件
		iv_time_add.setOnClickListener(this);
		iv_time_desc.setOnClickListener(this);
		cb_charge_by_time.setOnCheckedChangeListener(this);// 设置当CheckBox选中状态发生改变时的事件
		et_charge_by_time.setOnFocusChangeListener(this);
		et_charge_by_time.addTextChangedListener(new EditTextWatcher(et_charge_by_time) {

			@Override
			protected void refreshBtn(int lenth) {
				tv_check_conn_gun.setBackgroundColor(getResColor(lenth == 0 ? R.color.text_gray : R.color.text_blue));
				tv_check_conn_gun.setEnabled(lenth != 0);
			}
		});
	}

	/**
	 * The direct row has no amount field, so only its checkbox and row click are wired.
	 */
	private void initDirectItem(View mLoadedView, ScanDone.ScanDoneItem.ChargeStyle mChargeStyle) {

		cb_charge_by_direct = (CheckBox) mLoadedView.findViewById(R.id.cb_charge_by_direct);// 直充状态

		tv_charge_direct = (TextView) mLoadedView.findViewById(R.id.tv_charge_direct);

		LinearLayout ll_charge_by_direct = (LinearLayout) mLoadedView.findViewById(R.id.ll_charge_by_direct);
		ll_charge_by_direct.setVisibility(View.VISIBLE);// 显示控件
		ll_charge_by_direct.setOnClickListener(this);// 设置监听器
		cb_charge_by_direct.setOnCheckedChangeListener(this);// 设置当CheckBox选中状态发生改变时的事件
	}

	/**
	 * Returns the name of the first interface standard, or an empty string when there is none.
	 */
	private String getType() {
		if (parkItem.interface_standards == null || parkItem.interface_standards.size() == 0) {
			return "";
		}
		return parkItem.interface_standards.get(0).name;
	}

	/**
	 * One line per fee period is built, for example "0:00—8:00 0.8盾/度". The trailing newline is
	 * cut off with substring. When the list is null or empty, the last branch hides the view and
	 * sets the unknown text.
	 */
	private void initChargeFee() {
		if (parkItem.pile_fees != null && parkItem.pile_fees.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < parkItem.pile_fees.size(); i++) {
				ParkBatt.ParkItem.PileFee pileFee = parkItem.pile_fees.get(i);
				tv_charge_fee = (FontsTextView) findViewById(R.id.tv_charge_fee);
				sb.append(pileFee.fee_start).append("—").append(pileFee.fee_end).append(" ").append(pileFee.total_price)
						.append("盾/度").append("\n");
			}
			tv_charge_fee.setText(sb.substring(0, sb.length() - 1));
		} else if (parkItem.pile_fees != null && parkItem.pile_fees.size() != 0) {
			FontsTextView tv_charge_fee = (FontsTextView) findViewById(R.id.tv_charge_fee);
			tv_charge_fee.setVisibility(View.INVISIBLE);// 隐藏
			tv_charge_fee.setText(getString(R.string.free));
		} else {
			FontsTextView tv_charge_fee = (FontsTextView) findViewById(R.id.tv_charge_fee);
			tv_charge_fee.setVisibility(View.INVISIBLE);// 隐藏
			tv_charge_fee.setText(getString(R.string.unknow));
		}
	}

	@Override
	public boolean reInputState(MotionEvent ev) {
		// Acts only when the time field exists. A touch outside both fields hides the keyboard for
		// the first active field, and returns true to mark the touch handled.
		if (et_charge_by_time != null && !ViewUtils.isTouchInView(ev, et_charge_by_time)
				&& !ViewUtils.isTouchInView(ev, et_charge_by_shield)) {
			if (inputManager.isActive(et_charge_by_time)) {
				inputManager.hideSoftInputFromWindow(et_charge_by_time.getWindowToken(), 0);
				return true;
			} else if (inputManager.isActive(et_charge_by_shield)) {
				inputManager.hideSoftInputFromWindow(et_charge_by_shield.getWindowToken(), 0);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_call:// 报修充电桩
			UIUtils.call();
			break;
		case R.id.tv_check_conn_gun:// 开始充电
			// startCharge runs only when UIHelper.NotAuthClick returns false for this click.
			if (!UIHelper.NotAuthClick(v, ChargeStyleAct.class, null)) {
				startCharge();
			}
			break;
		case R.id.ll_charge_by_direct:// 直充
			checkCurrStyle(STYLE_DIRECT);
			break;
		case R.id.ll_charge_by_time:// 按时间充电
			checkCurrStyle(STYLE_TIME);
			break;
		case R.id.iv_time_desc:// 按时间充电
			checkCurrStyle(STYLE_TIME);
			// The decrement is applied only above 0, so the minus button never writes a negative
			// value.
			if (getEditorText(et_charge_by_time) > 0) {
				et_charge_by_time.setText(String.format("%d", getEditorText(et_charge_by_time) - 1));
			}
			break;
		case R.id.iv_time_add:// 按时间充电
			checkCurrStyle(STYLE_TIME);
			// getEditorText treats an empty field as the default number, so pressing plus on an
			// empty field writes that default + 1.
			et_charge_by_time.setText((getEditorText(et_charge_by_time) + 1) + "");
			break;
		case R.id.ll_charge_by_shield:// 按盾数充电
			checkCurrStyle(STYLE_SHIELD);
			break;
		case R.id.iv_shield_desc:// 按盾数充电
			checkCurrStyle(STYLE_SHIELD);
			if (getEditorText(et_charge_by_shield) > 0) {
				et_charge_by_shield.setText(String.format("%d", getEditorText(et_charge_by_shield) - 1));
			}
			break;
		case R.id.iv_shield_add:// 按盾数充电
			checkCurrStyle(STYLE_SHIELD);
			et_charge_by_shield.setText(String.format("%d", getEditorText(et_charge_by_shield) + 1));
			break;

		}
	}

	/**
	 * For time and shield styles, an empty field or the exact text "0" shows a toast and stops.
	 * Otherwise the loading overlay is shown and the start request is sent. With flag true the
	 * request carries neither go_on nor a password. With flag false it carries both, reusing mPwd.
	 */
	private void startCharge() {
		if (STYLE_CHARGE == STYLE_TIME) {
			charge_time = et_charge_by_time.getText().toString().trim();
			if (StringUtils.isEmpty(charge_time) || StringUtils.isEquals(charge_time, "0")) {
				UIUtils.showToastSafe(R.string.set_charge_time);
				return;
			}
		} else if (STYLE_CHARGE == STYLE_SHIELD) {
			charge_shield = et_charge_by_shield.getText().toString().trim();
			if (StringUtils.isEmpty(charge_shield) || StringUtils.isEquals(charge_shield, "0")) {
				UIUtils.showToastSafe(R.string.set_charge_shield);
				return;
			}
		}

		fl_box.removeAllViews();
		fl_box.addView(loading);
		fl_box.setVisibility(View.VISIBLE);
		((TextView) loading.findViewById(R.id.tv_linking)).setText(R.string.connection_pile);
		startTask(PageViewURL.CHARGE_START, !flag, flag ? null : mPwd);
	}

	/**
	 * Counts handler ticks toward the wait-dialog timeout; reset by startTask, by each start
	 * response and by showDialog.
	 */
	private int postCount;

	/**
	 * Posts the start request. quantity is parsed from the text that startCharge last read for the
	 * chosen style. isCheck adds go_on=true, and a non-empty pwd is sent as "password". flag and
	 * postCount are reset first, so every new request begins as a fresh attempt.
	 */
	public void startTask(PageViewURL pvu, boolean isCheck, String pwd) {
		flag = true;
		postCount = 0;
		CDLog.e("handler.sendEmptyMessage(100, 1000)");
		RequestParams params = new RequestParams();
		params.put("pid", parkItem.id);// pile.id
		params.put("sid", STYLE_CHARGE);// 充电方式
		params.put("pincode", parkItem.pincode);

		params.put("record_source", "app");// 充电记录来源
		if (STYLE_CHARGE == STYLE_TIME) {
			params.put("quantity", Integer.parseInt(charge_time));// 充电数
		}
		if (STYLE_CHARGE == STYLE_SHIELD) {
			params.put("quantity", Integer.parseInt(charge_shield));
		}
		if (isCheck) {
			params.put("go_on", true);
		}
		if (!(StringUtils.isEmpty(pwd))) {
			params.put("password", pwd);
		}

		TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onNetworkError(Context mContext, ErrorType errorType) {
				super.onNetworkError(mContext, errorType);
				fl_box.removeAllViews();
			}

			@Override
			public void onFailure(Throwable t) {
				super.onFailure(t);
				fl_box.removeAllViews();
			}

			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				// Tells the pad whether this request carried a password.
				payPwdView.loaded(!StringUtils.isEmpty(pwd));
				// Clears any pending ticks or polls before the response decides the next step, so
				// two timers never run together.
				handler.removeCallbacksAndMessages(null);
				postCount = 0;
				// A "code" field marks a response that is not an order: 536 asks for the pay
				// password, 515 marks the pile as not connected, and any other code is passed as
				// JSON to showDialog, which parses it into DialogContent.
				if (jo.has("code")) {
					if (jo.optInt("code") == 536) {// 支付密码
						fl_box.removeAllViews();
						fl_box.addView(payPwdView);
						fl_box.setVisibility(View.VISIBLE);
						payPwdView.showPopView();
					} else if (jo.optInt("code") == 515) {
						fl_box.removeAllViews();
						tv_check_conn_gun.setText(R.string.connection_exception);
						tv_check_conn_gun.setBackgroundColor(getResColor(R.color.red_check));
					} else {
						showDialog(jo.toString());// 提示失败
					}
				} else {
					Gson gson = new Gson();// 状态监控，order id handler循环调用
					order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
					// The station is kept aside so goCharging can put it back if a later poll's
					// order lacks it.
					if (order.charging_station != null) {
						pileInfo = order.charging_station;
					}
					if (getString(R.string.charge_order_charging).equals(jo.optString("state"))) {
						goCharging();
					} else {
						// Starts the 30-tick timeout, then posts the first state poll and the
						// charge broadcast to the queue.
						handler.sendEmptyMessage(101);
						handler.post(new Runnable() {
							@Override
							public void run() {
								checkStateTask();
								UIHelper.sendChargeBroad(mBaseAct);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Hands the order, with its station restored from pileInfo when needed, to ChargingAct and
	 * closes this screen.
	 */
	private void goCharging() {
		Bundle bundle = new Bundle();
		if (order.charging_station == null && pileInfo != null) {
			order.charging_station = pileInfo;
		}
		bundle.putSerializable("edconstants.extra.charge", order);
		UIUtils.startActivity(mBaseAct, ChargingAct.class, false, bundle);
		finishItSelf();
	}

	/**
	 * Fetches the order by order.id, so order must already be set. The request and ready states
	 * re-poll every 3 s. Charging opens ChargingAct. Other states end polling with a connection
	 * error, or with the failure dialog. Any other state while flag is still true posts no further
	 * poll, leaving only a running tick, if there is one, to open the wait dialog.
	 */
	protected void checkStateTask() {
		showLoading();
		RequestParams params = new RequestParams();
		params.put("id", order.id);// order.id
		TaskMgr.doGet(this, PageViewURL.CHARGE_SINGLE, params, new DjHttpRespHandler(false) {
			@Override
			public void onNetworkError(Context mContext, ErrorType errorType) {
				super.onNetworkError(mContext, errorType);
				fl_box.removeAllViews();
			}

			@Override
			public void onFailure(Throwable t) {
				super.onFailure(t);
				fl_box.removeAllViews();
				showDialog(null);// 默认显示dialog
			}

			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				int end_state = jo.optInt("end_state");// 结束原因
				String state = jo.optString("state");
				// Because && binds tighter than ||, this reads (state not empty and state is
				// request) or (state is ready); optString returns "" rather than null for a
				// missing key.
				if (!StringUtils.isEmpty(state)
						&& state.equals(getString(R.string.charge_order_request))
						|| state.equals(getString(R.string.charge_order_ready))) {// 请求或者空闲
																				  // 3秒后继续
					if (state.equals(getString(R.string.charge_order_ready))) {// 充电桩可用
						// flag flips once, so the ready text change and the clearing of the tick
						// timeout happen only on the first ready response.
						if (flag) {
							flag = false;
							((TextView) loading.findViewById(R.id.tv_linking)).setText(R.string.charge_order_ready_tip);
							handler.removeCallbacksAndMessages(null);
						}
					} else {
						((TextView) loading.findViewById(R.id.tv_linking)).setText(R.string.connection_pile);
					}
					// Each waiting response schedules exactly one follow-up poll; clearing the
					// handler's queue stops the chain.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkStateTask();
						}
					}, 3000);
				} else {
					// Unless end_state is 6, an end state is shown as a connection error and
					// polling stops.
					if (end_state != 6) {
						if (getString(R.string.charge_order_end).equals(state)) {// 三方结束
							handler.removeCallbacksAndMessages(null);
							tv_check_conn_gun.setText(R.string.connection_exception);
							tv_check_conn_gun.setBackgroundColor(getResColor(R.color.red_check));
							fl_box.removeAllViews();
							return;
						}
					}
					if (getString(R.string.charge_order_charging).equals(state)) {
						Gson gson = new Gson();// 状态监控，order id handler循环调用
						order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
						handler.removeCallbacksAndMessages(null);
						goCharging();
					} else {
						if (!flag) {// 三方失败
							handler.removeCallbacksAndMessages(null);
							tv_check_conn_gun.setText(R.string.connection_exception);
							tv_check_conn_gun.setBackgroundColor(getResColor(R.color.red_check));
							fl_box.removeAllViews();
							return;
						}
						if (getString(R.string.charge_order_failure).equals(state)) {// 三方失败
							handler.removeCallbacksAndMessages(null);
							// Passing the failure string makes showDialog build the code 222 retry
							// dialog; the second argument is not read.
							showDialog(getString(R.string.charge_order_failure), jo.optString("end_note"));
							fl_box.removeAllViews();
							if (!StringUtils.isEmpty(jo.optString("end_note"))) {
								UIUtils.showToastSafe(jo.optString("end_note"));
							}
						}
					}

				}
			}
		});
	}

	/**
	 * 
	 * @param str
	 *            为空时显示默认等待提示，否则为失败标记或服务端返回的对话框内容
	 * @param failInfo
	 *            未使用
	 */
	@SuppressWarnings("unused")
	private void showDialog(String str, String failInfo) {
		// Any dialog stops the ticks and polls and hides the overlay before anything is shown. An
		// empty str gives the code 200 wait dialog, the failure string gives the code 222 retry
		// dialog, and anything else is parsed as server JSON.
		postCount = 0;
		handler.removeCallbacksAndMessages(null);
		fl_box.removeAllViews();
		fl_box.setVisibility(View.GONE);
		Gson json = new Gson();
		if (StringUtils.isEmpty(str)) {
			dialog = new DialogContent();
			dialog.code = 200;
			dialog.title = getString(R.string.tips);
			dialog.message = getString(R.string.connection_tip2);
			dialog.right_btn = getString(R.string.continue_wait);// 继续等待
			dialog.left_btn = getString(R.string.cancel);// 取消
		} else if (getString(R.string.charge_order_failure).equals(str)) {// 三方失败
			dialog = new DialogContent();
			dialog.code = 222;
			dialog.title = getString(R.string.tips);
			dialog.message = getString(R.string.connection_tip);
			dialog.right_btn = getString(R.string.try_agin);// 重新唤醒
			dialog.left_btn = getString(R.string.confirm);// 确定
		} else {
			dialog = json.fromJson(str, DialogContent.class);
		}
		// One dialog instance is reused. Its listener is replaced on every call so the buttons act
		// on the latest dialog code.
		if (dialogCharge == null) {
			dialogCharge = new DialogCharge(this);
		}
		dialogCharge.setDialogListener(new DialogCharge.DialogListener() {
			@Override
			public void onLeft() {
				// Left button: 511/513 resend the start with go_on; the listed codes return to
				// SlideMenuAct and close this screen; 535/551 clear the password and reopen the
				// pad; any other code hides the pad.
				switch (dialog.code) {
				case 511:// 继续充电
				case 513:
					startTask(PageViewURL.CHARGE_START, true, null);// 继续
					showLoading();
					break;
				case 100:
				case 200: // 联网失败
				case 503:
				case 521:
				case 519:
				case 517:// 必须返回首页
				case 523: // 无设备可用
					UIUtils.startActivity(mBaseAct, SlideMenuAct.class, false, null);
					finishItSelf();
					break;
				case 535:// 修改支付
				case 551://忘记支付密码
					mPwd = "";
					showPayView();
					break;
				default:
					payPwdView.hidePopView();
					break;
				}
			}

			@Override
			public void onRight() {
				// Right button: 505 opens orders; 509/511/513 open top-up for a result; 222
				// retries with flag false; 535/551 open password recovery; 200/523/100 poll again,
				// which needs order to be set.
				switch (dialog.code) {
				case 505://充电桩故障
					bundle = new Bundle();
					bundle.putString("flags", "chargestyle");
					UIUtils.startActivity(mBaseAct, OrderAct.class, false, bundle);// 跳转订单页面，带参数
					break;
				case 509:// 充值
				case 511:// 充值
				case 513:
					UIHelper.SKIP_CLASS = ChargeStyleAct.class;
					UIUtils.startActivityForResult(mBaseAct, AccountChargeAct.class, false, null);
					break;
				case 222:// 再次唤起
					flag = false;// 重新充电
					startCharge();
					break;
				case 551:
				case 535:
					mPwd = "";
					UIHelper.SKIP_CLASS = ChargeStyleAct.class;
					UIUtils.startActivity(mBaseAct, FindPayPwdAct.class, false, null);
					payPwdView.hidePopView();
					break;

				case 200: // 联网失败
				case 523: // 无设备可用
				case 100:
					checkStateTask();

					break;
				}

			}
		});
		dialogCharge.setCanceledOnTouchOutside(false);
		// Shown only while this activity is current, resumed, and not already displaying the
		// dialog.
		if (BaseActivity.getCurrentActivity() instanceof ChargeStyleAct && !dialogCharge.isShowing() && isVisible) {
			dialogCharge.setContent(dialog.title, dialog.message, dialog.left_btn, dialog.right_btn).show();// 显示Dialog
		}
	}

	/**
	 * Last password confirmed on the pad. It is cleared by the 535/551 buttons and reused when
	 * startCharge runs with flag false.
	 */
	private String mPwd;

	private void showDialog(String str) {
		showDialog(str, "");
	}

	/**
	 * Swaps the overlay content for the password pad and opens it.
	 */
	private void showPayView() {
		fl_box.removeAllViews();
		fl_box.addView(payPwdView);
		fl_box.setVisibility(View.VISIBLE);
		payPwdView.showPopView();
	}

	/**
	 * The loading view is detached from any parent first, because a view can be added to only one
	 * parent.
	 */
	private void showLoading() {
		fl_box.removeAllViews();
		ViewUtils.removeSelfFromParent(loading);
		fl_box.addView(loading);
		fl_box.setVisibility(View.VISIBLE);
	}

	/**
	 * Both messages tick once a second and re-post themselves. 100 opens the wait dialog from the
	 * 10th tick and 101 from the 30th, so about 30 s after the start request. showDialog clears
	 * the queue and resets postCount, and no re-post follows it, so polling stops there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				postCount++;
				if (postCount >= 10) { // 发送失败了
					showDialog(null);
					break;
				}
				handler.sendEmptyMessageDelayed(100, 1000);
				break;

			case 101:// 点击立即充电
				postCount++;
				if (postCount >= 30) {
					showDialog(null);
					break;
				}
				handler.sendEmptyMessageDelayed(101, 1000);
				break;
			}
		}
	};

	/**
	 * True between onResume and onPause; it keeps dialogs from being shown while the screen is in
	 * the background.
	 */
	private boolean isVisible;

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful top-up from AccountChargeAct refreshes the shield balance shown on this
		// screen.
		if (resultCode == RESULT_OK) {
			startWalletTask();// 刷新面板
		}
	}

	/**
	 * Updates the balance label and saves the value, so a later resumed visit (chargeAlreadyStart)
	 * shows the same figure.
	 */
	public void startWalletTask() {
		TaskMgr.doGet(this, PageViewURL.WALLET_CURRENT, null, new DjHttpRespHandler(false) {
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				String extraShield = jo.optString("shield");
				tv_user_shield.setText(String.format(getString(R.string.charge_shield), extraShield));
				SPUtils.saveString("edconstants.extra.shield", extraShield);
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {// --充电方式选择
		// setChecked in setStyleChecked fires this listener only for checkboxes whose state
		// actually changes.
		switch (buttonView.getId()) {
		case R.id.cb_charge_by_direct:// 直充方式
			setDrawable(STYLE_DIRECT);
			break;
		case R.id.cb_charge_by_time:// 按时间充电
			setDrawable(STYLE_TIME);
			break;
		case R.id.cb_charge_by_shield:// 按盾数充电
			setDrawable(STYLE_SHIELD);
			break;
		}
	}

	/**
	 * 根据当前充电方式设置样式
	 * @param style
	 */
	private void setDrawable(int style) {
		// Reads STYLE_CHARGE rather than its argument, so the style must already be updated;
		// checkCurrStyle does this before the checkboxes fire. Only the selected style's field is
		// focusable and drawn with active icons.
		if (et_charge_by_time != null) {
			et_charge_by_time.setTextColor(STYLE_CHARGE == STYLE_TIME ? getResources().getColor(R.color.text_blue) : getResources()
					.getColor(R.color.text_common));// 设置文字颜色
			et_charge_by_time.setFocusable(STYLE_CHARGE == STYLE_TIME);// 设置输入框是否可点
			et_charge_by_time.setFocusableInTouchMode(STYLE_CHARGE == STYLE_TIME);
			iv_time_add.setImageResource(STYLE_CHARGE == STYLE_TIME ? R.drawable.add_btn_y : R.drawable.add_btn_n);// 设置图片
			iv_time_desc.setImageResource(STYLE_CHARGE == STYLE_TIME ? R.drawable.reduce_btn_y : R.drawable.reduce_btn_n);
		}
		if (et_charge_by_shield != null) {
			et_charge_by_shield.setTextColor(STYLE_CHARGE == STYLE_SHIELD ? getResources().getColor(R.color.text_blue) : getResources()
					.getColor(R.color.text_common));// 设置文字颜色
			et_charge_by_shield.setFocusable(STYLE_CHARGE == STYLE_SHIELD);// 设置输入框是否可点
			et_charge_by_shield.setFocusableInTouchMode(STYLE_CHARGE == STYLE_SHIELD);
			iv_shield_add.setImageResource(STYLE_CHARGE == STYLE_SHIELD ? R.drawable.add_btn_y : R.drawable.add_btn_n);
			iv_shield_desc.setImageResource(STYLE_CHARGE == STYLE_SHIELD ? R.drawable.reduce_btn_y : R.drawable.reduce_btn_n);
		}
	}

	/**
	 * Does nothing when the style is already selected; otherwise it updates the checkboxes, the
	 * bold labels and the start button.
	 */
	private void checkCurrStyle(int style) {
		if (STYLE_CHARGE != style) {
			STYLE_CHARGE = style;
			setStyleChecked();
		}

	}

	private void setStyleChecked() {
		if (cb_charge_by_time != null) {
			cb_charge_by_time.setChecked(STYLE_CHARGE == STYLE_TIME);// 设置状态
			tv_charge_time.setTypeface(Typeface.defaultFromStyle(STYLE_CHARGE == STYLE_TIME ? Typeface.BOLD : Typeface.NORMAL)); // 加重
		}

		if (cb_charge_by_direct != null) {
			cb_charge_by_direct.setChecked(STYLE_CHARGE == STYLE_DIRECT);// 设置状态
			tv_charge_direct.setTypeface(Typeface.defaultFromStyle(STYLE_CHARGE == STYLE_DIRECT ? Typeface.BOLD : Typeface.NORMAL)); // 加重
		}

		if (cb_charge_by_shield != null) {
			cb_charge_by_shield.setChecked(STYLE_CHARGE == STYLE_SHIELD);// 设置状态
			tv_charge_shield.setTypeface(Typeface.defaultFromStyle(STYLE_CHARGE == STYLE_SHIELD ? Typeface.BOLD : Typeface.NORMAL));
		}
		resetBtn();
	}

	/**
	 * Direct always enables the start button. Time greys it out only for "0" and leaves its
	 * enabled state as the watcher set it. Shield enables it and greys it out only for "0".
	 */
	private void resetBtn() {
		if (STYLE_CHARGE == STYLE_DIRECT) {
			tv_check_conn_gun.setBackgroundColor(getResColor(R.color.text_blue));// 直接充电
			tv_check_conn_gun.setEnabled(true);
		} else if (STYLE_CHARGE == STYLE_TIME) {
			charge_time = et_charge_by_time.getText().toString().trim();
			tv_check_conn_gun.setBackgroundColor(getResColor(StringUtils.isEquals("0", charge_time) ? R.color.text_gray
					: R.color.text_blue));
		} else if (STYLE_CHARGE == STYLE_SHIELD) {
			charge_time = et_charge_by_shield.getText().toString().trim();
			tv_check_conn_gun.setEnabled(true);
			tv_check_conn_gun.setBackgroundColor(getResColor(StringUtils.isEquals("0", charge_time) ? R.color.text_gray
					: R.color.text_blue));
		}
	}

	/**
	 * 获取输入框的具体数值
	 * @param style 输入框
	 * @return 输入框为空时返回默认值，输入框不存在时返回0
	 */
	private int getEditorText(EditText style) {
		// Returns 0 when the field is null. An empty field is parsed as the default number string.
		// Example: the text "3" gives 3.
		return style != null ? Integer.parseInt(StringUtils.isEmpty(style.getText().toString()) ? getString(R.string.default_num)
				: style.getText().toString()) : 0;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_charge_by_time:
			if (hasFocus) {
				// On focus, the cursor is moved to the end of the current value so typing appends
				// to it.
				UIUtils.moveCurseEnd(new String[] { getEditorText(et_charge_by_time) + "" }, et_charge_by_time);
			}

			break;
		case R.id.et_charge_by_shield:
			if (hasFocus) {
				UIUtils.moveCurseEnd(new String[] { getEditorText(et_charge_by_shield) + "" }, et_charge_by_shield);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open password pad and consumes the key. Otherwise the screen is
			// finished and the key still goes to the superclass.
			if (payPwdView != null && payPwdView.isShow()) {// 取消点击事件
				payPwdView.hidePopView();
				return true;
			}
			finishItSelf();
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {// 遮罩层显示时拦截抬起事件
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// A finger lift is swallowed when the overlay holds the loading view, or when the open
			// pad consumed it. In every other case control falls through to default and is
			// dispatched normally.
			if ((fl_box.getVisibility() == View.VISIBLE && fl_box.getChildCount() > 0 && !(fl_box.getChildAt(0) instanceof PayPwdView))
					|| (payPwdView != null && payPwdView.isShow() && payPwdView.dispatchTouchEvent(ev))) {
				break;
			}
		default:
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}

	@Override
	public void finishItSelf() {
		// Clears ticks and pending polls so that no request or dialog fires after the screen has
		// closed.
		handler.removeCallbacksAndMessages(null);
		super.finishItSelf();
	}

}
