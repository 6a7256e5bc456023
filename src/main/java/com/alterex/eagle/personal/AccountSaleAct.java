/*
 * An activity for redeeming a sale code and browsing the codes already redeemed. A code can come
 * from the launching intent, from a returned activity result, or from typing. The button posts the
 * uppercased code, and a successful redemption reloads the list from the first page. The list is
 * fetched ten rows at a time with `pageId` sent as "offset". Pulling up loads the next page, which
 * is appended while `isrefresh` allows it. `pageId` is shared with the adapter's `setmDatas`,
 * which replaces the rows on page 1 and appends them on later pages.
 */
package com.alterex.eagle.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.SaleCode;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.InputLowerToUpper;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

import org.json.JSONObject;

public class AccountSaleAct extends BaseActivity implements XEditText.OnTextEmptyAndWrongListener{

	private Button btn_sale_change;

	private XEditText et_sale_input;

	private String sale_code;
	private String shield;
	/**
	 * Points at the live activity from `initView` until `onDestroy`. It is cleared only if it
	 * still points at this instance, so destroying an older copy does not clear a newer one.
	 */
	public static Activity instance;
	private RelativeLayout ll_sale_qr;
	/**
	 * Used to post the delayed rendering of load-more pages on the thread that created the
	 * activity.
	 */
	private Handler handler = new Handler();

	private PtrFrameLayout rl_sale_parent;

