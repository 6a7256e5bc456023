/*
 * Shows a grid of card packages fetched from the server, lets the user check at most one, then
 * fetches the user's address and opens either the address form or the payment screen with the
 * choice in a bundle. initView starts the product request; its handler fills the grid adapter and
 * switches between the content, network-error and server-error panels. Each cell's checkbox
 * listener keeps the selection in the shared fields mPreButtonView, mCurrInfo and canRecharge, and
 * the confirm button reads them.
 */
package com.alterex.eagle.personal.card;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.JSONParser;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DBaseAdapter;
import com.alterex.eagle.model.AccountAddress;
import com.alterex.eagle.model.BuyShield;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * 购卡
 * 
 */
public class BuyCardAct extends BaseActivity {
	private FontsTextView tv_buy_slogan; // 购卡优惠语
	private FontsTextView tv_buy_agree; // 服务协议
	private ImageView iv_call; // 联系我们电话
	private Button btn_confirm;// 确认购买
	private GridView gv_buy_card;
	private View net_error;
	private View server_error;
	private ScrollView sol_sucess;

	/**
	 * Points at the checkbox of the first cell, reassigned whenever getView builds position 0.
	 */
	private CheckBox mFirstRadio;
	/**
	 * The checkbox currently checked, or null when nothing is selected; used to uncheck the old
	 * cell when another is picked.
	 */
	private CompoundButton mPreButtonView;
	/**
	 * Package of the checked cell, null when none; sent on under the key "extra.card.info".
	 */
	private BuyShield.BuyItem mCurrInfo;
	private PayGridAdapter cardAdapter;
	private int mGridHeight;
	/**
	 * One bundle is reused for every confirm, so keys put by an earlier attempt stay in it until
	 * overwritten.
	 */
	private Bundle cardBundle = new Bundle();
	/**
	 * Set true on any check and not cleared on uncheck, so confirm also needs mCurrInfo, which
	 * unchecking sets to null.
	 */
	private boolean canRecharge;

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_buy_card;
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_icon, R.string.buy_record,
				getString(R.string.buy_card));
		net_error = mLoadedView.findViewById(R.id.net_error);
		server_error = mLoadedView.findViewById(R.id.server_error);
		sol_sucess = (ScrollView) mLoadedView.findViewById(R.id.sol_sucess);
		gv_buy_card = (GridView) mLoadedView.findViewById(R.id.gv_buy_card);
		tv_buy_slogan = (FontsTextView) mLoadedView
				.findViewById(R.id.tv_buy_slogan);
		tv_buy_agree = (FontsTextView) mLoadedView
				.findViewById(R.id.tv_buy_agree);
		iv_call = (ImageView) mLoadedView.findViewById(R.id.iv_call);
		btn_confirm = (Button) mLoadedView.findViewById(R.id.btn_confirm);

		// 初始化状态窗口
		net_error.setVisibility(View.GONE);
		server_error.setVisibility(View.GONE);
		TextView page_bt = (TextView) mLoadedView.findViewById(R.id.page_bt);
		// Retry button re-sends the same product request; initData then reuses the existing
		// adapter.
		page_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGetListTask(PageViewURL.PRODUCTS_LIST);
			}
		});
		// 初始化数据
		startGetListTask(PageViewURL.PRODUCTS_LIST);

		tv_buy_agree.setOnClickListener(this);
		iv_call.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		return mLoadedView;
	}

	@Override
	protected void onNetWork(View v) {
		super.onNetWork(v);
	}

	/**
	 * Sends t=1. On success the reply is parsed into BuyShield, its items go to initData, and then
	 * the content panel is shown.
	 */
	private void startGetListTask(PageViewURL pvu) {
		RequestParams params = new RequestParams();
		params.put("t", 1);
		TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				BuyShield buyShield = JSONUtils.fromJson(str, BuyShield.class);
				initData(buyShield.items);
				netOk();
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onCompleted();
				netError();
			}

			@Override
			public void onServerError() {
				super.onServerError();
				serverError();
			}
		});
	}

	/**
	 * The first response creates the adapter and sets the grid's height from its children so every
	 * cell is laid out at once. Later responses only notify the existing adapter.
	 */
	private void initData(final List<BuyShield.BuyItem> shieldList) {
		if (cardAdapter == null) {
			cardAdapter = new PayGridAdapter(gv_buy_card, shieldList);
			gv_buy_card.setAdapter(cardAdapter);
			UIUtils.setGridViewHeightBasedOnChildren(gv_buy_card);
		} else {
			cardAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each of these three state methods sets all four views, so one panel shows at a time, and
	 * confirm shows only with the content.
	 */
	protected void serverError() {
		server_error.setVisibility(View.VISIBLE);
		net_error.setVisibility(View.GONE);
		sol_sucess.setVisibility(View.GONE);
		btn_confirm.setVisibility(View.GONE);

	}

	private void netOk() {
		net_error.setVisibility(View.GONE);
		sol_sucess.setVisibility(View.VISIBLE);
		btn_confirm.setVisibility(View.VISIBLE);
		server_error.setVisibility(View.GONE);
	}

	private void netError() {
		server_error.setVisibility(View.GONE);
		net_error.setVisibility(View.VISIBLE);
		sol_sucess.setVisibility(View.GONE);
		btn_confirm.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_buy_agree:
			UIUtils.startActivity(this, CardAgreeAct.class, false, null);
			break;
		case R.id.iv_call:
			UIUtils.call();
			break;
		case R.id.btn_confirm:
			if (canRecharge && mCurrInfo != null) {
				cardBundle.putSerializable("extra.card.info",
						mCurrInfo);
				startGetAddressTask();// 先拿地址，再继续
			} else {
				Toast.makeText(this, "选择购卡套餐", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.gl_right:
			UIUtils.startActivity(this, CardOrderAct.class, false, null);
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	/** 获取地址 */
	private void startGetAddressTask() {
		// If decodeResp throws, the user is treated as having no address and DeliveryAddressAct
		// opens with only the card info. Otherwise the object is mapped to AccountAddress and
		// BuyCardPayAct opens with the card info plus the address when it parsed.
		TaskMgr.doGet(mBaseAct, PageViewURL.ADDRESS_USER, null,
				new DjHttpRespHandler(false) {
					public void onSuccess(String str) {
						super.onSuccess(str);
						JSONObject jo;
						try {
							jo = JSONParser.decodeResp(str, null);
						} catch (Exception e) {
							// 没有地址->新增地址
							cardBundle.putSerializable(
									"extra.card.info", mCurrInfo);
							UIUtils.startActivity(mBaseAct,
									DeliveryAddressAct.class, false, cardBundle);
							return;
						}
						AccountAddress add = JSONUtils.fromJson(jo.toString(),
								AccountAddress.class);
						cardBundle.putSerializable("extra.card.info",
								mCurrInfo);
						if (add != null) {
							cardBundle.putSerializable(
									"extra.card.address", add);
						}
						UIUtils.startActivity(mBaseAct, BuyCardPayAct.class,
								false, cardBundle);
					};
				});
	}

	/**
	 * Inflates a new cell on every getView call with a fixed height of 80dp and wires its own
	 * checkbox listener.
	 */
	private class PayGridAdapter extends DBaseAdapter<BuyShield.BuyItem> {

		public PayGridAdapter(GridView mGridView,
				List<com.alterex.eagle.model.BuyShield.BuyItem> mDatas) {
			super(mGridView, mDatas);
			CDLog.e("mGridHeight==>>" + mGridHeight);

		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			CDLog.e("mGridHeight==>>>>>" + mGridHeight);
			final BuyShield.BuyItem payInfo = getmDatas().get(postion);
			View view = UIUtils.inflate(R.layout.item_pay_card);
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, UIUtils
							.dip2px(80d)));
			final CheckBox cbx_card_item = (CheckBox) view
					.findViewById(R.id.cbx_card_item);
			final ImageView iv_card_sale_view = (ImageView) view
					.findViewById(R.id.iv_card_sale_view);
			final ImageView iv_card_checked_view = (ImageView) view
					.findViewById(R.id.iv_card_checked_view);

			cbx_card_item.setText(getCardInfo(payInfo),
					TextView.BufferType.SPANNABLE);

			if (postion == 0) {
				mFirstRadio = cbx_card_item;
			}
			// Both badges stay hidden until this cell is checked.
			iv_card_checked_view.setVisibility(View.GONE);
			iv_card_sale_view.setVisibility(View.GONE);
			cbx_card_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Order matters here. If A is checked and the user taps B, B's listener calls
					// A.setChecked(false). That runs A's listener, which sees mPreButtonView == A,
					// nulls the shared fields and hides A's badges. Only after that does B's
					// listener set mPreButtonView to B and mCurrInfo to B's item.
					if (isChecked) {
						canRecharge = true;
						if (mPreButtonView != buttonView) {
							if (mPreButtonView != null) {
								mPreButtonView.setChecked(false);
							}
							mPreButtonView = buttonView;
							mCurrInfo = payInfo;
							if (payInfo.etc != null) {
								tv_buy_slogan.setVisibility(View.VISIBLE);
								tv_buy_slogan.setText(payInfo.etc);
							}
						}
					} else {
						// Tapping the checked cell again unchecks it and leaves no package
						// selected.
						if (mPreButtonView == buttonView) {
							mPreButtonView.setChecked(false);
							mPreButtonView = null;
							mCurrInfo = null;
							tv_buy_slogan.setVisibility(View.GONE);
						}
					}
					iv_card_sale_view.setVisibility(isChecked ? View.VISIBLE
							: View.GONE);
					iv_card_checked_view
							.setVisibility(isChecked ? View.VISIBLE
									: View.GONE);
					// Decides the slogan's final state: it shows only when this cell is checked
					// and its etc text is non-empty.
					tv_buy_slogan
							.setVisibility((!isChecked || StringUtils
									.isEmpty(payInfo.etc)) ? View.GONE
									: View.VISIBLE);
				}
			});
			return view;
		}

		/**
		 * Builds three lines: list price, sale price and bonus. Only the bonus line gets the
		 * stylemain2 appearance. Example: list_price 100, price 90, handsel 10 gives
		 * "100元\n¥90\n赠送10盾". The span starts at index 9 (5 + 4 chars) and ends at 14.
		 */
		private CharSequence getCardInfo(final BuyShield.BuyItem payInfo) {
			String preInfo = payInfo.list_price + "元\n¥" + payInfo.price
					+ "\n";
			StringBuffer buffer = new StringBuffer();
			buffer.append(preInfo);
			int index = buffer.length();
			buffer.append("赠送" + payInfo.handsel + "盾");
			SpannableString span = new SpannableString(buffer.toString());
			span.setSpan(new TextAppearanceSpan(mBaseAct, R.style.stylemain2),
					index, buffer.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return span;
		}
	}
}
