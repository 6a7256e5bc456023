/*
 * Shows the recharge packages fetched from the server in a grid, lets the user pick one package
 * and a pay channel, then posts an order and hands the returned charge JSON to a payment activity.
 * The flow is initView → startGetListTask → initData, which fills the grid through PayGridAdapter.
 * Each cell's checkbox listener keeps a single selection in mPreButtonView and mCurrInfo and
 * rewrites the summary texts and button label. The commit click runs startTask, which launches the
 * payment screen with startActivityForResult. onActivityResult then reads the outcome and removes
 * the loading overlay that startTask may have added.
 */
package com.alterex.eagle.personal.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DBaseAdapter;
import com.alterex.eagle.model.RechargeShield;
import com.alterex.eagle.personal.AccountSaleAct;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 *
 */
public class AccountChargeAct extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code that links the payment activity launched in startTask to the result handled in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;    //Ping++ SDK
	/**
	 * Pay channel values sent as the "channel" parameter; mPayStyle only ever holds one of these
	 * two references, which is why refreshPay can compare with ==.
	 */
	private static final String PAY_WEIXIN = "wx";
	private static final String PAY_ALIPAY = "alipay";

	private View net_error;
	private View server_error;
	private ScrollView sol_sucess;
	private View view_btn;
	private Button btn_account_recharge_commit;
	private TextView tv_recharge_sheild;
	private TextView tv_recharge_cost;
	private FontsTextView tv_recharge_slogan;
	/**
	 * Checkbox of the currently selected grid cell, or null when nothing is selected;
	 * setTextMuiltStyle picks the commit button label from it.
	 */
	private CompoundButton mPreButtonView;

	private CheckBox cb_pay_weixin;//选择支付
	private CheckBox cb_pay_alipay;
	private LinearLayout ll_account_sale;
	private String mPayStyle = PAY_ALIPAY;//默认支付宝
	private int mGridHeight;
	/**
	 * Package sent as "pid" when the order is posted; set and cleared together with
	 * mPreButtonView.
	 */
	private RechargeShield.ShieldItem mCurrInfo;
	private RelativeLayout rl_recharge;

	private boolean isToSlide; //返回时是否跳转到侧滑菜单
	/**
	 * Never null after getBundle, so onActivityResult can put the order number into it and pass it
	 * on to the success screen.
	 */
	private Bundle extras;
	private GridView gv_account_recharge;
	private PayGridAdapter chargeAdapter;
	private boolean canRecharge;
	/**
	 * Order number from the last successful order post, forwarded to the success screen.
	 */
	private String orderNo;
	/**
	 * Checkbox of the first grid cell, captured by the adapter's getView for position 0.
	 */
	private CheckBox mFirstRadio;
	/**
	 * Overlay added over rl_recharge while a weixin payment is in progress; removed in onStop and
	 * onActivityResult.
	 */
	private View loadingView;

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_account_recharge;
	}

	@Override
	public void getBundle() {
		// A missing extras bundle is replaced by an empty one so later puts have somewhere to go.
		extras = getIntent().getExtras();
		if (extras != null) {
			isToSlide = extras.getBoolean("edconstants.extra.what", false);
		} else {
			extras = new Bundle();
		}
		super.getBundle();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (loadingView != null) {
			rl_recharge.removeView(loadingView);
			mLoading = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The click listener is set again whenever any activity result arrives, before the request
		// code is checked.
		btn_account_recharge_commit.setOnClickListener(this);
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (loadingView != null) {
				rl_recharge.removeView(loadingView);
				mLoading = null;
			}
			// Only RESULT_OK carries a pay_result; "success" broadcasts the recharge, sets this
			// activity's result, opens the success screen with the order number and finishes,
			// "fail" shows a failure toast, and any other value is treated as a cancel.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				CDLog.e("result==>>" + result);
				if ("success".equalsIgnoreCase(result)) {
					UIHelper.sendRechargeBroad(this);
					setResult(Activity.RESULT_OK);
					extras.putString("edconstants.extra.recharge.no", orderNo);
					UIUtils.startActivity(mBaseAct, RechargeSuccessAct.class, false, extras);
					finishItSelf();
				} else if ("fail".equalsIgnoreCase(result)) {
					UIUtils.showToastSafe(R.string.recharge_failed);
				} else {
					UIUtils.showToastSafe(R.string.recharge_cancel);
				}
				CDLog.e("errorMsg==>>" + errorMsg);
				CDLog.e("extraMsg==>>" + extraMsg);
			}
		}
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_icon, R.string.recharge_record, getString(R.string.account_recharge));
		ll_account_sale = (LinearLayout) mLoadedView.findViewById(R.id.ll_account_sales);
		ll_account_sale.setOnClickListener(this);
		view_btn = mLoadedView.findViewById(R.id.view_btn);
		net_error = mLoadedView.findViewById(R.id.net_error);
		server_error = mLoadedView.findViewById(R.id.server_error);
		sol_sucess = (ScrollView) mLoadedView.findViewById(R.id.sol_sucess);
		btn_account_recharge_commit = (Button) mLoadedView.findViewById(R.id.btn_account_recharge_commit);
		tv_recharge_slogan = (FontsTextView) mLoadedView.findViewById(R.id.tv_recharge_slogan);
		// Both error panels start hidden; the flag check below may show the server panel again.
		net_error.setVisibility(View.GONE);
		server_error.setVisibility(View.GONE);
		startGetListTask(PageViewURL.RECHARGE_SHIELD_LIST);
		TextView page_bt = (TextView) mLoadedView.findViewById(R.id.page_bt);
		page_bt.setOnClickListener(this);
		cb_pay_weixin = (CheckBox) mLoadedView.findViewById(R.id.cb_pay_weixin);
		cb_pay_alipay = (CheckBox) mLoadedView.findViewById(R.id.cb_pay_alipay);
		tv_recharge_cost = (TextView) mLoadedView.findViewById(R.id.tv_recharge_cost);
		tv_recharge_sheild = (TextView) mLoadedView.findViewById(R.id.tv_recharge_sheild);
		LinearLayout ll_weixin = (LinearLayout) mLoadedView.findViewById(R.id.ll_weixin);
		LinearLayout ll_alipay = (LinearLayout) mLoadedView.findViewById(R.id.ll_alipay);
		rl_recharge = (RelativeLayout) mLoadedView.findViewById(R.id.rl_recharge);
		gv_account_recharge = (GridView) mLoadedView.findViewById(R.id.gv_account_recharge);
		gv_account_recharge.setOnItemClickListener(this);
		if (mFirstRadio != null) {
			mFirstRadio.setChecked(true);
		}
		ll_weixin.setOnClickListener(this);
		ll_alipay.setOnClickListener(this);
		btn_account_recharge_commit.setOnClickListener(this);
		// When this shared flag is set, the server error panel replaces the content and the commit
		// controls.
		if (EightAsyncHttpResponseHandler.mIsService) {
			server_error.setVisibility(View.VISIBLE);
			net_error.setVisibility(View.GONE);
			sol_sucess.setVisibility(View.GONE);
			btn_account_recharge_commit.setVisibility(View.GONE);
			view_btn.setVisibility(View.GONE);
		}
		return mLoadedView;
	}

	/**
	 * On success the response is parsed into RechargeShield, its items fill the grid and the
	 * content is shown; a network error shows the net error panel instead. page_bt reruns this
	 * request as a retry.
	 */
	private void startGetListTask(PageViewURL pageViewURL) {
		TaskMgr.doGet(this, pageViewURL, null, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				RechargeShield mRechargeShield = JSONUtils.fromJson(json, RechargeShield.class);
				initData(mRechargeShield.items);
				netOk();
			}

			@Override
			public void onNetworkError(Context context, ErrorType errorType) {
				super.onCompleted();
				netError();
			}

			@Override
			public void onServerError() {
				super.onServerError();
			}
		});
	}

	private void serverError() {

	}


	private void netOk() {
		net_error.setVisibility(View.GONE);
		sol_sucess.setVisibility(View.VISIBLE);
		btn_account_recharge_commit.setVisibility(View.VISIBLE);
		view_btn.setVisibility(View.VISIBLE);
		server_error.setVisibility(View.GONE);
	}

	private void netError() {
		server_error.setVisibility(View.GONE);
		net_error.setVisibility(View.VISIBLE);
		sol_sucess.setVisibility(View.GONE);
		btn_account_recharge_commit.setVisibility(View.GONE);
		view_btn.setVisibility(View.GONE);
	}

	private void initData(List<RechargeShield.ShieldItem> items) {
		// The adapter is built only once; later calls just notify it, so it keeps the list it was
		// first given and the items argument goes unused.
		if (chargeAdapter == null) {
			chargeAdapter = new PayGridAdapter(gv_account_recharge, items);
			gv_account_recharge.setAdapter(chargeAdapter);
			// Grids with one to three packages get extra padding; an empty list or four or more
			// keeps the layout's padding.
			if (items.size() > 0 && items.size() < 4) {
				gv_account_recharge.setPadding(30, 25, 30, 25);
			}
			UIUtils.setGridViewHeightBasedOnChildren(gv_account_recharge);
		} else {
			chargeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds one checkbox cell per package. The listeners on the cells together keep at most one
	 * of them selected.
	 */
	private class PayGridAdapter extends DBaseAdapter<RechargeShield.ShieldItem> {

		public PayGridAdapter(GridView mGridView, List<RechargeShield.ShieldItem> mDatas) {
			super(mGridView, mDatas);
			CDLog.e("mGridHeight==>>" + mGridHeight);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CDLog.e("mGridHeight==>>>>>" + mGridHeight);

			final RechargeShield.ShieldItem payInfo = getmDatas().get(position);
			// A new cell is inflated on every call and convertView is ignored.
			View view = UIUtils.inflate(R.layout.item_pay_recharge);

			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, UIUtils.dip2px(80)));


			final CheckBox cbx_recharge_shield = (CheckBox) view.findViewById(R.id.cbx_recharge_item);
			final ImageView iv_recharge_sale_view = (ImageView) view.findViewById(R.id.iv_recharge_sale_view);
			final ImageView iv_recharge_checked_view = (ImageView) view.findViewById(R.id.iv_recharge_checked_view);
			if (position == 0) {
				mFirstRadio = cbx_recharge_shield;
			}
			// The cell text is the formatted list price, a line break, then "¥ " and the price;
			// setTextStyle needs that "¥" to be present.
			setTextStyle(cbx_recharge_shield, cbx_recharge_shield.isChecked(), String.format(getString(R.string.charge_shield), payInfo.list_price) + "\n" + "¥ " + payInfo.price);
			iv_recharge_checked_view.setVisibility(View.GONE);
			iv_recharge_sale_view.setVisibility(View.GONE);
			cbx_recharge_shield.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						canRecharge = isChecked;
						// Selecting a new cell unchecks the previous one first, which runs that
						// cell's listener in its unchecked branch: it clears mPreButtonView and
						// mCurrInfo and resets the texts. Only after that are this cell and its
						// package stored and the texts filled in.
						if (mPreButtonView != buttonView) {
							if (mPreButtonView != null) {
								mPreButtonView.setChecked(false);
							}
							mPreButtonView = buttonView;
							mCurrInfo = payInfo;
							String mContent = String.format(getString(R.string.charge_shield), payInfo.list_price);
							// The last character of the package text and the first character of
							// the cost text get the highlight style. Because mPreButtonView is
							// already set here, the second call leaves the cost string as the
							// commit button label.
							setTextMuiltStyle(tv_recharge_sheild, mContent.length() - 1, mContent.length(), mContent);
							setTextMuiltStyle(tv_recharge_cost, 0, 1, getString(R.string.money_recharge) + payInfo.price);
							if (payInfo.slogon != null) {
								tv_recharge_slogan.setVisibility(View.VISIBLE);
								tv_recharge_slogan.setText(payInfo.slogon);
							}
						}
					} else {
						// Only the selected cell resets the summary, so a cell unchecked while a
						// different cell is selected changes nothing here.
						if (mPreButtonView == buttonView) {
							mPreButtonView.setChecked(false);
							mPreButtonView = null;
							mCurrInfo = null;
							String mContent = getString(R.string.default_recharge);
							setTextMuiltStyle(tv_recharge_sheild, mContent.length() - 1, mContent.length(), mContent);
							setTextMuiltStyle(tv_recharge_cost, 0, 1, getString(R.string.money_recharge) + getString(R.string.default_num));
							tv_recharge_slogan.setVisibility(View.GONE);
						}
					}
					// This runs for both branches: it restyles the price part and toggles the
					// checked and sale marks. The slogan is shown only when the cell is checked
					// and its slogan is not empty.
					setTextColor(buttonView, isChecked);
					iv_recharge_checked_view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					iv_recharge_sale_view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					tv_recharge_slogan.setVisibility((!isChecked || StringUtils.isEmptyString(payInfo.slogon)) ? View.GONE : View.VISIBLE);
				}

			});

			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_account_sales:
				UIUtils.startActivity(this, AccountSaleAct.class, false, null);
				break;
			case R.id.ll_alipay:
				mPayStyle = PAY_ALIPAY;
				refreshPay();
				break;
			case R.id.ll_weixin:
				mPayStyle = PAY_WEIXIN;
				refreshPay();
				break;

			case R.id.btn_account_recharge_commit:
				if (canRecharge && mCurrInfo != null) {
					// A weixin payment needs the com.tencent.mm package to be available; otherwise
					// the user gets a toast and no order is posted.
					if (!UIUtils.isAvailable(this, "com.tencent.mm") && cb_pay_weixin.isChecked()) {
						UIUtils.showToastSafe(R.string.weixin_uninstall);
						return;
					}
					// The button stays unclickable until the order request answers, which blocks a
					// second order while one is pending.
					btn_account_recharge_commit.setClickable(false);
					startTask(PageViewURL.PAY_CHARGE);

				} else {
					UIUtils.showToastSafe("选择套餐");
				}
				break;
			// The left title button opens the slide menu when the activity was started with the
			// slide flag, and finishes the activity otherwise.
			case R.id.gl_left:
				if (isToSlide) {
					UIUtils.startActivity(this, SlideMenuAct.class, false, null);
				} else {
					finish();
				}
				break;
			case R.id.gl_right:
				UIUtils.startActivity(this, RechargeCardAct.class, false, null);
				break;
			case R.id.page_bt:
				startGetListTask(PageViewURL.RECHARGE_SHIELD_LIST);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// With the slide flag set, Back opens the slide menu and the key is consumed by returning
		// true; every other key uses the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isToSlide) {
			UIUtils.startActivity(this, SlideMenuAct.class, true, null);
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public void startTask(PageViewURL pageViewURL) {
		RequestParams params = new RequestParams();
		// mCurrInfo must be non-null here; the commit click checks this before calling.
		params.put("pid", mCurrInfo.id);
		params.put("vid", 0);
		params.put("channel", mPayStyle);
		TaskMgr.doPost(this, pageViewURL, params,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
						try {
							JSONObject mJsonObject = new JSONObject(json);
							// optString gives an empty string when the key is absent.
							orderNo = mJsonObject.optString("order_no");
						} catch (JSONException e) {
							e.printStackTrace();
							UIUtils.showToastSafe(R.string.recharge_failed);
							return;
						}
						// Only weixin payments get the loading overlay, which stays until
						// onActivityResult or onStop removes it.
						if (cb_pay_weixin.isChecked()) {
							loadingView = ViewUtils.getLoadingView();
							rl_recharge.addView(loadingView, createParams());
						}
						CDLog.e(json);
						Intent intent = new Intent();
						String packageName = getPackageName();
						// The payment screen is addressed by this app's package name plus a fixed
						// class suffix, and the whole server response is passed to it as the
						// charge.
						ComponentName componentName = new ComponentName(packageName,
								packageName + ".wxapi.WXPayEntryActivity");
						intent.setComponent(componentName);
						intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", json);
						startActivityForResult(intent, REQUEST_CODE_PAYMENT);
						btn_account_recharge_commit.setClickable(true);
					}

					@Override
					public void onFailure(Throwable t) {
						super.onFailure(t);
						btn_account_recharge_commit.setClickable(true);
					}

					@Override
					public void onNetworkError(Context context, ErrorType errorType) {
						super.onNetworkError(context, errorType);
						btn_account_recharge_commit.setClickable(true);
					}
				});
	}

	protected RelativeLayout.LayoutParams createParams() {
		// A full-size layout centered in rl_recharge, so the overlay covers the whole recharge
		// area.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return layoutParams;
	}

	private void refreshPay() {
		// Keeps the two channel checkboxes showing the same choice as mPayStyle.
		cb_pay_weixin.setChecked(mPayStyle == PAY_WEIXIN);
		cb_pay_alipay.setChecked(mPayStyle == PAY_ALIPAY);
	}

	private void setTextColor(CompoundButton buttonView, boolean isChecked) {
		// Reapplies the style to the text already on the button, so that text must still contain
		// "¥".
		String endInfo = buttonView.getText().toString();
		setTextStyle(buttonView, isChecked, endInfo);
	}

	private void setTextStyle(CompoundButton buttonView, boolean isChecked, String endInfo) {
		SpannableString span = new SpannableString(endInfo);
		// Styles the text from "¥" to the end; for a cell text ending in "¥ 30", only "¥ 30"
		// changes style. If "¥" were absent, indexOf would give -1 and setSpan would throw.
		span.setSpan(new TextAppearanceSpan(this, isChecked ? R.style.stylemain2 : R.style.stylepay), endInfo.indexOf("¥"), endInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		buttonView.setText(span, TextView.BufferType.SPANNABLE);
	}

	private void setTextMuiltStyle(TextView mTextView, int start, int end, String mContent) {
		SpannableString span = new SpannableString(mContent);
		span.setSpan(new TextAppearanceSpan(this, R.style.stylepay), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextView.setText(span, TextView.BufferType.SPANNABLE);
		// With no selection the button shows the plain commit label; otherwise it shows the
		// content of this call inside the cost format, so whichever call runs last sets the label.
		btn_account_recharge_commit.setText(mPreButtonView == null ? getString(R.string.recharge_commit) : String.format(getString(R.string.recharge_cost), mContent));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CDLog.e("position===>>" + position);
	}
}
