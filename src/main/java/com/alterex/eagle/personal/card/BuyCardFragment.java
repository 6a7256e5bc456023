/*
 * Loads the purchasable card packages from the products endpoint and shows them as a grid of
 * checkboxes. The grid's listeners uncheck the previous box whenever a new one is checked. On
 * confirm, the code requires a selection and a login check, then fetches the user's address and
 * opens either the address-entry screen or the payment screen. The products request decides which
 * of the loading, network-error, server-error or content views is visible. The grid listeners
 * write the selection into mPreButtonView and mCurrInfo, onClick reads it, and cardBundle collects
 * the chosen item and address for the next activity.
 */
package com.alterex.eagle.personal.card;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.JSONParser;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginAct;
import com.alterex.eagle.account.UserUtils;
import com.alterex.eagle.base.DBaseAdapter;
import com.alterex.eagle.model.AccountAddress;
import com.alterex.eagle.model.BuyShield;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * 充值模块
 * 
 */
public class BuyCardFragment extends Fragment implements View.OnClickListener {
	private ImageView iv_call;
	private FontsTextView tv_buy_agree;
	private CheckBox mFirstRadio;
	private GridView gv_buy_card;
	private FontsTextView tv_buy_slogan;
	private PayGridAdapter cardAdapter;
	private Button btn_confirm;
	private View view;
	/**
	 * Package of the box that is currently checked; null while nothing is selected, and read by
	 * the confirm button.
	 */
	private BuyShield.BuyItem mCurrInfo;
	/**
	 * The checkbox that is currently checked, kept so that checking another box can uncheck it.
	 */
	private CompoundButton mPreButtonView;

