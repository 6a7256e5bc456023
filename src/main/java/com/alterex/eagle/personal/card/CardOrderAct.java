/*
 * Shows the user's card orders in a pull-to-refresh list. The whole list is fetched from CARD_LIST
 * in initView, again on resume once the list exists, and on pull-down; pull-up pages through it
 * locally without a request. startCardTask handles every response: an empty, failed or
 * server-error result swaps the list's empty view for a no-data, error or server-error layout, and
 * other data goes through renderResult into CardAdapter. CardAdapter keeps the full list in mDatas
 * and hands the list a growing mVisibleData window of getOffset() rows per page. Tapping a row
 * opens the order detail; the back key, the left title button or an orientation value of 8 from
 * InterceptorFrame finish the activity.
 */
package com.alterex.eagle.personal.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.model.CardOrder;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.service.ServiceAct;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡券订单
 * 
 */
public class CardOrderAct extends BaseActivity implements InterceptorFrame.OrientationListener {
	private PullableListView mCardOrdersView;
	private CardAdapter cardAdapter;
	private Intent intent;
	private Bundle bundle;
	// decide intent
	private String flag;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Set when a result is rendered and shown by the pull-to-refresh header as its refresh time.
	 */
	private String fomartTime;

	@Override
	protected LoadingPage.LoadResult load() {
		// Reports success at once; the real loading happens in startCardTask.
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_account_message;
	}

	@Override
	public View initView(View mLoadedView) {
		/********* title bar ******************************/
		assignEvent(R.drawable.back_icon, 0,
				getString(R.string.card_recode));

		pullToRefreshLayout = (PullToRefreshLayout) mLoadedView
				.findViewById(R.id.rl_msg_parent);
		// 侧边栏返回处理
		InterceptorFrame frame = new InterceptorFrame(UIUtils.getContext());
		frame.addInterceptorView(mLoadedView.findViewById(R.id.ll_root), 12);
		frame.addView(mLoadedView);
		frame.setOrientationListener(this);
		findViewById(R.id.gl_left).setOnClickListener(this);

		// The launching intent must carry extras, since getExtras() is dereferenced directly.
		flag = getIntent().getExtras().getString("empty");
		mCardOrdersView = (PullableListView) mLoadedView
				.findViewById(R.id.lv_account_message);
		mCardOrdersView.getListView().setPadding(0, 0, 0, 0);
		mCardOrdersView.getListView().setDivider(null);
		// The loading view serves as the empty view until the first response replaces it.
		mCardOrdersView.setEmptyView(mLoading);
		/********** 下拉刷新上拉加载的方法 ****************************/
		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// Passing false makes the response handlers call refreshFinish on the
						// header.
						startCardTask(PageViewURL.CARD_LIST, false);

					}