	//兑换成功后列表是否回到顶部
	private boolean moveToFirst;
	private RelativeLayout rl_empty;
	private ListView lv_sale_list;
	/**
	 * True when the next list response is an extra page to append, false when it reloads the list.
	 */
	private boolean isLoadmore;
	/**
	 * Gates pull-up load-more. It turns false when the first page has fewer than 10 rows, when a
	 * load-more page comes back empty, or when the list is empty.
	 */
	private boolean isrefresh = true;
	/**
	 * Value sent as "offset". It starts at 1 and goes up by one after each non-empty response, and
	 * `SaleCodeAdapter.setmDatas` reads it to choose between replacing and appending.
	 */
	private int pageId = 1;
	private View listBottom;
	private SaleCodeAdapter mSaleAdapter;
	private RelativeLayout.LayoutParams params;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// A result with data always overrides `sale_code`. A non-empty code fills the input, and
		// the cursor is moved to the end either way.
		if (data != null) {
			sale_code = data.getStringExtra("edconstants.extra.what");
			if (!StringUtils.isEmpty(sale_code)) {
				et_sale_input.setText(sale_code);
			}
			UIUtils.moveCurseEnd(et_sale_input);
		}
	};
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}


	@Override
	public void getBundle() {
		// The code from the launching intent is kept here and put into the input in `initView`.
		sale_code = getIntent().getStringExtra("edconstants.extra.what");
		super.getBundle();
	}
	@Override
	public int getLayout() {
		return R.layout.activity_sale_qr;
	}

	@Override
	public View initView(View mLoadedView) {
		instance = AccountSaleAct.this;

		assignEvent(R.drawable.back_more_btn_nav, R.drawable.scan_btn_menu_white,
				getString(R.string.account_wallet_sale));

		listBottom = UIUtils.inflate(R.layout.list_bottom);

		ll_sale_qr = (RelativeLayout) mLoadedView.findViewById(R.id.ll_sale_qr);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		rl_sale_parent = (PtrFrameLayout)mLoadedView.findViewById(R.id.rl_sale_parent);


		rl_empty = (RelativeLayout)mLoadedView.findViewById(R.id.rl_empty);
		lv_sale_list = (ListView)mLoadedView.findViewById(R.id.lv_sale_list);

		// The refresh widget serves as the footer, because only pull-up load-more is used and
		// `checkCanDoRefresh` always returns false.
		MaterialHeader footer = UIUtils.getRefreshView(this,rl_sale_parent);

		rl_sale_parent.setFooterView(footer);
		rl_sale_parent.addPtrUIHandler(footer); 

		rl_sale_parent.setPtrHandler(new PtrDefaultHandler2() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {

				// Marks the response as a page to append rather than a reload.
				isLoadmore = true;
				refreshSaleList();
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				// Load-more is allowed only while more pages are expected and the list is scrolled
				// to its bottom.
				if (isrefresh) {
					return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
				}
				else {
					return false;
				}

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return false;

			}
		});

		et_sale_input = (XEditText)mLoadedView.findViewById(R.id.et_sale_input);
		// A transformation method changes only the displayed text, so `exchangeSale` still
		// uppercases the real input before sending it.
		et_sale_input.setTransformationMethod(new InputLowerToUpper());
		btn_sale_change =(Button)mLoadedView.findViewById(R.id.btn_sale_change);
		btn_sale_change.setOnClickListener(this);
		et_sale_input.setOnCheckInputListener(this);
		setMethodState(et_sale_input);

		initData();
		// A code from the intent is pre-filled, then the first page is requested with `isLoadmore`
		// false and `pageId` 1.
		if (!StringUtils.isEmpty(sale_code)) {
			et_sale_input.setText(sale_code);
		}
		refreshSaleList();
		return mLoadedView;
	}

	private void initData() {

	}


	@Override
	public boolean reInputState(MotionEvent ev) {
		// A touch outside the input hides an open soft keyboard and returns true; every other
		// touch is left to the base class.
		if(et_sale_input != null){
			if(!ViewUtils.isTouchInView(ev, et_sale_input)){
				if(inputManager.isActive(et_sale_input)){
					inputManager.hideSoftInputFromWindow(et_sale_input.getWindowToken(), 0);
					return true;
				}
			}
		}
		return super.reInputState(ev);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gl_left:
				finish();
				break;
			case R.id.gl_right:

				// A type of -1 is treated as having no network, so only a toast is shown.
				if (Utils.getAPNType(this) == -1) {

					UIUtils.showToastSafe(getString(R.string.net_Error));
					break;
				}
				if (EightAsyncHttpResponseHandler.mIsService) {
					UIUtils.showToastSafe(getString(R.string.net_service_error));

				}else{
					// The stored phone must be non-null, non-empty and not the literal text "null"
					// before the charge screen opens. Otherwise a bind-phone dialog is shown.
					if (UserUtils.loadUserFromSp().getPhone() != null
							&& !UserUtils.loadUserFromSp().getPhone().isEmpty()
							&& !UserUtils.loadUserFromSp().getPhone().equals("null")) {
						UIUtils.startActivity(mBaseAct,ScanChargeAct.class,false); 
					}else {
						DialogUtils.showBindDialog(this,getResources().getString(R.string.bind_phone_hint));
					} 
				}


				break;
			case R.id.btn_sale_change:

				// An empty input and an input under 10 characters are both rejected with a toast.
				// For example, "AB12CD" (6 characters) never reaches the server.
				if (StringUtils.isEmpty(et_sale_input.getText().toString())) {
					UIUtils.showToastSafe(R.string.can_not_sale_code);
					return;
				}
				if(et_sale_input.getText().length() < 10){

					UIUtils.showToastSafe(R.string.please_input_right_sale_code);

					return;

				}
				// Disabled so the code cannot be submitted again while the request runs.
				// onCheckInput or a failed redemption enables it again.
				btn_sale_change.setEnabled(false);
				exchangeSale(PageViewURL.EXCHANGE_QRSCAN_SALE);


				break;
			default:
				break;
		} 
	}

	private void exchangeSale(PageViewURL pvu) {
		RequestParams params = new RequestParams();
		// The code is uppercased before sending, so typed "abcd123456" is posted as "ABCD123456".
		params.put("promo_code", et_sale_input.getText().toString().toUpperCase());
		TaskMgr.doPost(mBaseAct, pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);

				try {
					// A "message" key means success. The input is cleared, the list is reloaded
					// from page 1 and scrolled to the top. An "error" key shows a toast and
					// enables the button again.
					if (jo != null && jo.has("message")) {
						UIUtils.showToastSafe(jo.optString("message"));
						moveToFirst = true;
						UIHelper.sendRechargeBroad(mBaseAct);
						et_sale_input.setText("");
						isLoadmore = false;
						// `pageId` must be 1 before the reload, so that `setmDatas` replaces the
						// rows instead of appending the new first page to the old ones.
						pageId = 1;
						refreshSaleList(); 
					}else if(jo != null && jo.has("error")){
						UIUtils.showToastSafe(jo.optString("error"));
						btn_sale_change.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onServerError() {
				super.onServerError();
				// Both failure paths re-enable the button that `onClick` disabled.
				btn_sale_change.setEnabled(true);
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				btn_sale_change.setEnabled(true);
			}

		});
	}
	protected void refreshSaleList() {

		RequestParams params = new RequestParams();
		// The limit of 10 matches the `< 10` check in `renderResult` that decides whether more
		// pages may exist.
		params.put("limit", 10);
		params.put("offset", pageId);
		TaskMgr.doGet(mBaseAct, PageViewURL.EXCHANGE_QRSCAN_SALE_LIST,params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(final List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				rl_empty.setVisibility(View.GONE);
				// The pull-up indicator is ended on every outcome, success or error.
				rl_sale_parent.refreshComplete();
				try {
					if (isLoadmore) {

						// For a non-empty extra page, `pageId` goes up at once and rendering
						// follows 1000 ms later. Since `pageId` is then above 1, `setmDatas`
						// appends. An empty page adds the bottom marker and stops further
						// load-more.
						if (list != null && list.size() != 0) { 
							pageId++;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									renderResult((List) list);
								}
							}, 1000);

						}else{
							lv_sale_list.addFooterView(listBottom); 
							isrefresh = false;
						}
					}else{
						// On a reload, any bottom marker is removed and load-more is enabled
						// again. `renderResult` runs before `pageId++` so that `setmDatas` still
						// sees 1 and replaces the rows. Example: after a redemption, `pageId` is
						// 1, the rows are replaced, and the next pull-up asks for offset 2.
						if (lv_sale_list.getFooterViewsCount() > 0) {
							lv_sale_list.removeFooterView(listBottom);
							isrefresh = true; 
						}
						renderResult((List) list);
						pageId++;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onServerError() {

				super.onServerError();
				rl_sale_parent.refreshComplete();
				// Errors replace the empty area's content with an error view, whose retry leads
				// back to `onServiceWork` or `onNetWork`.
				rl_empty.setVisibility(View.VISIBLE);
				rl_empty.removeAllViews();
				rl_empty.addView(getServerErrowView());
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {

				super.onNetworkError(context, error);
				rl_sale_parent.refreshComplete();
				rl_empty.setVisibility(View.VISIBLE);
				rl_empty.removeAllViews();
				rl_empty.addView(getErrowView());
			}
		});
	}

	@Override
	public void onServiceWork(View v) {
		super.onServiceWork(v);
		rl_empty.setVisibility(View.GONE);
		// The retry goes through `startTask`, which just reloads with the current `pageId` and
		// `isLoadmore` values.
		startTask(PageViewURL.EXCHANGE_QRSCAN_SALE_LIST);
	}
	@Override
	protected void onNetWork(View v) {
		rl_empty.setVisibility(View.GONE);
		startTask(PageViewURL.EXCHANGE_QRSCAN_SALE_LIST);
	}


	@Override
	public void startTask(PageViewURL pvu) {
		refreshSaleList();
	}

	/**
	 * The first non-empty list creates the adapter and sets `isrefresh` from its size. Later lists
	 * go through `setmDatas` and a data-change notification. An empty list shows the no-codes
	 * layout and stops load-more.
	 */
	private void renderResult(List<SaleCode.SaleCodeItem> list) {
		if (list != null && list.size() != 0) {
			rl_empty.setVisibility(View.GONE);
			if (mSaleAdapter == null) {
				mSaleAdapter = new SaleCodeAdapter(lv_sale_list, list);
				lv_sale_list.setAdapter(mSaleAdapter);
				if (list.size() < 10) {
					isrefresh = false;
				}else{
					isrefresh = true; 
				}
			}
			else {
				mSaleAdapter.setmDatas(list);
				mSaleAdapter.notifyDataSetChanged();
				try {
					if (moveToFirst) {
						lv_sale_list.setSelection(0);
						moveToFirst = false;
					} 
				} catch (Exception e) { }
			}

		}
		else {
			rl_empty.setVisibility(View.VISIBLE);
			rl_empty.removeAllViews();
			rl_empty.addView(UIUtils.inflate(R.layout.no_sale_change));

			isrefresh = false;
		}

	}

	/**
	 * Caches the four text views of a row, stored as the row view's tag so that recycled rows skip
	 * the lookups.
	 */
	private class SaleHolder {
		public TextView tv_sale_date;
		public TextView tv_sale_code;
		public TextView tv_sale_count;
		public TextView tv_sale_extra;
	}

	class SaleCodeAdapter extends DefaultAdapter<SaleCode.SaleCodeItem> {

		public SaleCodeAdapter(ListView lv_order_list,
				List<SaleCode.SaleCodeItem> mDatas) {
			super(lv_order_list, mDatas);
		}

		/**
		 * On page 1 the list reference is replaced. On later pages the rows are appended to the
		 * current list, and nothing happens if that list is null.
		 */
		@Override
		public void setmDatas(List<SaleCode.SaleCodeItem> mDatas) {
			if (pageId == 1) {
				this.mDatas = mDatas;
			}else if (this.mDatas != null) {
				this.mDatas.addAll(mDatas);
			} 
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SaleCode.SaleCodeItem codeItem = getmDatas()
					.get(position);
			SaleHolder holder = null;

			if (convertView == null) {
				holder = new SaleHolder();
				convertView = UIUtils.inflate(R.layout.item_sale_change);
				holder.tv_sale_date = (TextView) convertView
						.findViewById(R.id.tv_sale_date);
				holder.tv_sale_count = (TextView) convertView
						.findViewById(R.id.tv_sale_count);
				holder.tv_sale_extra = (TextView) convertView
						.findViewById(R.id.tv_sale_extra);
				holder.tv_sale_code = (TextView) convertView
						.findViewById(R.id.tv_sale_code); 
				convertView.setTag(holder);
			}

			// The holder is read from the tag for both new and recycled rows.
			holder = (SaleHolder) convertView.getTag(); 
			holder.tv_sale_date.setText(UIUtils.getTime(
					codeItem.created_at,"yyyy-MM-dd HH:mm"));
			holder.tv_sale_code.setText(codeItem.code.toUpperCase());

			// An empty card, or the literal text "null", means the credit went to the home
			// balance. Otherwise the last four characters of the card are shown uppercased, e.g.
			// "ab12cd34ef" gives "34EF", followed by the shield text.
			if (StringUtils.isEmpty(codeItem.card)
					|| codeItem.card.equals("null")) {

				holder.tv_sale_extra.setText(String.format(
						getString(R.string.account_extra_home),codeItem.balance_shield));
			} else {

				holder.tv_sale_extra.setText(
						String.format(getString(R.string.account_extra_card), codeItem.card.substring(codeItem.card.length()-4).toUpperCase())
						+ String.format(getResources().getString(R.string.charge_shield),
								codeItem.balance_shield));
			}

			holder.tv_sale_count.setText(String.format(
					getString(R.string.change_sale_count), codeItem.shield));

			return convertView;
		}

	}
	@Override
	public void onCheckInput(boolean isEnabled) {
		btn_sale_change.setEnabled(isEnabled);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page start here and the page end in `onPause` use the same page name, so the
		// analytics records how long the page was shown.
		TCAgent.onPageStart(this, "WD_0170_page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "WD_0170_page");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

}