	private RelativeLayout.LayoutParams params;
	private View net_error;
	private RelativeLayout rl_buy_card;
	private View loading;
	private ScrollView sol_sucess;
	private View server_error;
	/**
	 * Reused across confirm taps; each tap overwrites the card-info key, and the address key is
	 * written only when an address was parsed.
	 */
	private Bundle cardBundle = new Bundle();
	/**
	 * Set true when any box is checked and not reset on uncheck, which is why the confirm check
	 * also tests mCurrInfo.
	 */
	private boolean canRecharge;
	private Bundle bundle;
	// decide intent
	private String flag;
	private int mGridHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_buy_card, container, false);
		// The fragment must be created with arguments, otherwise getArguments() returns null here;
		// the value is compared with "cardorder" after the address request succeeds.
		flag = getArguments().getString("empty");
		initView();
		return view;

	}

	public View initView() {
		net_error = view.findViewById(R.id.net_error);
		rl_buy_card = (RelativeLayout) view.findViewById(R.id.rl_buy_card);
		server_error = view.findViewById(R.id.server_error);
		sol_sucess = (ScrollView) view.findViewById(R.id.sol_sucess);
		gv_buy_card = (GridView) view.findViewById(R.id.gv_buy_card);
		tv_buy_slogan = (FontsTextView) view.findViewById(R.id.tv_buy_slogan);
		tv_buy_agree = (FontsTextView) view.findViewById(R.id.tv_buy_agree);
		iv_call = (ImageView) view.findViewById(R.id.iv_call);
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		// Fills the container and centres the loading view on top of the content; each request
		// callback removes it again.
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Removing a view that is no longer a child does nothing, so retries through page_bt,
		// which do not re-add this view, only toggle the panels.
		loading = ViewUtils.getLoadingView();
		rl_buy_card.addView(loading, params);
		net_error.setVisibility(View.GONE);
		server_error.setVisibility(View.GONE);
		TextView page_bt = (TextView) view.findViewById(R.id.page_bt);
		page_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGetListTask(PageViewURL.PRODUCTS_LIST);
			}
		});
		startGetListTask(PageViewURL.PRODUCTS_LIST);
		tv_buy_agree.setOnClickListener(BuyCardFragment.this);
		iv_call.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		// When the static mIsService flag is set, the server-error panel is shown at once, before
		// any result; a later successful response still runs netOk, which reverses this.
		if (EightAsyncHttpResponseHandler.mIsService) {
			server_error.setVisibility(View.VISIBLE);
			net_error.setVisibility(View.GONE);
			sol_sucess.setVisibility(View.GONE);
			btn_confirm.setVisibility(View.GONE);
		}
		return view;
	}

	private void startGetListTask(PageViewURL pvu) {
		RequestParams params = new RequestParams();
		// type
		params.put("t", 1);
		TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// The response is parsed as one BuyShield, and its items list becomes the grid's
				// data.
				BuyShield buyShield = JSONUtils.fromJson(response,
						BuyShield.class);
				rl_buy_card.removeView(loading);
				initData(buyShield.items);
				netOk();
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onCompleted();
				rl_buy_card.removeView(loading);
				netError();
			}

			@Override
			public void onServerError() {
				super.onServerError();
				rl_buy_card.removeView(loading);
				server_error.setVisibility(View.VISIBLE);
				net_error.setVisibility(View.GONE);
				sol_sucess.setVisibility(View.GONE);
				btn_confirm.setVisibility(View.GONE);
			}

		});
	}

	private void initData(List<BuyShield.BuyItem> shieldList) {
		// The adapter and the grid height are set up only on the first successful load. Later
		// loads hand the new list to the existing adapter and notify it.
		if (cardAdapter == null) {
			cardAdapter = new PayGridAdapter(gv_buy_card, shieldList);
			gv_buy_card.setAdapter(cardAdapter);
			UIUtils.setGridViewHeightBasedOnChildren(gv_buy_card);
		} else {
			cardAdapter.setmDatas(shieldList);
			cardAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the content and the confirm button and hides both error panels.
	 */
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
			UIUtils.startActivity(getActivity(), CardAgreeAct.class, false,
					null);
			break;
		case R.id.iv_call:
			UIUtils.call();
			break;
		case R.id.btn_confirm:
			// A package must be checked; mCurrInfo goes back to null when the checked box is
			// unchecked.
			if (!canRecharge || mCurrInfo == null) {
				Toast.makeText(getActivity(), "选择购卡套餐", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// When the stored user reports isAny(), the login screen is opened with a "screen"
			// extra and no address is requested.
			if (UserUtils.loadUserFromSp().isAny()) {
				bundle = new Bundle();
				bundle.putString("screen", "screen");
				UIUtils.startActivity(getActivity(), LoginAct.class, false,
						bundle);
				return;
			}
			// The item is stored before the address request so that both result paths find it in
			// the bundle.
			cardBundle.putSerializable("extra.card.info", mCurrInfo);
			startGetAddressTask();
			break;
		case R.id.gl_right:
			bundle = new Bundle();
			bundle.putString("empty", "cardfrag");
			UIUtils.startActivity(getActivity(), CardOrderAct.class, false,
					null);
			break;
		}
	}

	private void startGetAddressTask() {
		TaskMgr.doGet(getActivity(), PageViewURL.ADDRESS_USER, null,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						JSONObject jo = null;
						try {
							// A response that decodeResp cannot decode is treated as having no
							// saved address, so the user is sent to fill one in.
							jo = JSONParser.decodeResp(response, null);
						} catch (Exception e) {
							// go into fill address page
							cardBundle.putSerializable("extra.card.info",
									mCurrInfo);
							UIUtils.startActivity(getActivity(),
									DeliveryAddressAct.class, false, cardBundle);
							getActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_menu_out);
							return;
						}
						// go into pay card page with address info
						AccountAddress add = JSONUtils.fromJson(
								jo.toString(), AccountAddress.class);
						cardBundle.putSerializable("extra.card.info", mCurrInfo);
						if (add != null) {
							cardBundle.putSerializable("extra.card.address",
									add);
							UIUtils.startActivity(getActivity(),
									BuyCardPayAct.class, false, cardBundle);
							// when from card order fragment,need to finish it
							// self
							if (flag.equals("cardorder")) {
								getActivity().finish();
								getActivity()
										.overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_menu_out);
							}
						}
					}
				});

	}

	/**
	 * Inflates a new item view for every position without reusing convertView, so each checkbox
	 * listener holds its own row's payInfo.
	 */
	private class PayGridAdapter extends DBaseAdapter<BuyShield.BuyItem> {

		public PayGridAdapter(GridView mGridView,
				List<BuyShield.BuyItem> shieldList) {
			super(mGridView, shieldList);
			CDLog.e("mGridHeight==>>" + mGridHeight);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CDLog.e("mGridHeight==>>>>>" + mGridHeight);
			final BuyShield.BuyItem payInfo = getmDatas().get(position);

			View view = UIUtils.inflate(R.layout.item_pay_card);
			// Rows have a fixed height of 80dp.
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, UIUtils.dip2px(80.0)));
			final CheckBox cbx_card_item = (CheckBox) view
					.findViewById(R.id.cbx_card_item);
			final ImageView iv_card_sale_view = (ImageView) view
					.findViewById(R.id.iv_card_sale_view);
			final ImageView iv_card_checked_view = (ImageView) view
					.findViewById(R.id.iv_card_checked_view);

			cbx_card_item.setText(getCardInfo(payInfo),
					TextView.BufferType.SPANNABLE);

			// Keeps the checkbox built for the first position.
			if (position == 0) {
				mFirstRadio = cbx_card_item;
			}
			// Both indicators start hidden and then follow the checkbox state in the listener.
			iv_card_checked_view.setVisibility(View.GONE);
			iv_card_sale_view.setVisibility(View.GONE);
			cbx_card_item
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Example: with A checked, checking B runs A.setChecked(false). A's
							// listener sees mPreButtonView == A, so it clears the selection and
							// hides the slogan. Back in B's call, mPreButtonView becomes B and
							// mCurrInfo becomes B's item.
							if (isChecked) {
								canRecharge = true;
								if (mPreButtonView != buttonView) {
									if (mPreButtonView != null) {
										mPreButtonView.setChecked(false);
									}
									mPreButtonView = buttonView;
									mCurrInfo = payInfo;
									if (payInfo.etc != null) {
										tv_buy_slogan
												.setVisibility(View.VISIBLE);
										tv_buy_slogan.setText(payInfo.etc);
									}
								}
							} else {
								// Tapping the checked box again clears the selection. The
								// setChecked(false) call here changes nothing because the box is
								// already unchecked.
								if (mPreButtonView == buttonView) {
									mPreButtonView.setChecked(false);
									mPreButtonView = null;
									mCurrInfo = null;
									tv_buy_slogan.setVisibility(View.GONE);
								}
							}

							iv_card_sale_view
									.setVisibility(isChecked ? View.VISIBLE
											: View.GONE);
							iv_card_checked_view
									.setVisibility(isChecked ? View.VISIBLE
											: View.GONE);
							// This final assignment overrides the slogan visibility set above: the
							// slogan shows only when the box is checked and etc is not empty
							// according to StringUtils.isEmpty.
							tv_buy_slogan
									.setVisibility(isChecked
											&& !StringUtils.isEmpty(payInfo.etc) ? View.VISIBLE
											: View.GONE);
						}
					});

			return view;
		}

		// 获得卡券信息
		private CharSequence getCardInfo(BuyShield.BuyItem payInfo) {
			// Example: list_price 100, price 98 and handsel 5 give "100元\n¥98\n赠送5盾". index marks
			// the end of "¥98", so the style span covers only the gift line. With handsel 0
			// nothing is appended.
			String preInfo = payInfo.list_price + "元" + "\n" + "¥"
					+ payInfo.price;
			StringBuffer buffer = new StringBuffer();
			buffer.append(preInfo);
			int index = buffer.length();
			if (payInfo.handsel == 0) {
				buffer.append("");
			} else {
				buffer.append("\n" + "赠送" + payInfo.handsel + "盾");
			}
			SpannableString span = new SpannableString(buffer.toString());
			span.setSpan(new TextAppearanceSpan(getActivity(),
					R.style.stylemain2), index, buffer.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return span;
		}

	}
}
