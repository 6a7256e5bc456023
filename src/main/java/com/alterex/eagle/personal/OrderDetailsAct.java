/*
 * Shows the details of one charge order, loaded from the server by the id passed in the launching
 * intent. getBundle reads that id and sends the first request, whose result is kept as a JSON
 * string that initView renders after building the wrapping frame, the share popup and the text
 * views. Later reloads (pull to refresh, restart, new intent, successful payment) go through the
 * two-argument startTask, which renders each reply directly. refreshView parses the reply into a
 * ChargeOrder, and setStateInfoOptions sets the state flags that the later section setters and
 * onClick read, so it has to run before them. The options button then leaves a comment, ends
 * charging or opens payment, depending on ORDER_STATE.
 */
package com.alterex.eagle.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.comment.CommentAct;
import com.alterex.eagle.details.ParkDetailsAct;
import com.alterex.eagle.model.ChargeOrders.ChargeOrder;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.DiaplayOptionsPop;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage.LoadResult;
import com.alterex.eagle.view.PopWindowController;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 充电订单详情页面
 */
public class OrderDetailsAct extends BaseOrderAct implements
		InterceptorFrame.OrientationListener, PullToRefreshLayout.OnRefreshListener {
	/** 弹出框分享视图 */
	private View shareView;
	/** 弹出框 */
	private PopWindowController mPopwindow;
	/**
	 * Id of the order being shown, sent as the "id" parameter with every request; it stays 0 when
	 * the intent has no extras.
	 */
	private int chargeId;
	/** 电站ID */
	private int parkBattId;
	/**
	 * Reused for each navigation; each click branch replaces it with a fresh Bundle before filling
	 * it.
	 */
	private Bundle bundle;
	/** 充电详情总页面 */
	private InterceptorFrame frame;
	/** 直接充电创建充电订单时间 */
	private TextView tv_charge_creat;
	/** 停车电站名称 */
	private TextView tv_park_name;
	/** 停车电桩ID */
	private TextView tv_pile_info;
	/** 停车电站位置 */
	private TextView tv_park_locate;
	/** 直接充电电桩费 */
	private TextView tv_pile_fee;

	/** 充电风格 */
	private TextView charge_style;
	/** 本次消耗电量 */
	private TextView charge_used;
	/** 充电时长 */
	private TextView charge_time;
	/** 充电开始时间 */
	private TextView charge_start;
	/** 充电结束时间 */
	private TextView charge_end;
	/** 充电失败原因TextView */
	private TextView charge_failed_tt;
	/** 充电失败原因 */
	private TextView charge_failed;
	/** 充电费用 */
	private TextView charge_pay;
	/**
	 * Shows order.shipping_shield, written only when the order is not in the charging state.
	 */
	private TextView charge_sale;
	/** 充电付款方式 */
	private TextView charge_paystyle;
	/** 实际付款 */
	private TextView charge_payexact;
	/** 取票码 */
	private TextView charge_pincode;
	/**
	 * Label for charge_pincode; the two are always shown or hidden together in setChargeInfo.
	 */
	private TextView charge_pincode_tt;
	/** 参与活动标题 */
	private TextView tv_acts_title;
	/** 参与活动 */
	private TextView tv_details_charge_acts;
	/** 订单编号 */
	private TextView tv_details_order_num;
	/** 订单来源 */
	private TextView tv_details_order_from;
	/** 交易编号 */
	private TextView tv_details_exchange_num;
	/** 操作选项 */
	private TextView tv_order_options1;
	/** 操作状态：0评论，1待支付，2充电中 **/
	private int ORDER_STATE;
	/** 表示充电失败 */
	private boolean charge_Failed;

	/** 充电详情页数据 */
	private ChargeOrder mCurrOrder;
	/**
	 * JSON of the first fetch, rendered once in initView; the two-argument startTask renders its
	 * replies directly and does not update this field.
	 */
	private String detailOrder;
	/** 分享是否需要显示取票码 */
	private boolean pincode_need_show = true;
	/**
	 * True only in the "awaiting payment and not ending" branch of setStateInfoOptions; it makes
	 * setBattInfo show the real charge standard instead of the fixed fee text.
	 */
	private boolean charge_nopay;
	/**
	 * Set by onNewIntent; once true, back() and the title's left button open OrderAct instead of
	 * simply finishing.
	 */
	private boolean refresh_list = false;
	/**
	 * Set by paySuccess; from then on every successful reload sets result code 10011 for the
	 * caller.
	 */
	private boolean pay_success = false;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Time string taken at the start of each reload request, shown later by onRefreshTime.
	 */
	private String fomartTime;
	@Override
	protected LoadResult load() {
		// The loading page always reports success here; the real content comes from the requests
		// in startTask.
		return LoadResult.SUCCEED;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity is reused, so the list must be reloaded on back; chargeId keeps the value
		// from the first intent and is not read again here.
		refresh_list = true;
		onRefresh(pullToRefreshLayout);
	}
	@Override
	public int getLayout() {
		return R.layout.activity_order_details;
	}

	@Override
	public void getBundle() {
		// Without extras, chargeId stays 0 and the request below is still sent.
		if(getIntent().getExtras() != null) {
			chargeId = getIntent().getExtras()
					.getInt("edconstants.extra.message.what");
		}		
		// First request; a successful reply fills detailOrder and calls show().
		startTask(PageViewURL.CHARGE_SINGLE);		
	}

	@Override
	public View initView(View mLoadedView) {
		super.initView(mLoadedView);
		assignEvent(R.drawable.back_icon,0, getString(R.string.charge_order_details));
		pullToRefreshLayout = (PullToRefreshLayout)mLoadedView.findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		// Wraps the loaded view so that this frame, not the loaded view, becomes the page content;
		// it reports scroll direction to onScrollOrientation.
		frame = new InterceptorFrame(UIUtils.getContext());
		frame.addInterceptorView(mLoadedView.findViewById(R.id.ll_detail_root), 12);
		frame.addView(mLoadedView);
		frame.setOrientationListener(this);
		// The share layout is inflated only once; refreshShareView reattaches that same view.
		shareView = UIUtils.inflate(R.layout.weixin_share_view);
		refreshShareView();
		// findView has to run before refreshView, because every section setter writes into the
		// views it finds.
		findView();

		LinearLayout ll_order_share1 = (LinearLayout) findViewById(R.id.ll_order_share1);
		// 列操作
		LinearLayout ll_order_options1 = (LinearLayout) findViewById(R.id.ll_order_options1);
		tv_order_options1 = (TextView) findViewById(R.id.tv_order_options1);
		ll_order_share1.setOnClickListener(this);
		ll_order_options1.setOnClickListener(this);

		// 充电详情显示
		refreshView(detailOrder);
		// The frame, which also holds the share overlay, is returned as the page content.
		return frame;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// A null refresh layout means there is no pull indicator to close when this reload ends.
		startTask(PageViewURL.CHARGE_SINGLE, null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// frame is null until initView runs, and refreshShareView adds the share view to it.
		if(frame != null){
			refreshShareView();
		}
	}
	
	private void refreshShareView() {
		// A view can have only one parent, so it is detached before being added to the frame again
		// below.
		ViewUtils.removeSelfFromParent(shareView);
		// Each call replaces the popup controller, so mPopwindow always refers to the one built
		// around the currently attached share view.
		mPopwindow = new PopWindowController(this).init(new DiaplayOptionsPop(
				shareView, PopWindowController.ANIMATION_BOTTOM, true));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		frame.addView(shareView, params);
	}

	@Override
	public void startTask(PageViewURL pvu) {
		RequestParams params = new RequestParams();
		params.put("id", chargeId);
		TaskMgr.doGet(mBaseAct, pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject jo) {
				// A reply that has a "code" key is not treated as order data; the page is left as
				// it is.
				if (jo != null && !jo.has("code")) {
					detailOrder = jo.toString();
					show();
				}
			}
			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				// Switches the loading page to its error state and sets the title again.
				refreshPage(LoadResult.ERROR);
				mContentView.initTitleText(getString(R.string.charge_order_details));
			}
			@Override
			public void onServerError() {
				super.onServerError();
				refreshPage(LoadResult.SERVER_ERO);
				mContentView.initTitleText(getString(R.string.charge_order_details));
			}
		});
	}

	@Override
	protected void back() {
		if(refresh_list) {
			bundle = new Bundle();
			bundle.putString("flags", "orderdetail");
			UIUtils.startActivity(mBaseAct, OrderAct.class, true, bundle);
		} else {
			finish();
		}
	}
	@Override
	public void netErrorListener() {
		startTask(PageViewURL.CHARGE_SINGLE);
	}
	public void startTask(PageViewURL pvu,final PullToRefreshLayout pullToRefreshLayout){
		// Stamped before sending, so the shown refresh time is the time of the request, not of the
		// reply.
		fomartTime = UIUtils.getCurrTimeStr();
		RequestParams params = new RequestParams();
		params.put("id", chargeId);
		TaskMgr.doGet(mBaseAct, pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject jo) {
				// Renders only real order data; the refresh indicator is closed with 0 on this
				// success path and with 1 on every failure path below.
				if (jo != null && !jo.has("code")) {
					refreshView(jo.toString());
				}
				if(pullToRefreshLayout!=null){
					pullToRefreshLayout.refreshFinish(0);
				}
				// After a payment, each successful reload reports 10011 as the activity result.
				if(pay_success){
					setResult(10011);
				}
			}
			@Override
			public void onNetworkError(Context context, ErrorType error) {
				// Closes the pull indicator before the base handler handles the network error.
				if(pullToRefreshLayout!=null){
					pullToRefreshLayout.refreshFinish(1);
				}
				super.onNetworkError(context, error);
			}
			
			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				if(pullToRefreshLayout!=null){
					pullToRefreshLayout.refreshFinish(1);
				}
			}
			@Override
			public void onServerError() {
				super.onServerError();
				if(pullToRefreshLayout!=null){
					pullToRefreshLayout.refreshFinish(1);
				}
			}
		});
	}
	/**
	 * 包含充电信息，电站信息，付款信息，交易编号，订单编号
	 * 
	 * @param chargeDetail
	 */
	protected void refreshView(String chargeDetail) {
		// If parsing yields null, nothing on screen changes.
		ChargeOrder co = JSONUtils.fromJson(chargeDetail, ChargeOrder.class);
		if (co != null) {
			// 充电时长
			initChargeTime(co);
			setOrder(co);
			// Assigned before setStateInfoOptions because its setActs calls read mCurrOrder.
			mCurrOrder = co;
			parkBattId = co.charging_station.id;
			// 充电监控创建时间
			setTimeAndState(co);
			// 充电监控状态栏
			setStateInfoOptions(co);
			// 直接充电基本信息
			setBattInfo(co);
			// 直接充电充电信息
			setChargeInfo(co);
			// 直接充电付款信息
			setPayInfo(co);
			// 直接充电其它信息
			setElseInfo(co);
		}
	}
	/**
	 * 初始化充电时长
	 * @param chargeOrder
	 */
	private void initChargeTime(ChargeOrder chargeOrder) {
		Message message = Message.obtain();
		message.what = CHARGE_SIXTY_SECOND;
		message.obj = chargeOrder.current_time - chargeOrder.started_at;
		handler.sendMessage(message);
	}
	
	private void findView() {
		tv_charge_creat = (TextView) findViewById(R.id.tv_charge_creat);
		tv_park_name = (TextView) findViewById(R.id.tv_park_name);
		tv_pile_info = (TextView) findViewById(R.id.tv_pile_info);
		tv_park_locate = (TextView) findViewById(R.id.tv_park_locate);
		tv_pile_fee = (TextView) findViewById(R.id.tv_pile_fee);

		charge_style = (TextView) findViewById(R.id.tv_details_charge_style);
		charge_used = (TextView) findViewById(R.id.tv_details_charge_used);
		charge_time = (TextView) findViewById(R.id.tv_details_charge_time);
		charge_start = (TextView) findViewById(R.id.tv_details_charge_start);
		charge_end = (TextView) findViewById(R.id.tv_details_charge_end);

		charge_pincode = (TextView) findViewById(R.id.tv_details_charge_pincode);
		charge_pincode_tt = (TextView) findViewById(R.id.tv_details_charge_pincode_tt);
		charge_failed_tt = (TextView) findViewById(R.id.tv_details_charge_failed_tt);
		charge_failed = (TextView) findViewById(R.id.tv_details_charge_failed);

		charge_pay = (TextView) findViewById(R.id.tv_details_charge_pay);
		charge_sale = (TextView) findViewById(R.id.tv_details_charge_sale);
		charge_payexact = (TextView) findViewById(R.id.tv_details_charge_payexact);
		charge_paystyle = (TextView) findViewById(R.id.tv_details_charge_paystyle);

		tv_acts_title = (TextView) findViewById(R.id.tv_acts_titles);
		tv_details_charge_acts = (TextView) findViewById(R.id.tv_details_charge_acts);

		tv_details_order_num = (TextView) findViewById(R.id.tv_details_order_num);
		tv_details_order_from = (TextView) findViewById(R.id.tv_details_order_from);
		tv_details_exchange_num = (TextView) findViewById(R.id.tv_details_exchange_num);

	}

	/**
	 * 订单、交易、来源信息
	 * 
	 * @param orde
	 */
	private void setElseInfo(ChargeOrder orde) {
		tv_details_order_num.setText(orde.order.number);
		tv_details_order_from.setText(orde.record_source);
		tv_details_exchange_num.setText(orde.order.trade_number);

	}

	/**
	 * 付款对应信息
	 * 
	 * @param orde
	 */
	private void setPayInfo(ChargeOrder orde) {
		// Request, ready and failure states all set charge_Failed, so the pay section is not
		// written and keeps its earlier text.
		if (!charge_Failed) {
			charge_pay.setText(String.format(getString(R.string.charge_shield),
					orde.shield));
			charge_paystyle.setText(orde.order.payment_type);
			
			// While charging (state 2), the actual payment and discount lines are not written.
			if (ORDER_STATE != 2) {
				charge_payexact.setText(String.format(getString(R.string.charge_shield),orde.order.shield));
				charge_sale.setText(String.format(getString(R.string.charge_shield),orde.order.shipping_shield));
			}
		}
	}
	/**
	 * 订单无参与的活动时，设置View消失
	 * @param order
	 */
	private void setActs(ChargeOrder order) {		
		// Without an activity, both the title and the value are hidden, not left empty.
		if (order.order.activity == null) {
			tv_acts_title.setVisibility(View.GONE);
			tv_details_charge_acts.setVisibility(View.GONE);
		} else {
			tv_acts_title.setVisibility(View.VISIBLE);
			tv_details_charge_acts.setVisibility(View.VISIBLE);
			tv_details_charge_acts.setText(order.order.activity.title);
		}
	}
	/**
	 * 充电信息
	 * 
	 * @param orde
	 */
	private void setChargeInfo(ChargeOrder orde) {
		charge_style.setText(getChargeStyle(orde.charge_type));
		// Usage, duration, times and pickup code are written only when the order is not flagged as
		// failed.
		if (!charge_Failed) {
			charge_used.setText(orde.electricity + getString(R.string.du));
			charge_time.setText(orde.charging_long);
			charge_start.setText(UIUtils.getTime(orde.started_at,"yyyy-MM-dd HH:mm:ss"));
			charge_end.setText(UIUtils.getTime(orde.ended_at,"yyyy-MM-dd HH:mm:ss"));
			// The pickup code appears only if check_id is non-empty and the state allows it;
			// completed and awaiting-payment orders clear pincode_need_show, so they hide it.
			if (!StringUtils.isEmpty(orde.check_id) && pincode_need_show) {
				charge_pincode.setText(orde.check_id);
				charge_pincode.setVisibility(View.VISIBLE);
				charge_pincode_tt.setVisibility(View.VISIBLE);
			} else {
				charge_pincode.setVisibility(View.GONE);
				charge_pincode_tt.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 根据充电类型（0、1、2）返回充电方式文字
	 * @param charge_type
	 * @return
	 */
	private String getChargeStyle(int charge_type) {
		String style = "";
		// Maps 0, 1 and 2 to their string resources; any other value, such as 5, gets the default
		// text.
		switch (charge_type) {
		case 0:
			style = getString(R.string.charge_by_direct);
			break;
		case 1:
			style = getString(R.string.charge_by_time);
			break;
		case 2:
			style = getString(R.string.charge_by_shield);
			break;
		default:
			style = getString(R.string.charge_details_default);
			break;
		}
		return style;
	}
	/**
	 * 核对电站电桩信息
	 * 
	 * @param orde
	 */
	private void setBattInfo(ChargeOrder orde) {
		tv_park_name.setText(orde.charging_station.name);
		tv_pile_info.setText(orde.charging_pile.third_party_pile_id + " / " +
				orde.charging_pile.dc_ac);			 
		tv_park_locate.setText(orde.charging_station.address.street);
	
		// Awaiting payment or completed orders show the formatted charge_standard; the other
		// states show the fixed fee text.
		if (charge_nopay || !pincode_need_show) {
			tv_pile_fee.setText(String.format(getString(R.string.charge_price),
					orde.charge_standard));
		} else {
			tv_pile_fee.setText(R.string.charge_details_fee);
		}
	}

	/**
	 * 设置充电创建时间
	 * @param orde
	 */
	private void setTimeAndState(ChargeOrder orde) {
		tv_charge_creat.setText(String.format(getString(R.string.charge_order_creat),
				UIUtils.getTime(orde.created_at,"yyyy-MM-dd HH:mm:ss")));
	}

	/**
	 * 根据状态改变图标、操作图标、分享是否显示取票码
	 * @param order 
	 */
	public void setStateInfoOptions(ChargeOrder order) {
		// Resets the flags on every call so that states from an earlier reload do not carry over.
		pincode_need_show = true;
		charge_Failed = false;
		charge_nopay = false;

		// States are compared with localized string resources, so the server value has to match
		// that text exactly.
		if (getString(R.string.charge_order_charging).equals(order.order_state)) {
			tv_charge_creat.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.state_charging, 0);
			tv_order_options1.setText(R.string.charge_end_order);
			tv_order_options1.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.stop_icon, 0, 0, 0);
			ORDER_STATE = 2;

		} else if (getString(R.string.charge_order_failure).equals(order.order_state)) {
			// Only this branch shows the failure reason, taken from end_note.
			charge_Failed = true;
			charge_failed_tt.setVisibility(View.VISIBLE);
			charge_failed.setVisibility(View.VISIBLE);
			charge_failed.setText(order.end_note);
			tv_charge_creat.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.open_failure, 0);
			ORDER_STATE = 0;

		} else if (getString(R.string.charge_order_request).equals(order.order_state)) {
			// Request and ready states are also flagged as failed, which skips the charge and pay
			// sections for orders that have not started yet.
			ORDER_STATE = 0;
			charge_Failed = true;
			tv_charge_creat
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.state_request, 0);

		} else if (getString(R.string.charge_order_ready).equals(order.order_state)) {
			ORDER_STATE = 0;
			charge_Failed = true;
			tv_charge_creat.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.state_ready, 0);

		} else if (getString(R.string.charge_order_pay_wait).equals(
				order.pay_state)
				&& !getString(R.string.charge_order_ending).equals(order.order_state)) {
			charge_nopay = true;
			pincode_need_show = false;
			tv_charge_creat.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.state_of_pay, 0);
			// mCurrOrder already holds this order, because refreshView assigns it before calling
			// this method.
			setActs(mCurrOrder);
			tv_order_options1.setText(R.string.pay_order);
			tv_order_options1.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.go_pay_icon, 0, 0, 0);
			ORDER_STATE = 1;
		} else {
			if (getString(R.string.charge_order_ending).equals(order.order_state) &&
				getString(R.string.charge_order_ending).equals(order.order_state)) {
				tv_charge_creat.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.state_ending, 0);
				ORDER_STATE = 0;
			} else {
				pincode_need_show = false;
				tv_charge_creat.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.state_complete, 0);
				ORDER_STATE = 0;
				setActs(mCurrOrder);
			}
		}
		// Every state 0 branch shares the comment label; the charging and awaiting-payment
		// branches keep the labels they set.
		if (ORDER_STATE == 0) {
			tv_order_options1.setText(R.string.comment);
			tv_order_options1.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.comment_icon_white, 0, 0, 0);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Opens the station details for the station remembered by refreshView.
		case R.id.rl_parkbatt_details:
			bundle = new Bundle();
			bundle.putInt("edconstants.extra.message.what", parkBattId);
			bundle.putString("flags", "orderdetail");
			UIUtils.startActivity(mBaseAct, ParkDetailsAct.class, false, bundle);
			break;

		case R.id.ll_order_share1:
			// Toggles the share popup; the shared link is built from the current order's station
			// id.
			if (mPopwindow.isShowing())
				mPopwindow.hidePop();
			else
				mPopwindow.showPop(getShareUrl(mCurrOrder.charging_station.id));
			break;

		case R.id.ll_order_options1:
			bundle = new Bundle();
			// State 0 opens comments for the station, 2 asks to end charging, and 1 opens payment.
			if (ORDER_STATE == 0) {
				bundle.putInt("edconstants.extra.message.what", mCurrOrder.charging_station.id);
				UIUtils.startActivity(mBaseAct, CommentAct.class, false, bundle);
			} else if (ORDER_STATE == 2) {
				// Fills the params inherited from the base class with the record and pile ids
				// before the end-charging dialog is shown.
				params = new RequestParams();
				params.put("rid", mCurrOrder.id);
				params.put("pid",mCurrOrder.charging_pile.id);
				setEXTRA_WHAT(0);
				showEndDialog(0, "");
			} else if (ORDER_STATE == 1) {
				showPayDialog();
			}
			
			break;
		// Same choice as back(): if a new intent arrived, return to the order list; otherwise
		// finish.
		case R.id.gl_left:
			if(refresh_list) {
				bundle = new Bundle();
				bundle.putString("flags", "orderdetail");
				UIUtils.startActivity(mBaseAct, OrderAct.class, true, bundle);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	protected String getShareUrl(int id) {
		// The station id is placed in a fixed path.
		return "http://admin.example/apps/" + id + "/show_details";
	}

	@Override
	public void onScrollOrientation(int orientation) {
		// Any other reported orientation is ignored.
		if (8 == orientation) {
			finish();
		}
	}

	@Override
	public Class<? extends BaseOrderAct> getDestActClazz() {
		// Tells the base order activity that this class is its destination.
		return OrderDetailsAct.class;
	}
	
	@Override
	protected void paySuccess() {
		// Setting the flag first makes the reload below report result 10011 when it succeeds.
		pay_success = true;
		startTask(PageViewURL.CHARGE_SINGLE, null);
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		startTask(PageViewURL.CHARGE_SINGLE, pullToRefreshLayout);
	}

	/**
	 * Only pull-down refresh is supported; loading more does nothing.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}

	@Override
	public void onRefreshTime(PullToRefreshLayout pullToRefreshLayout) {
		// Shows the time recorded when the last reload request started.
		pullToRefreshLayout.setRefreshTime(fomartTime);
	}
	
	// 弹出框显示时由弹出框处理触摸事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the share popup is visible, it gets every touch event and the page underneath gets
		// none.
		if (mPopwindow != null && mPopwindow.isShowing()) {
			return mPopwindow.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup and consumes the key; otherwise this path calls finish()
		// directly, not back(), and then still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mPopwindow != null && mPopwindow.isShowing()){
				mPopwindow.hidePop();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