					@Override
					public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
						// After a 1000 ms delay the adapter appends the next page from data it
						// already holds.
						pullToRefreshLayout.postDelayed(new Runnable() {
							public void run() {
								if (cardAdapter != null) {
									cardAdapter.loadNext(pullToRefreshLayout);
								}
							}
						}, 1000);
					}

					@Override
					public void onRefreshTime(
							PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.setRefreshTime(fomartTime);
						
					}

				});

		startTask(PageViewURL.CARD_LIST);
		return frame;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the reload while the list view does not yet exist.
		if (mCardOrdersView != null) {
			startTask(PageViewURL.CARD_LIST);
		}
	}

	/**
	 * 连接服务
	 * 
	 * @param v
	 */
	@Override
	protected void onEmpty(View v) {
		Bundle bundle = new Bundle();
		// The empty-state action opens the service screen tagged "cardorder".
		bundle.putString("empty", "cardorder");
		UIUtils.startActivity(this, ServiceAct.class, false, bundle);
	}

	@Override
	protected void onNetWork(View v) {
		super.onNetWork(v);
		mCardOrdersView.setEmptyView(mLoading);
		startTask(PageViewURL.CARD_LIST);
	}

	@Override
	public void startTask(PageViewURL pvu) {
		// The pvu argument is ignored; passing isFirst = true means no refreshFinish call is made
		// for this load.
		startCardTask(PageViewURL.CARD_LIST, true);
	}

	/**
	 * 加载卡券订单列表,非首次加载时结束下拉刷新
	 * 
	 * @param pvu
	 */
	public void startCardTask(PageViewURL pvu, final boolean isFirst) {
		TaskMgr.doGet(CardOrderAct.this, pvu, null,
				new DjHttpRespHandler(true) {
					@Override
					public void onSuccess(List<? extends BaseViewModel> list) {
						super.onSuccess(list);
						List<com.alterex.eagle.model.CardOrder> mCardOrders = (List<CardOrder>) list;
						if (!isFirst)
							pullToRefreshLayout.refreshFinish(0);
						// An empty result clears the adapter's previous rows and shows the
						// no-data layout.
						if (mCardOrders == null || mCardOrders.size() == 0) {
							if (cardAdapter != null) {
								cardAdapter.setmDatas(new ArrayList<CardOrder>());
								cardAdapter.notifyDataSetChanged();
							}
							mCardOrdersView.setEmptyView(getEmptyView(R.layout.no_data_card));
						} else {
							renderResult(mCardOrders);
						}
					}

					@Override
					public void onNetworkError(Context context,
							ErrorType error) {
						super.onNetworkError(context, error);
						if(!isFirst)
							pullToRefreshLayout.refreshFinish(1);
						mCardOrdersView.setEmptyView(getErrowView());
					}

					@Override
					public void onFailure(Throwable ex) {
						super.onFailure(ex);
						if(!isFirst)
							pullToRefreshLayout.refreshFinish(1);
						mCardOrdersView.setEmptyView(getErrowView());
					}

					@Override
					public void onServerError() {
						super.onServerError();
						if(!isFirst)
							pullToRefreshLayout.refreshFinish(1);
						mCardOrdersView.setEmptyView(getServerErrowView());
					}

				});
	}

	/**
	 * The first result creates the adapter; later results replace its data, and setmDatas resets
	 * paging to the first page.
	 */
	public void renderResult(List<CardOrder> mCards) {
		fomartTime = UIUtils.getCurrTimeStr();
		// first get data from server
		if (cardAdapter == null) {
			cardAdapter = new CardAdapter(mCardOrdersView, mCards);
			mCardOrdersView.setAdapter(cardAdapter);
		} else {
			cardAdapter.setmDatas(mCards);
			cardAdapter.notifyDataSetChanged();
			pullToRefreshLayout.refreshFinish(0);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gl_left:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes before passing the event on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScrollOrientation(int orientation) {
		if (8 == orientation) {
			finish();
		}

	}

	/**
	 * Cached in each row's tag so that recycled rows skip the findViewById calls.
	 */
	public class CardViewHolder {
		public TextView card_pay;
		public TextView card_handsel;
		public TextView card_time;
		public LinearLayout card_details;
		public LinearLayout ll_card_handsel;
		public TextView card_denomination;
		public ImageView card_send;
	}

	// 自定义适配器
	private class CardAdapter extends DefaultAdapter<CardOrder> {
		/**
		 * Scratch buffer for one page; getCurrPageData fills it, and callers clear it after
		 * copying it into mVisibleData. It is allocated only in setmDatas.
		 */
		private List<CardOrder> mPageDatas;

		public CardAdapter(PullableListView mXListView,
				List<CardOrder> mCardOrders) {
			super(mXListView, mCardOrders);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CardOrder info = getmDatas().get(position);

			if (convertView == null) {
				CardViewHolder holder = new CardViewHolder();
				convertView = UIUtils.inflate(R.layout.item_buy_card);
				holder.card_pay = (TextView) convertView
						.findViewById(R.id.tv_card_pay);
				holder.card_handsel = (TextView) convertView
						.findViewById(R.id.tv_card_handsel);
				holder.card_time = (TextView) convertView
						.findViewById(R.id.tv_card_time);
				holder.card_denomination = (TextView) convertView
						.findViewById(R.id.tv_card_denomination);
				holder.card_send = (ImageView) convertView
						.findViewById(R.id.iv_order_state);
				holder.card_details = (LinearLayout) convertView
						.findViewById(R.id.ll_pile_detail);
				holder.ll_card_handsel = (LinearLayout) convertView
						.findViewById(R.id.ll_card_handsel);

				convertView.setTag(holder);
			}
			CardViewHolder holder = (CardViewHolder) convertView.getTag();

			holder.card_time.setText(info.getPaidTime());
			holder.card_pay.setText(String.format("¥%s", info.amount));
			// 当赠送份额为0时,隐藏布局
			if (info.shield.equals("0.0")) {
				holder.ll_card_handsel.setVisibility(View.GONE);
			} else {
				holder.ll_card_handsel.setVisibility(View.VISIBLE);
				holder.card_handsel.setText(String.format(
						getString(R.string.charge_shield), info.shield));
			}
			holder.card_denomination.setText(String.format("¥%s",
					info.face_value));
			holder.card_send
					.setImageResource(info.hasSend() ? R.drawable.goods_sent
							: R.drawable.goods_await);

			return convertView;
		}

		public void loadNext(PullToRefreshLayout pullToRefreshLayout) {
			// Example with getOffset() 10 and 25 orders. After setmDatas, 10 rows are visible and
			// currPage is 1. The next call copies rows 10–19, making 20 visible with currPage 2.
			// The call after that copies rows 20–24, making 25 visible. Once all rows are visible,
			// a toast says there is nothing more.
			if (mDatas != null && mDatas.size() > 0) {
				int nextIndex = currPage + 1;
				getCurrPageData(nextIndex);
				if (mVisibleData.size() < mDatas.size()) {
					mVisibleData.addAll(mPageDatas);
					currPage++;
				} else {
					UIUtils.showToastSafe(getString(R.string.no_data_show));
				}
			}
			// The buffer is cleared and the footer finished on every path, including when nothing
			// was added.
			mPageDatas.clear();
			notifyDataSetChanged();
			pullToRefreshLayout.loadmoreFinish(0);
		}

		protected List<CardOrder> getCurrPageData(int nextIndex) {
			// Appends the rows from currPage * offset up to, but not including, nextIndex *
			// offset, or up to the end of the list; it does not clear the buffer first.
			for (int i = currPage * getOffset(); i < mDatas.size();) {
				if (getOffset() * nextIndex != i) {
					mPageDatas.add(mDatas.get(i));
					i++;
				} else {
					break;
				}
			}
			return mPageDatas;
		}

		@Override
		public List<CardOrder> getmDatas() {
			// Under page loading the list sees only the visible window, so positions index into
			// mVisibleData.
			return isPageLoad() ? mVisibleData : mDatas;
		}

		public List<CardOrder> getAllmDatas() {
			return mDatas;
		}

		public void setmDatas(List<CardOrder> mDatas) {
			setmDatas(mDatas, false);
		}

		/**
		 * Resets paging and rebuilds the first page. currPage advances to 1 only when the first
		 * page does not already hold every row, so a short list stays at page 0.
		 */
		public void setmDatas(List<CardOrder> mDatas, boolean refresh) {
			this.mDatas = mDatas;

			if (mPageDatas == null) {
				mPageDatas = new ArrayList<CardOrder>();
			}
			currPage = 0;
			mVisibleData.clear();
			if (mDatas != null && mDatas.size() > 0) {
				getCurrPageData(1);
				if (mPageDatas.size() < mDatas.size()) {
					currPage++;
				}
			}
			mVisibleData.addAll(mPageDatas);
			mPageDatas.clear();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			super.onItemClick(parent, view, position, id);
			// The position is resolved through getmDatas, and the order number is passed to the
			// detail screen with flags "card".
			CardOrder info = getmDatas().get(position);
			Bundle bundle = new Bundle();
			bundle.putString("extra.card.order.id", info.number);
			bundle.putString("flags", "card");
			UIUtils.startActivity(mBaseAct, CardOrderDetailAct.class, false,
					bundle);
		}

	}
}
