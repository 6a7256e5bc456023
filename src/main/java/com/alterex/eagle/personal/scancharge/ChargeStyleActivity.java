/*
 * Lets the user choose how to start a charge after scanning a pile. For car piles it shows pile
 * details and fees, fetches the default payment package, and starts OverstoryActivity with the
 * shared overstoryBundle. For bike piles it lets the user pick a port and a duration, then passes
 * them to ChargeBikeStyleActivity. initView relies on the fields getBundle fills (parkItem, order,
 * bike, itemsBike, isCompany) to pick its branch. Outcomes return through onActivityResult as
 * numeric result codes that lead to showDialog, the password pad, the charging screen or the end
 * screen. Local broadcasts can close the screen, and onDestroy unregisters the receivers and
 * clears the handler.
 */
package com.alterex.eagle.personal.scancharge;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.SlideHelpAct;
import com.alterex.eagle.adapter.CarPayListAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.MyPackageListBean;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.ScanBikeDone;
import com.alterex.eagle.model.ScanDone;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.MyCheckActivity;
import com.alterex.eagle.personal.pay.FindPayPwdAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PayPasswordView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeStyleActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Never reassigned in the code here. It is sent to OverstoryActivity under the "STYLE_CHARGE"
	 * key by startCharge and by the retry branch in showDialog.
	 */
	private int STYLE_CHARGE = 1;
	private ScanBikeDone bike;
	private ChargeOrders.ChargeOrder order;
	private ChargeOrders.ChargeOrder.PileInfo pileInfo;
	private ScanDone.ScanDoneItem parkItem;
	/**
	 * Rows of the layout. initView and the init* methods switch them between VISIBLE and GONE to
	 * fit the pile kind: company, direct car or bike.
	 */
	private LinearLayout mLlChargeNow, mLlChargeTiming, ll_charge_fee,
			ll_user_shield, ll_charge_fee_sle, ll_charge_style_time,
			ll_charge_confirm;
	/**
	 * Set by onResume and cleared by onPause. startCharge and result code 3 only launch
	 * OverstoryActivity while it is true, so a start request that arrives while the screen is in
	 * the background is skipped.
	 */
	private boolean isVisible;// 检测该界面是否可见
	private RelativeLayout.LayoutParams params;
	/**
	 * Registered by ininChargeButton only when the timing row is shown. It stores the X/Y extras
	 * that startHelpAct later forwards to SlideHelpAct.
	 */
	private BroadcastReceiver treeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			x = intent.getIntExtra("X", 0);
			y = intent.getIntExtra("Y", 0);
			isInit();
		}
	};
	/**
	 * Closes this screen whenever a local "send.activity.finish" broadcast arrives. It is
	 * registered in initView and unregistered in onDestroy.
	 */
	private BroadcastReceiver activityFinish = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finishSelf();
		}
	};
	/**
	 * Password pad shown inside fl_box by showPayView. Confirming a password stores it in mPwd and
	 * launches OverstoryActivity after a delay.
	 */
	private PayPasswordView payPwdView;
	/**
	 * Overlay container. showPayView and stopCharge each call removeAllViews first, so it holds
	 * either the password pad or the loading view, not both.
	 */
	private FrameLayout fl_box;
	private FrameLayout.LayoutParams flLayout;
	/**
	 * Last password entered on the pad. It is sent as "PWD" to OverstoryActivity. Codes 534, 535
	 * and 551 reset it to an empty string before asking again.
	 */
	private String mPwd;
	/**
	 * Never reassigned here. It is sent under the "SID" key with each start request.
	 */
	private int SID = 1;
	/**
	 * overstoryBundle is created once in getBundle and reused for every OverstoryActivity launch.
	 * Keys written by one path stay in it for later launches; for example, once "IsCheckState" is
	 * true it remains true.
	 */
	private Bundle bundleOrder, overstoryBundle;
	private Intent intentSlideHelp;
	/**
	 * Screen coordinates delivered by treeReceiver and passed to the help screen.
	 */
	private int x, y;
	private RelativeLayout rl_charge_style;
	/**
	 * Created lazily the first time stopCharge runs, together with flLayout, then reused for later
	 * stop requests.
	 */
	private View loading;
	private TextView tv_change_pay_way, tv_user_shield, tv_pile_info,
			tv_check_conn_gun, mTv_pile_name, tv_taocan_default_tips;
	private FontsTextView tv_charge_style_time, tv_charge_fee_style;
	FontsTextView tv_charge_fee;
	private PopupWindow popupWindow;
	/**
	 * Filled by initShieldData from the default-pay response, or by startPayList. After
	 * startPayList, the last entry is always the wallet entry added locally.
	 */
	private List<MyPackageListBean.ItemsBean> packageListItem;
	private int positionFee = 0;// 选择端口的position
	/**
	 * Indexes EdConstants.BIKE_TIME when pile_fee_type is "hour", or EdConstants.fee_type_shield
	 * when it is "shield".
	 */
	private int positionTime = 0;// 选择时常的position
	private int positionPackage = 0;// 选择套餐的position
	/**
	 * Port labels built in initView from the bike pile's charging ports. They are indexed by
	 * positionFee.
	 */
	private String[] fees;// 端口
	private ScanBikeDone.ItemsBean itemsBike;
	/**
	 * Switched to false by every path that restarts or resumes a charge, and written to
	 * overstoryBundle as "FLAG".
	 */
	private boolean flag = true;
	private DialogUtils.ChargeDialogInfo chargeDialogInfo;
	/**
	 * Closes the screen on a local "send.activity.finish.charging" broadcast. It is unregistered
	 * through localBroadcastManager in onDestroy.
	 */
	private BroadcastReceiver finishStop = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	private LocalBroadcastManager localBroadcastManager;
	private int postCount;
	/**
	 * Set to true by initShieldData when the server returns packages. The pay-way popup and dialog
	 * set it to false when the last entry, the wallet, is chosen. startCharge sends package extras
	 * only while it is true.
	 */
	private boolean isPackagePay = false;// 是否选择了包时和包流量
	/**
	 * Read from the "COMPANY" extra. When true, initView hides the fee row and uses
	 * initCompanyData, which makes no default-pay request.
	 */
	private boolean isCompany = false;// 是否企业桩

	/**
	 * Always reports success, so the base page shows the content at once without waiting for a
	 * load.
	 */
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void getBundle() {
		// A fresh bundle on each call, so anything put in it before getBundle runs is lost.
		overstoryBundle = new Bundle();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Only the first scanned item is used. An empty or null item list leaves parkItem
			// null, and the order extra then becomes the source of pile data.
			if (bundle.getSerializable("edconstants.extra.scan") != null) {
				List<ScanDone.ScanDoneItem> mItems = ((ScanDone) bundle
						.getSerializable("edconstants.extra.scan")).items;
				if (mItems != null && mItems.size() > 0) {
					parkItem = mItems.get(0);
				}
			}
			order = (ChargeOrders.ChargeOrder) bundle
					.getSerializable("edconstants.extra.charge");
			bike = (ScanBikeDone) bundle
					.getSerializable("edconstants.extra.scan.bike");
			// Both pile types convert the order into a bike item in the same way. Any other type
			// leaves itemsBike null here.
			if (order != null
					&& "bike_pile".equals(order.charging_pile.type)) {
				itemsBike = createBikeScanDone(order);
			} else if (order != null
					&& "charging_pile".equals(order.charging_pile.type)) {
				itemsBike = createBikeScanDone(order);
			}
			isCompany = bundle.getBoolean("COMPANY");
		}
		// Seeds the shared bundle with the pile item and order. Either may be null at this point.
		overstoryBundle.putSerializable("edconstants.extra.scan",
				parkItem);
		overstoryBundle.putSerializable(
				"edconstants.extra.charge", order);
		super.getBundle();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_charge_style_new;
	}

	@Override
	public View initView(View view) {
		// Both finish receivers are registered before any view setup, so a finish broadcast can
		// close the screen from here on. onDestroy unregisters both.
		LocalBroadcastManager.getInstance(mBaseAct).registerReceiver(
				activityFinish, new IntentFilter("send.activity.finish"));
		localBroadcastManager = LocalBroadcastManager
				.getInstance(mBaseAct);
		localBroadcastManager.registerReceiver(finishStop,
				new IntentFilter("send.activity.finish.charging"));
		assignEvent(R.drawable.back_more_btn_nav, R.drawable.call_btn_nav,
				getString(R.string.choose_connection));
		parkname = UIUtils.getString(R.string.choose_connection);
		rl_charge_style = (RelativeLayout) view
				.findViewById(R.id.rl_charge_style);
		ll_charge_fee = (LinearLayout) view.findViewById(R.id.ll_charge_fee);
		ll_user_shield = (LinearLayout) view.findViewById(R.id.ll_user_shield);
		mTv_pile_name = (TextView) view.findViewById(R.id.tv_pile_name1);
		fl_box = (FrameLayout) view.findViewById(R.id.fl_box);
		// On confirm, the password is stored at once. One second later the overlay is hidden and
		// OverstoryActivity is launched with "PWD" set, "timing_mode" 0 and "FLAG" false.
		payPwdView = new PayPasswordView(this) {
			@Override
			public void onConfirm(final String pwd) {
				super.onConfirm(pwd);
				mPwd = pwd;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						overstoryBundle.putString("PWD", pwd);
						overstoryBundle.putInt("timing_mode", 0);
						overstoryBundle.putBoolean("FLAG", false);
						hidePopView();
						UIUtils.startActivityForResult(mBaseAct,
								OverstoryActivity.class, false,
								overstoryBundle);
					}
				}, 1000);
			}
		};
		// The pad receives a bundle whose "edconstants.extra.what" is 10.
		payPwdView.setBundle(createBundle());
		tv_user_shield = (TextView) view.findViewById(R.id.tv_user_shield);
		tv_taocan_default_tips = (TextView) view
				.findViewById(R.id.tv_taocan_default_tips);
		tv_change_pay_way = (TextView) view
				.findViewById(R.id.tv_change_pay_way);
		tv_pile_info = (TextView) view.findViewById(R.id.tv_pile_info);
		tv_charge_style_time = (FontsTextView) view
				.findViewById(R.id.tv_charge_style_time);
		tv_charge_fee_style = (FontsTextView) view
				.findViewById(R.id.tv_charge_fee_style);
		tv_charge_fee = (FontsTextView) view.findViewById(R.id.tv_charge_fee);
		ll_charge_fee_sle = (LinearLayout) view
				.findViewById(R.id.ll_charge_fee_sle);
		ll_charge_style_time = (LinearLayout) view
				.findViewById(R.id.ll_charge_style_time);
		mLlChargeNow = (LinearLayout) view.findViewById(R.id.ll_charge_now);
		ll_charge_confirm = (LinearLayout) view
				.findViewById(R.id.ll_charge_confirm);
		tv_check_conn_gun = (TextView) view
				.findViewById(R.id.tv_check_conn_gun);
		mLlChargeTiming = (LinearLayout) view
				.findViewById(R.id.ll_charge_timing);
		mLlChargeNow.setOnClickListener(this);
		mLlChargeTiming.setOnClickListener(this);

		ll_charge_fee_sle.setOnClickListener(this);
		ll_charge_style_time.setOnClickListener(this);
		tv_change_pay_way.setOnClickListener(this);
		// Layout for the full-screen loading overlay that onClick adds to rl_charge_style while
		// the pay list loads.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// 添加加载...
		mLoading = ViewUtils.getLoadingView();
		// Detaches the loading view from any previous parent. Otherwise addView in onClick would
		// throw, because an Android view can only have one parent.
		ViewUtils.removeSelfFromParent(mLoading);

		// Company piles show daily remaining energy and no fee row. Other piles show fees and look
		// up the payment package.
		if (isCompany) {
			ll_charge_fee.setVisibility(View.GONE);
			initCompanyData();
		} else {
			ll_charge_fee.setVisibility(View.VISIBLE);
			initDirect();
		}

		// itemsBike here is the bike item set by getBundle or initDirect. The bike branch replaces
		// the car rows with the port and duration selectors.
		if (bike != null) {
			List<ScanBikeDone.ItemsBean.ChargingPortsBean> charging_ports = itemsBike
					.getCharging_ports();
			if (charging_ports != null) {
				fees = new String[charging_ports.size()];
				for (int i = 0; i < charging_ports.size(); i++) {
					String port_number = charging_ports.get(i)
							.getPort_number();
					int length = port_number.length();
					// Keeps the last two characters of each port number, so "0103" becomes
					// "端口：03". Each port number is therefore expected to have at least two
					// characters.
					fees[i] = "端口：" + port_number.substring(length - 2, length);
				}
			}
			ll_charge_fee.setVisibility(View.GONE);// 充电费用
			ll_user_shield.setVisibility(View.GONE);// 支付选择
			ll_charge_style_time.setVisibility(View.VISIBLE);// 时常选择
			ll_charge_fee_sle.setVisibility(View.VISIBLE);// 端口选择
			initStyleBike(itemsBike);
		}

		// An order that is still in the requesting state goes straight to the start flow with
		// "IsCheckState" set. startCharge only acts while isVisible is true.
		if (order != null && "请求中".equals(order.state)) {
			flag = false;
			overstoryBundle
					.putSerializable(
							"edconstants.extra.charge",
							order);
			overstoryBundle.putBoolean("FLAG", flag);
			overstoryBundle.putBoolean("IsCheckState", true);
			startCharge();
		}
		return view;
	}

	/**
	 * Builds the same pile-info text as initDirect, but hides the package tip and pay-way switch
	 * and shows the day's remaining energy instead of a balance.
	 */
	private void initCompanyData() {
		if (order != null || parkItem != null) {
			if (parkItem == null) {
				parkItem = createScanDone(order);
			}
			tv_pile_info.setText(getResources().getString(R.string.pile_num1)
					+ parkItem.third_party_pile_id
					+ "\n"
					+ getResources().getString(R.string.pile_style1)
					+ parkItem.dc_ac
					+ "\n"
					+ getResources().getString(R.string.pile_interface1)
					+ getType()
					+ "\n"
					+ getResources().getString(R.string.pile_ampere)
					+ parkItem.ampere
					+ "A\n"
					+ getResources().getString(R.string.pile_voltage)
					+ parkItem.volta
					+ "V\n"
					+ getResources().getString(R.string.pile_power1)
					+ parkItem.power + "KW");
			mTv_pile_name
					.setText(parkItem.area_name != null ? parkItem.area_name
							: order.charging_station.name);
			tv_taocan_default_tips.setVisibility(View.GONE);
			tv_change_pay_way.setVisibility(View.GONE);

			// The literal unlimited value is shown as it is. Any other value gets the energy unit
			// appended, for example "12" becomes "12度".
			if (parkItem.lave_etc.equals("无限制")) {
				tv_user_shield.setText("当日剩余可用电量:" + parkItem.lave_etc);
			} else {
				tv_user_shield.setText("当日剩余可用电量:" + parkItem.lave_etc + "度");
			}
			assignEvent(R.drawable.back_more_btn_nav, R.drawable.call_btn_nav,
					UIUtils.getString(R.string.timing_charge_promptly));
			parkname = UIUtils.getString(R.string.timing_charge_promptly);
			mLlChargeNow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 网络版获取普通桩界面的数据
	 */
	private void startDefaultPay() {
		// If both order and parkItem are null, the request is sent without a pile_id.
		RequestParams params = new RequestParams();
		if (order != null || parkItem != null) {
			if (parkItem == null) {
				parkItem = createScanDone(order);
			}
			params.put("pile_id", parkItem.third_party_pile_id);
		}

		TaskMgr.doGet(this, PageViewURL.CAR_CHARGE_DEFAULT_PAY, params,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						// An exact match on a list holding a single null item means the pile has
						// no default package. The screen then shows fees and the wallet balance,
						// as initShieldData does for an empty list.
						if (result.equals("{\"items\":[null]}")
								&& (order != null || parkItem != null)) {
							initChargeFee();
							mTv_pile_name
									.setText(parkItem.area_name != null ? parkItem.area_name
											: order.charging_station.name);
							tv_taocan_default_tips.setVisibility(View.GONE);
							tv_change_pay_way.setVisibility(View.GONE);
							tv_user_shield.setText("余额:"
									+ String.format(
											getString(R.string.charge_shield),
											parkItem.wallet.shield));
							ininChargeButton();
						} else {
							try {
								MyPackageListBean mPackageListBean = JSONUtils
										.fromJson(result,
												MyPackageListBean.class);
								initShieldData(mPackageListBean);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						// Retries the whole request 500 ms after a failure. Every further failure
						// schedules another attempt.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								startDefaultPay();
							}
						}, 500);
					}
				});
	}

	/**
	 * 显示优惠的数据
	 *
	 * @param mPackageListBean
	 */
	private void initShieldData(MyPackageListBean mPackageListBean) {
		// With no packages the wallet balance is shown. Otherwise the first package is shown as
		// the default, and positionPackage keeps its current value, which starts at 0.
		if (mPackageListBean.items == null
				|| mPackageListBean.items.size() == 0) {
			if (order != null || parkItem != null) {
				initChargeFee();
				mTv_pile_name
						.setText(parkItem.area_name != null ? parkItem.area_name
								: order.charging_station.name);
				tv_taocan_default_tips.setVisibility(View.GONE);
				tv_change_pay_way.setVisibility(View.GONE);
				tv_user_shield.setText("余额:"
						+ String.format(getString(R.string.charge_shield),
								parkItem.wallet.shield));
				ininChargeButton();
			}
		} else {
			packageListItem = mPackageListBean.items;
			initChargeFee();
			mTv_pile_name.setText(parkItem.area_name != null ? parkItem.area_name
					: order.charging_station.name);
			tv_user_shield.setText(packageListItem.get(0).name
					+ "余额："
					+ String.format(getString(R.string.charge_shield),
							packageListItem.get(0).car_shield));
			tv_taocan_default_tips.setVisibility(View.VISIBLE);
			tv_change_pay_way.setVisibility(View.VISIBLE);
			ininChargeButton();
			// From now on startCharge sends the package at positionPackage, unless the user later
			// switches to the wallet.
			isPackagePay = true;
		}
	}

	private void initStyleBike(final ScanBikeDone.ItemsBean bike) {
		// The hour and shield price types offer different duration lists. For shield,
		// fee_type_shield is refilled with the price times 1 to 5; a service_price of "0.5" gives
		// "0.5小时", "1.0小时" and so on up to "2.5小时". This writes into a static array shared through
		// EdConstants.
		if (itemsBike.pile_fee_type.equals("hour")) {
			tv_charge_style_time.setText(EdConstants.BIKE_TIME[0]);
		} else if (itemsBike.pile_fee_type.equals("shield")) {
			for (int i = 1; i <= 5; i++) {
				EdConstants.fee_type_shield[i - 1] = Float
						.parseFloat(itemsBike.service_price) * i + "小时";
			}
			tv_charge_style_time.setText(EdConstants.fee_type_shield[0]);
		}

		// With no fixed port, the port row stays selectable and starts at fees[0]. A dis_port
		// value locks the row to that port. The parameter is itemsBike when called from initView,
		// so it is the same object as the field.
		if (bike.dis_port == null || bike.dis_port.equals("")) {
			ll_charge_fee_sle.setEnabled(true);

			tv_charge_fee_style.setText(fees[0]);
		} else {
			ll_charge_fee_sle.setEnabled(false);
			tv_charge_fee_style.setText("端口：" + bike.dis_port);
		}
		mTv_pile_name.setText(bike.getArea_name());
		ll_charge_confirm.setVisibility(View.VISIBLE);
		ll_charge_confirm.setOnClickListener(this);
	}

	private void ininChargeButton() {
		// timing_mode 1 or 2 adds the scheduled-charge row. parkname keeps the matching title so
		// onActivityResult can restore it after an error page.
		int timingMode = parkItem.timing_mode;
		if (timingMode == 1 || timingMode == 2) {// 支持定时状态
			mLlChargeTiming.setVisibility(View.VISIBLE);
			assignEvent(R.drawable.back_more_btn_nav, R.drawable.call_btn_nav,
					UIUtils.getString(R.string.choose_connection));
			parkname = UIUtils.getString(R.string.choose_connection);
		} else {
			assignEvent(R.drawable.back_more_btn_nav, R.drawable.call_btn_nav,
					UIUtils.getString(R.string.timing_charge_promptly));
			parkname = UIUtils.getString(R.string.timing_charge_promptly);
		}

		mLlChargeNow.setVisibility(View.VISIBLE);
		// 设置线的位置
		if (mLlChargeTiming.getVisibility() == View.VISIBLE) {
			LocalBroadcastManager.getInstance(mBaseAct).registerReceiver(
					treeReceiver, new IntentFilter("send.broad.tree"));
			UIUtils.getTreeMeasured(mBaseAct, mLlChargeTiming);
		}
	}

	private void isInit() {
	}

	/**
	 * 对象转换成scandoneItem
	 *
	 * @param order
	 */
	private ScanDone.ScanDoneItem createScanDone(ChargeOrders.ChargeOrder order) {
		// Fills a scan item from an order so the car-pile code can read pile fields from parkItem
		// in either entry path.
		ScanDone.ScanDoneItem item = new ScanDone.ScanDoneItem();
		// 根据对象赋值
		return item.createInstance(order);
	}

	/**
	 * 扫描桩转换成 Item
	 *
	 * @param order
	 */
	private ScanBikeDone.ItemsBean createBikeScanDone(ChargeOrders.ChargeOrder order) {
		// Converts an order into a bike item that has the same fields as a scanned bike pile.
		ScanBikeDone.ItemsBean item = new ScanBikeDone.ItemsBean();
		// 根据对象赋值
		return item.createOrderToBike(order);
	}

	/**
	 * The only key is "edconstants.extra.what" with value 10, handed to the password pad.
	 */
	private Bundle createBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("edconstants.extra.what", 10);
		return bundle;
	}

	private void initDirect() {
		// startDefaultPay runs first and fills parkItem itself when it is null, so the pile text
		// below can use parkItem while the request is still pending.
		if (order != null || parkItem != null) {
			startDefaultPay();
			if (parkItem == null) {
				parkItem = createScanDone(order);
			}
			tv_pile_info.setText(getResources().getString(R.string.pile_num1)
					+ parkItem.third_party_pile_id
					+ "\n"
					+ getResources().getString(R.string.pile_style1)
					+ parkItem.dc_ac
					+ "\n"
					+ getResources().getString(R.string.pile_interface1)
					+ getType()
					+ "\n"
					+ getResources().getString(R.string.pile_ampere)
					+ parkItem.ampere
					+ "A\n"
					+ getResources().getString(R.string.pile_voltage)
					+ parkItem.volta
					+ "V\n"
					+ getResources().getString(R.string.pile_power1)
					+ parkItem.power + "KW");
		} else if (bike != null || itemsBike != null) {
			if (itemsBike == null) {
				itemsBike = bike.getItems().get(0);
			}

			tv_pile_info
					.setText(new StringBuilder()
							.append(getResources().getString(R.string.pile_num1))
							.append(itemsBike.getThird_party_pile_id())
							.append("\n")
							.append(getResources().getString(
									R.string.order_details_new_charge_way))
							.append(itemsBike.getCharging_mode())
							.append("\n")
							.append(getResources().getString(
									R.string.pile_power1))
							.append(itemsBike.getPower())
							.append("KW")
							.append("\n")
							.append(getResources().getString(
									R.string.order_details_new_cost))
							.append(itemsBike.getService_price())
							.append(itemsBike.pile_fee_type
									.equals("hour")
									? getResources()
											.getString(
													R.string.pile_fee_type_hour)
									: getResources()
											.getString(
													R.string.pile_fee_type_shield))
							.toString());
		}
	}

	/**
	 * Returns the name of the first interface standard, or an empty string when the list is null
	 * or empty.
	 */
	private String getType() {
		if (parkItem.interface_standards == null
				|| parkItem.interface_standards.size() == 0) {
			return "";
		} else {
			return parkItem.interface_standards.get(0).name;
		}
	}

	/**
	 * 显示收费相关
	 */
	private void initChargeFee() {
		// Each fee becomes one line, "start—end——price盾/度". The substring removes the final
		// newline, so two fees give two lines with nothing trailing. With no fees the row is
		// hidden and shows the unknown text.
		if (parkItem.pile_fees != null && parkItem.pile_fees.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < parkItem.pile_fees.size(); i++) {
				ParkBatt.ParkItem.PileFee pileFee = parkItem.pile_fees.get(i);
				sb.append(pileFee.fee_start).append("—").append(pileFee.fee_end)
						.append("——").append(pileFee.total_price).append("盾/度")
						.append("\n");
			}
			tv_charge_fee.setText(sb.substring(0, sb.length() - 1));
		} else if (parkItem.pile_fees == null
				|| parkItem.pile_fees.size() == 0) {
			tv_charge_fee.setVisibility(View.INVISIBLE);
			tv_charge_fee
					.setText(getResources().getString(R.string.unknow));
		} else {
			tv_charge_fee.setVisibility(View.INVISIBLE);
			tv_charge_fee.setText(getResources().getString(R.string.free));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The TCAgent events log which button was pressed, using the codes "04", "02" and so on
		// under the page's event id.
		case R.id.gl_right:
			showCallDialog();
			TCAgent.onEvent(ChargeStyleActivity.this, "CD_0030_button", "04");
			break;
		case R.id.tv_change_pay_way:
			// The overlay is shown before the request. Every callback of startPayList removes it
			// again.
			rl_charge_style.addView(mLoading, params);
			startPayList();
			break;
		case R.id.ll_charge_now:
			// startCharge runs only when UIHelper.NotAuthClick returns false for this click.
			if (!UIHelper.NotAuthClick(
					v, ChargeStyleActivity.class, null)) {
				startCharge();
			}
			TCAgent.onEvent(ChargeStyleActivity.this, "CD_0030_button", "02");
			break;
		case R.id.ll_charge_timing:
			// The scheduled-charge screen receives the current pile item under "ScanDoneItem".
			bundleOrder = new Bundle();
			bundleOrder.putSerializable("ScanDoneItem", parkItem);
			UIUtils.startActivity(this, SelectChargeTimeActivity.class, false,
					bundleOrder);
			break;
		case R.id.ll_charge_confirm:
			startCardListTask();
			break;
		case R.id.ll_charge_style_time:// 时间
			// Picks the duration list that matches the pile's price type. The chosen index comes
			// back through positionTime.
			if (itemsBike.pile_fee_type.equals("hour")) {
				showSingleChoiceDialog(EdConstants.BIKE_TIME, 1, positionTime);
			} else if (itemsBike.pile_fee_type.equals("shield")) {
				showSingleChoiceDialog(EdConstants.fee_type_shield, 1,
						positionTime);
			}
			break;
		case R.id.ll_charge_fee_sle:// 端口
			showSingleChoiceDialog(fees, 2, positionFee);
			break;
		}
	}

	/**
	 * 请求数据套餐数据
	 */
	private void startPayList() {
		RequestParams params = new RequestParams();
		if (order != null || parkItem != null) {
			if (parkItem == null) {
				parkItem = createScanDone(order);
			}
			params.put("pile_id", parkItem.third_party_pile_id);
		}

		TaskMgr.doGet(this, PageViewURL.CAR_CHARGE_PAY_LIST, params,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						rl_charge_style.removeView(mLoading);
						try {
							MyPackageListBean mPackageListBean = JSONUtils
									.fromJson(result, MyPackageListBean.class);

							// A wallet entry with the wallet balance and an empty state is
							// appended locally, so the last index is always the wallet.
							// showTopPopuwindow relies on this to switch package pay off. Each
							// response is parsed into a new list, so only one wallet entry is
							// added per list.
							if (mPackageListBean.items != null) {
								packageListItem = mPackageListBean.items;

								// 末尾追加钱包选项
								MyPackageListBean.ItemsBean temp = new MyPackageListBean.ItemsBean();
								temp.name = "钱包";
								temp.car_shield = parkItem.wallet.shield;
								temp.state = "";
								packageListItem.add(temp);
								showTopPopuwindow(packageListItem);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						rl_charge_style.removeView(mLoading);
					}

					@Override
					public void onNetworkError(Context ct, ErrorType errorType) {
						super.onNetworkError(ct, errorType);
						rl_charge_style.removeView(mLoading);
					}

					@Override
					public void onServerError() {
						super.onServerError();
						rl_charge_style.removeView(mLoading);
					}
				});
	}

	@Override
	protected void netErrorListener() {
		// A network error just redraws the page as loaded, since this screen has nothing to
		// reload.
		refreshPage(LoadingPage.LoadResult.SUCCEED);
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
	 * 跳转到电单车充电方式页面
	 */
	private void startCardListTask() {
		// Passes the bike item and the chosen port and duration indexes to the bike charge screen.
		// This screen stays open.
		Intent intent = new Intent(mBaseAct, ChargeBikeStyleActivity.class);
		Bundle extras = new Bundle();
		extras.putSerializable("edconstants.extra.scan.bike",
				itemsBike);
		extras.putInt("edconstants.extra.scan.bike.fee", positionFee);
		extras.putInt("edconstants.extra.scan.bike.time", positionTime);
		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * 开始充电
	 */
	private void startCharge() {
		// Adds the common start keys to the shared bundle and launches OverstoryActivity for a
		// result, which comes back in onActivityResult.
		if (isVisible) {
			overstoryBundle.putString("PWD", mPwd);
			overstoryBundle.putInt("STYLE_CHARGE", STYLE_CHARGE);
			overstoryBundle.putInt("timing_mode", 0);
			overstoryBundle.putInt("SID",
					SID);
			overstoryBundle.putBoolean("EXTRA_IS_CHARGE_NOW", true);

			if(isPackagePay) {
				// The package sent is the one at positionPackage. showChangePayWayDialog and the
				// pay-way popup change positionPackage; otherwise it stays 0, the first package.
				overstoryBundle.putInt("EXTRA_CAR_PACKAGE_ID", packageListItem.get(positionPackage).id);
				overstoryBundle.putString("EXTRA_CAR_PACKAGE_TYPE", packageListItem.get(positionPackage).payment_method);
				overstoryBundle.putBoolean("EXTRA_IS_PACKAGE_PAY", true);
			}

			// "COMPANY" is sent on every start so OverstoryActivity knows the pile kind.
			overstoryBundle.putBoolean("COMPANY", isCompany);
			UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
		}
	}

	private void goCharging() {
		Bundle bundle = new Bundle();
		// Fills the order's station from pileInfo when the order has none, then opens
		// ChargingNewActivity and closes this screen.
		if (order.charging_station == null && pileInfo != null) {
			order.charging_station = pileInfo;
		}
		bundle.putSerializable("edconstants.extra.charge",
				order);
		bundle.putBoolean("isCall", isCall);
		bundle.putBoolean("COMPANY", isCompany);
		UIUtils.startActivity(mBaseAct, ChargingNewActivity.class, true,
				bundle);
		finishItSelf();
	}

	@Override
	protected void netClickRight() {
		showCallDialog();
	}

	/**
	 * Message 333 opens the help screen. showDialog, onDestroy and finishSelf clear its pending
	 * messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 333:// 点击帮助
				startHelpAct();
				break;
			default:
				break;
			}
		}
	};

	private void startHelpAct() {
		// The intent is kept after the first launch, so the help screen opens at most once per
		// instance.
		if (intentSlideHelp == null) {
			intentSlideHelp = new Intent(this, SlideHelpAct.class);
			intentSlideHelp.putExtra("edconstants.extra.what", 7);
			intentSlideHelp.putExtra("X", x);
			intentSlideHelp.putExtra("Y", y);
			startActivity(intentSlideHelp);
		}
	}

	/**
	 * Clears pending handler messages and the overlay, then registers a fresh listener with
	 * DialogUtils for this message. The button callbacks receive a code and choose the next step,
	 * and str is kept for the stop requests.
	 */
	private void showDialog(final String str) {
		postCount = 0;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);// 清除定时器
		}
		fl_box.removeAllViews();
		fl_box.setVisibility(View.GONE);

		chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {
			@Override
			public void leftResultCode(int code) {
				// Left button: 511/513 retry the start through OverstoryActivity with FLAG false.
				// The listed 5xx codes only close the dialog. 534/535/551 clear the password and
				// show the pad again. 200 closes the screen. Any other code hides the pad.
				switch (code) {
				case 511:
				case 513:
					flag = false;
					overstoryBundle.putBoolean("FLAG", flag);
					overstoryBundle.putString("PWD", mPwd);
					overstoryBundle.putInt("STYLE_CHARGE",
							STYLE_CHARGE);
					overstoryBundle.putInt("timing_mode", 0);
					overstoryBundle.putInt("SID",
							SID);
					UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
					break;
				case 509:
				case 515:
				case 523:
				case 537:
				case 553:
				case 555:
					break;
				case 534:
				case 535:
				case 551:
					mPwd = "";
					showPayView();
					break;
				case 200:
					finishSelf();
					break;
				default:
					payPwdView.hidePopView();
					break;
				}
			}

			@Override
			public void rightResultCode(int code) {
				// Right button: 200, 222, 515, 523 and 553 restart with the current order.
				// 534/535/537/551 open password recovery. 509/511/513 open recharge. 520 and 620
				// force a stop. 555 flags an inactive package. 5200 and 333 close the screen.
				switch (code) {
				case 200:
					flag = false;
					overstoryBundle.putBoolean("FLAG", flag);
					overstoryBundle
							.putSerializable(
									"edconstants.extra.charge",
									order);
					overstoryBundle.putBoolean("IsCheckState", true);
					startCharge();
					break;
				case 222:
					flag = false;
					overstoryBundle.putBoolean("FLAG", flag);
					overstoryBundle
							.putSerializable(
									"edconstants.extra.charge",
									order);
					startCharge();
					break;
				case 534:
				case 535:
				case 537:
				case 551:
					mPwd = "";
					// SKIP_CLASS is set to this class before leaving for password recovery or
					// recharge.
					UIHelper.SKIP_CLASS = ChargeStyleActivity.class;
					UIUtils.startActivity(mBaseAct, FindPayPwdAct.class, false, null);
					payPwdView.hidePopView();
					break;
				case 509:// 跳转到充值界面
				case 511:
				case 513:
					UIHelper.SKIP_CLASS  =  ChargeStyleActivity.class;
					Bundle bundle = new Bundle();
					bundle.putBoolean(
							"EXTRA_SELECT_ACCOUNT_RECHARGE",
							true);
					UIUtils.startActivityForResult(mBaseAct, AccountRechargeActivity.class,
							false, bundle);
					break;
				case 5200:
					finish();
					break;
				case 515:
					flag = false;
					overstoryBundle
							.putSerializable(
									"edconstants.extra.charge",
									order);
					overstoryBundle.putBoolean("FLAG", flag);
					startCharge();
					break;
				case 520:
					// 确定结束订单
					stopCharge("start", str);
					break;
				case 523:
					// 取消直接开始
					flag = false;
					overstoryBundle.putBoolean("FLAG", flag);
					overstoryBundle
							.putSerializable(
									"edconstants.extra.charge",
									order);
					overstoryBundle.putBoolean("IsCheckState", true);
					startCharge();
					break;
				case 553:
					// 取消直接开始
					flag = false;
					overstoryBundle.putBoolean("FLAG", flag);
					overstoryBundle.putBoolean("IsCheckState", true);
					overstoryBundle
							.putSerializable(
									"edconstants.extra.charge",
									order);
					startCharge();
					break;
				case 555:
					overstoryBundle.putBoolean(
							"edconstants.extra.not.active.package", true);// 包月未激活
					startCharge();
					break;
				case 620:
					stopCharge("stop", str);
					break;
				case 333:
					finish();
					break;
				}
			}
		};
		DialogUtils.setChargeDialogInfoListener(mBaseAct, str, chargeDialogInfo);
	}

	/**
	 * Covers the screen with the loading view while the forced stop request runs. Every response
	 * callback removes it again.
	 */
	private void stopCharge(String type, final String str) {
		fl_box.removeAllViews();
		if (loading == null) {
			loading = ViewUtils.getLoadingView();
			flLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
		}

		fl_box.addView(loading, flLayout);
		fl_box.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.put("force_type", type);

		try {
			Gson gson = new Gson();
			// rid comes from the dialog JSON's more_info. When that is an empty string the order
			// id is used instead, for example order.id 42 gives "42". If parsing fails or
			// more_info is missing, the exception is caught and no rid is sent.
			DialogContent dialoginfo = gson.fromJson(str, DialogContent.class);
			String rid = dialoginfo.more_info;
			if (rid.equals("") && order != null) {
				rid = order.id + "";
			}
			params.put("rid", rid);
		} catch (Exception e) {
		}

		TaskMgr.doPost(mBaseAct, PageViewURL.STOP_CHARGE_FORCE, params,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						fl_box.removeView(loading);
						fl_box.setVisibility(View.GONE);
						// A reply that contains a "code" is shown as another dialog through
						// showDialog, which can chain further actions. Any other reply closes the
						// screen.
						if (response.has("code")) {
							showDialog(response.toString());
						} else {
							finish();
						}
					}

					@Override
					public void onNetworkError(Context ct, ErrorType errorType) {
						super.onNetworkError(ct, errorType);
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

	/**
	 * Replaces whatever fl_box holds with the password pad and opens it.
	 */
	private void showPayView() {
		fl_box.removeAllViews();
		fl_box.addView(payPwdView);
		fl_box.setVisibility(View.VISIBLE);
		payPwdView.showPopView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		TCAgent.onPageEnd(this, "CD_0030_page");
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		TCAgent.onPageStart(this, "CD_0030_page");
	}

	/**
	 * Title kept by initView, initCompanyData and ininChargeButton. It is restored after
	 * refreshPage replaces the page with an error view.
	 */
	private String parkname;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. Codes 5, 6, 8, 9, 12 and 13 read from data, so
		// those results must come with an intent.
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
			// Result 3 relaunches OverstoryActivity with the stored password, but only while this
			// screen is visible.
			if (isVisible) {
				overstoryBundle.putString("PWD", mPwd);
				overstoryBundle.putBoolean("FLAG", false);
				overstoryBundle.putInt("timing_mode", 0);
				UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false,
						overstoryBundle);
			}
			break;
		case 4:// 充电记录失败
			showDialog(UIUtils.getString(R.string.charge_order_failure));
			break;
		case 5:// 密码输入
			String pwd = data.getStringExtra("PWD");
			// The pad is told whether a non-empty password came back.
			payPwdView.loaded(!StringUtils.isEmpty(pwd));
			break;
		case 6:// 多个提示框提示
			String six = data.getStringExtra("SIX");
			showDialog(six);
			break;
		case 7:// 跳转到输入密码框
			showPayView();
			break;
		case 8:// 跳转到充电界面
			Bundle extras = data.getExtras();
			// Result 8 replaces the current order with the one returned, then opens the charging
			// screen.
			order = (ChargeOrders.ChargeOrder) extras
					.getSerializable("edconstants.extra.charge");
			isCall = extras.getBoolean("isCall");
			goCharging();
			break;
		case 9:// 跳转到充电结束界面
			int recodeId = data.getIntExtra("ID", 0);
			isCall = data.getExtras().getBoolean("isCall", false);
			startEndAct(recodeId);
			break;
		case 10:// 开始充电失败
			showDialog(UIUtils.getString(R.string.charge_start_failure));
			break;
		case 11:// 结束充电失败
			showDialog(UIUtils.getString(R.string.charge_stop_failure));
			break;
		case 12:
			String twelve = data.getStringExtra("TWELVE");
			showDialog(twelve);
			break;
		case 13:
			String thirteen = data.getStringExtra("THIRTEEN");

			try {
				// Shows the "message" field of the returned JSON in a dialog whose buttons do
				// nothing. A parse failure is only printed.
				JSONObject json = new JSONObject(thirteen);
				String message = json.optString("message");
				DialogUtils.showMdDialog(this, null, message, "", null, new DialogUtils.OnClickConfirmListener() {
					@Override
					public void onConfirm() {

					}

					@Override
					public void onCancel() {

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 404:
			showDialog(UIUtils.getString(R.string.charge_loop_over));
			break;
		}
	}

	/**
	 * Cleared after the first jump, so repeated result 9 deliveries open the end screen only once.
	 */
	private boolean isJumpEnd = true;

	private void startEndAct(int recodeId) {
		if (isJumpEnd) {// 只跳转一次
			Bundle bundle = new Bundle();
			bundle.putInt("chargingrecodeid", recodeId);
			bundle.putBoolean("isCall", isCall);
			UIUtils.startActivity(mBaseAct, ChargeEndActivity.class, false,
					bundle);
			mBaseAct.finishItSelf();
			isJumpEnd = false;
		}
	}

	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the password pad if it is open and consumes the key. Otherwise the
		// screen closes and the key still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			if (payPwdView != null && payPwdView.isShow()) {
				payPwdView.hidePopView();
				return true;
			} else {
				finishItSelf();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 触屏监听
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_UP with the pad open, the pad gets the event first. If the pad does not
		// consume it, the case falls through to default with no break.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (payPwdView != null && payPwdView.isShow()) {
				if (payPwdView.dispatchTouchEvent(ev)) {
					return true;
				}
			}
		default:
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The visibility check matches the condition under which ininChargeButton registered
		// treeReceiver.
		if (treeReceiver != null && mLlChargeTiming.getVisibility() == View.VISIBLE) {
			LocalBroadcastManager.getInstance(mBaseAct).unregisterReceiver(
					treeReceiver);
		}

		if (activityFinish != null) {
			LocalBroadcastManager.getInstance(mBaseAct).unregisterReceiver(
					activityFinish);
		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		if (chargeDialogInfo != null) {
			DialogUtils.removeChargeDialogInfoListener(chargeDialogInfo);
		}

		if (finishStop != null) {
			localBroadcastManager.unregisterReceiver(finishStop);
		}
		finishSelf();
	}



	@Override
	public void finishSelf() {
		// Pending handler messages are removed before finishing, so a queued help launch cannot
		// run afterwards.
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
		}
		finish();
		super.finishSelf();
	}

	/**
	 * 单选对话框
	 */
	private void showSingleChoiceDialog(final String[] items, final int i,
			int position) {
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		singleChoiceDialog.setTitle(UIUtils.getString(R.string.select));
		// A one-element array lets the anonymous listener record the tapped row. Cancel leaves
		// positionTime and positionFee unchanged.
		final int[] chosen = {position};
		singleChoiceDialog.setSingleChoiceItems(items, position,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// i picks what is being chosen: 1 for the time option, 2 for the port. The
						// tapped position is kept here and stored only on confirm, which also
						// refreshes the label.
						chosen[0] = which;
					}
				});
		singleChoiceDialog.setPositiveButton(
				UIUtils.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For example, with shield pricing, confirming row 2 sets positionTime to
						// 2 and shows fee_type_shield[2].
						if (i == 1) {
							positionTime = chosen[0];
							if (itemsBike.pile_fee_type.equals("hour")) {
								tv_charge_style_time
										.setText(EdConstants.BIKE_TIME[positionTime]);
							} else if (itemsBike.pile_fee_type
									.equals("shield")) {
								tv_charge_style_time
										.setText(EdConstants.fee_type_shield[positionTime]);
							}
						} else if (i == 2) {
							positionFee = chosen[0];
							tv_charge_fee_style.setText(fees[positionFee]);
						}
					}
				});
		singleChoiceDialog.setNegativeButton(
				UIUtils.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		singleChoiceDialog.show();
	}

	/**
	 * 支付方式单选对话框
	 */
	private void showChangePayWayDialog(final String[] items, int position) {
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		singleChoiceDialog.setTitle(UIUtils.getString(R.string.select));
		// Each tap sets positionPackage directly. Confirm only updates the label and the package
		// flag.
		singleChoiceDialog.setSingleChoiceItems(items, position,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						positionPackage = which;
					}
				});

		singleChoiceDialog.setPositiveButton(
				UIUtils.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_user_shield.setText(items[positionPackage]);
						// The last item counts as the wallet. Any other item marks package pay and
						// shows the package tip.
						if (positionPackage != items.length - 1) {
							tv_taocan_default_tips.setVisibility(View.VISIBLE);
							isPackagePay = true;
						} else {
							tv_taocan_default_tips.setVisibility(View.GONE);
							isPackagePay = false;
						}
					}
				});

		singleChoiceDialog.setNegativeButton(
				UIUtils.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		singleChoiceDialog.show();
	}

	private void showTopPopuwindow(
			final List<MyPackageListBean.ItemsBean> packageListItem) {
		// A full-screen popup with a transparent background, focusable and closable by touching
		// outside.
		popupWindow = new PopupWindow(this);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 要为popupWindow设置一个background才有效
		popupWindow.setFocusable(true);
		// 设置popupWindow可点击，可调节焦点，否则第一点击popupwindow会使popupwindow消失；
		popupWindow.setOutsideTouchable(true);
		// 设置非popupWindow区域可触摸
		View contentView = getLayoutInflater().inflate(
				R.layout.view_car_pay_list, null);
		ListView lv_pay_list = (ListView) contentView
				.findViewById(R.id.lv_pay_list);

		CarPayListAdapter mCarPayListAdapter = new CarPayListAdapter(this,
				packageListItem);
		lv_pay_list.setAdapter(mCarPayListAdapter);
		lv_pay_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				// A package whose state is the unavailable value cannot be chosen. Instead a
				// dialog offers to open MyCheckActivity, and the current selection stays as it
				// was.
				if (packageListItem.get(position).state != null
						&& packageListItem.get(position).state.equals("不可用")) {
					DialogUtils.showMdDialog(ChargeStyleActivity.this, null,
							UIUtils.getString(R.string.package_tips_cant_use_tips),
							UIUtils.getString(R.string.contract_not_pay),
							UIUtils.getString(R.string.contract_go_pay),
							new DialogUtils.OnClickConfirmListener() {
								@Override
								public void onConfirm() {
									UIUtils.startActivity(
											ChargeStyleActivity.this,
											MyCheckActivity.class, false, null);
								}

								@Override
								public void onCancel() {

								}
							});
				} else {
					positionPackage = position;
					tv_user_shield.setText(packageListItem.get(position).name
							+ "余额："
							+ packageListItem.get(position).car_shield + "盾");
					// The last index is the wallet entry appended in startPayList. With two
					// packages the list size is 3, so position 2 switches package pay off.
					if (position != packageListItem.size() - 1) {
						tv_taocan_default_tips.setVisibility(View.VISIBLE);
						isPackagePay = true;
					} else {
						tv_taocan_default_tips.setVisibility(View.GONE);
						isPackagePay = false;
					}
				}
				popupWindow.dismiss();
			}
		});
		// A tap on the surrounding area dismisses the popup. The empty listener on ll_one consumes
		// taps on the panel, so they do not reach rl_parent.
		contentView.findViewById(R.id.rl_parent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		contentView.findViewById(R.id.ll_one).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		popupWindow.setContentView(contentView);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		// Anchored to the window's decor view at the bottom-start corner.
		popupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.START | Gravity.BOTTOM, -1, -1);
	}
}
