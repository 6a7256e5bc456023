/*
 * Shows a pull-to-refresh list of activity and announcement items fetched by a GET to
 * PageViewURL.ACTS_LIST with type=1. initView wraps the loaded layout in an InterceptorFrame,
 * wires the refresh listener and starts the first fetch. startTask's response handler passes the
 * list to rendResult, which builds the ActsAdapter once and refills it on later fetches. The
 * adapter pages the fetched list in memory: the first page shows at once and each load-more
 * gesture reveals the next slice. Tapping a row opens a detail screen chosen by the item's type,
 * and the back button or an orientation value of 8 from the frame closes the screen.
 */
package com.alterex.eagle.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 最近活动
 */
public class RecomActivityAct extends BaseActivity implements
		InterceptorFrame.OrientationListener {
	private PullableListView actsList;
	private int actsId;
	/**
	 * Stays null until the first non-empty response, so onLoadMore must check it before paging.
	 */
	private ActsAdapter actAdapter;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Stamped by every startTask and shown by onRefreshTime as the last refresh time.
	 */
	private String formatTime;
	private ImageButton gl_left;
	/**
	 * Shown as the list's empty view when a fetch returns no items.
	 */
	private View mEmpty;
	/**
	 * Reset to 1 by each startTask; setmDatas only replaces the full list while it is 1.
	 */
	private int pageId = 1;
	private Bundle bundle;

	/**
	 * Reports success at once because the list data is fetched asynchronously from initView
	 * instead.
	 */
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_recommend_list;
	}

	@Override
	public View initView(View mLoadedView) {
		SPUtils.saveString("id", "");
		assignEvent(R.drawable.back_icon, 0, getString(R.string.acts_list));
		// Wraps the loaded view so touches on ll_activity are intercepted with the value 12; this
		// activity is the listener, so onScrollOrientation decides whether the screen closes.
		InterceptorFrame cvRefersh = new InterceptorFrame(UIUtils.getContext());
		cvRefersh.addInterceptorView(mLoadedView.findViewById(R.id.ll_activity),
				12);
		cvRefersh.addView(mLoadedView);
		cvRefersh.setOrientationListener(this);
		mEmpty = getEmptyView(R.layout.no_data_activity);
		actsList = (PullableListView) mLoadedView
				.findViewById(R.id.lv_rerecommend_act);
		// The loading view stands in as the empty view until a response swaps it for mEmpty or an
		// error view.
		actsList.setEmptyView(mLoading);
		gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);
		gl_left.setOnClickListener(this);
		actsList.getListView().setPadding(0, 0, 0, 0);
		pullToRefreshLayout = (PullToRefreshLayout) mLoadedView
				.findViewById(R.id.rl_act_parent);
		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// A pull-down refetches the whole list; passing the layout lets the
						// handler end the refresh animation.
						startTask(PageViewURL.ACTS_LIST, pullToRefreshLayout);
					}

					@Override
					public void onLoadMore(
							final PullToRefreshLayout pullToRefreshLayout) {
						// Load-more waits 1000 ms before revealing the next slice; with no adapter
						// yet there is nothing to page, so the gesture is ended at once with 0.
						pullToRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (actAdapter != null)
									actAdapter.loadNext(pullToRefreshLayout);
								else
									pullToRefreshLayout.loadmoreFinish(0);
							}
						}, 1000);

					}

					@Override
					public void onRefreshTime(
							PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.setRefreshTime(formatTime);

					}

				});
		// The first fetch passes null because no refresh gesture is running that needs finishing.
		startTask(PageViewURL.ACTS_LIST, null);

		return cvRefersh;
	}

	@Override
	public void rendResult(List<? extends BaseViewModel> ks) {
		// The cast assumes the handler yields Acts items; an empty list keeps any existing adapter
		// and its old rows, and only switches the empty view to mEmpty.
		if (!ks.isEmpty() && ks.size() != 0) {
			List<ActivityItems.Acts> acts = (List<ActivityItems.Acts>) ks;
			if (actAdapter == null) {
				actAdapter = new ActsAdapter(actsList, acts);
				actsList.setAdapter(actAdapter);
			} else {
				// setmDatas restarts paging at the first page, so a refresh always drops rows
				// revealed by earlier load-more gestures.
				actAdapter.setmDatas(acts);
				actAdapter.notifyDataSetChanged();
				actsList.notifyUI();
				pullToRefreshLayout.refreshFinish(0);
			}
		} else {
			actsList.setEmptyView(mEmpty);
		}
	}

	@Override
	protected void onNetWork(View v) {
		actsList.setEmptyView(mLoading);
		startTask(PageViewURL.ACTS_LIST, pullToRefreshLayout);
	}

	private void startTask(PageViewURL pvu,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Resets pageId before the request so setmDatas will accept the new list as a full
		// replacement.
		pageId = 1;
		formatTime = UIUtils.getCurrTimeStr();
		RequestParams params = new RequestParams();
		params.put("type", 1);
		TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				// Each callback ends a running refresh with 0 on success or 1 on any failure, then
				// either renders the list or swaps in the matching error view.
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout
							.refreshFinish(0);
				}
				rendResult(list);
				// Jumps back to the top only when new rows arrived.
				if (list != null && list.size() > 0) {
					actsList.setSelection(0);
				}

			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.refreshFinish(1);
				}
				actsList.setEmptyView(getErrowView());

			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.refreshFinish(1);
				}
				actsList.setEmptyView(getErrowView());
			}

			@Override
			public void onServerError() {
				super.onServerError();
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.refreshFinish(1);
				}
				actsList.setEmptyView(getServerErrowView());
			}
		});
	}

	/**
	 * Keeps the full fetched list in mDatas, the rows shown so far in mVisibleData and the next
	 * slice being staged in mPageDatas; currPage counts the pages already shown and getOffset is
	 * the page size.
	 */
	class ActsAdapter extends DefaultAdapter<ActivityItems.Acts> {

		public ActsAdapter(PullableListView mListView,
				List<ActivityItems.Acts> mDatas) {
			super(mListView, mDatas);

		}

		/**
		 * Example with page size 10 and 25 items at currPage 1: indices 10–19 are staged, 10
		 * visible is below 25, so they are added and currPage becomes 2; the next call adds 20–24;
		 * the one after stages nothing, finds 25 ≥ 25, shows the no-more-data toast and returns.
		 */
		public void loadNext(final PullToRefreshLayout pullToRefreshLayout) {
			if (mDatas != null && mDatas.size() > 0) {
				int nextIndex = currPage + 1;
				getCurrPageData(nextIndex);
				if (mVisibleData.size() >= mDatas.size()) {
					// 所有数据显示
					UIUtils.showToastSafe(RecomActivityAct.this
							.getString(R.string.no_data_show));
					pullToRefreshLayout
							.loadmoreFinish(0);
					mPageDatas.clear();
					return;
				} else {
					mVisibleData.addAll(mPageDatas);
					currPage++;
				}
			}
			// The staged slice is always cleared so it never leaks into the next call; an empty
			// list simply ends the gesture.
			mPageDatas.clear();
			notifyDataSetChanged();
			pullToRefreshLayout.loadmoreFinish(0);

		}

		/**
		 * Appends mDatas entries from index currPage*offset up to, but excluding, offset*nextIndex
		 * or the end of the list, whichever comes first.
		 */
		private List<ActivityItems.Acts> getCurrPageData(int nextIndex) {
			int i = currPage * getOffset();
			for (; i < mDatas.size();) {
				if (getOffset() * nextIndex == i) {
					break;
				}
				mPageDatas.add(mDatas.get(i));
				i++;
			}
			return mPageDatas;
		}

		/**
		 * After optionally replacing the list, stages indices 0 to offset-1 as the visible page;
		 * with page size 10, 25 items move currPage to 1, while 5 items leave it at 0 because that
		 * page already holds the whole list.
		 */
		@Override
		public void setmDatas(List<ActivityItems.Acts> mDatas) {
			if (pageId == 1) {
				this.mDatas = mDatas;
			}
			currPage = 0;
			mVisibleData.clear();
			if (null != mDatas && mDatas.size() > 0) {
				getCurrPageData(1);
				if (mPageDatas.size() < mDatas.size()) {
					currPage++;
				}
			}
			mVisibleData.addAll(mPageDatas);
			mPageDatas.clear();
		}

		@Override
		public List<ActivityItems.Acts> getmDatas() {
			// getCount and getView both read this, so the row count and the rows drawn come from
			// the same list.
			return isPageLoad() ? mVisibleData : mDatas;
		}

		@Override
		public int getCount() {
			return getmDatas().size();
		}

		/**
		 * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			LinearLayout ll_act_lists;
			FontsTextView tv_act_hui;
			FontsTextView tv_act_title;
			FontsTextView tv_time_act;
			FontsTextView tv_popularity;
			ImageView iv_act_sale;
			ImageView iv_popularity;
			FontsTextView tv_details;
			FontsTextView tv_act_details;
			FontsTextView tv_act_state;
			FontsTextView iv_act_state;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_recommend_list);
				ViewHolder mHolder = new ViewHolder();
				mHolder.ll_act_lists = (LinearLayout) convertView
						.findViewById(R.id.ll_act_lists);
				mHolder.tv_act_state = (FontsTextView) convertView
						.findViewById(R.id.tv_act_state);
				mHolder.tv_act_hui = (FontsTextView) convertView
						.findViewById(R.id.tv_act_hui);
				mHolder.tv_act_title = (FontsTextView) convertView
						.findViewById(R.id.tv_act_title);
				mHolder.tv_time_act = (FontsTextView) convertView
						.findViewById(R.id.tv_time_act);
				mHolder.tv_popularity = (FontsTextView) convertView
						.findViewById(R.id.tv_popularity);
				mHolder.iv_popularity = (ImageView) convertView
						.findViewById(R.id.iv_popularity);
				mHolder.iv_act_sale = (ImageView) convertView
						.findViewById(R.id.iv_act_sale);
				mHolder.iv_act_state = (FontsTextView) convertView
						.findViewById(R.id.iv_act_state);
				mHolder.tv_details = (FontsTextView) convertView
						.findViewById(R.id.tv_details);
				mHolder.tv_act_details = (FontsTextView) convertView
						.findViewById(R.id.tv_act_details);
				convertView.setTag(mHolder);
			}
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			final ActivityItems.Acts mActs = getmDatas()
					.get(position);
			mHolder.tv_act_title.setText(mActs.title);
			if (StringUtils.isEmpty(mActs.tag_name)) {
				mHolder.tv_act_hui.setVisibility(View.GONE);
			} else {
				mHolder.tv_act_hui.setVisibility(View.VISIBLE);
				mHolder.tv_act_hui.setText(mActs.tag_name);
			}
			mHolder.tv_time_act.setText(UIUtils.getTime(mActs.added_date,
					"yyyy-MM-dd HH:mm:ss"));
			/** 设置活动--浏览次数 **/
			mHolder.tv_popularity.setText(mActs.browse_amounts + " ");
			// 活动详情描述
			mHolder.tv_details.setText(mActs.desc);
			ImageLoader.getInstance().displayImage(mActs.cover_url,
					mHolder.iv_act_sale, EdConstants.OPTIONS);
			// The state is compared with localized strings; each branch resets visibility, colors
			// and icons because a recycled row may still carry another state's look.
			if(getString(R.string.end_activity).equals(mActs.become_state)){
				mHolder.tv_act_state.setVisibility(View.GONE);
				mHolder.iv_act_state.setVisibility(View.VISIBLE);
				mHolder.iv_act_state.setText(mActs.become_state);
				mHolder.tv_act_title.setTextColor(getResources().getColor(R.color.deep_gray));
				mHolder.tv_act_hui.setBackgroundResource(R.drawable.bg_gray);
				mHolder.iv_popularity.setImageResource(R.drawable.popularity_icon_n);
				mHolder.iv_popularity.setImageDrawable(getResources().getDrawable(R.drawable.popularity_icon_n));
			}else if(getString(R.string.will_activity).equals(mActs.become_state)){
				mHolder.tv_act_state.setVisibility(View.VISIBLE);
				mHolder.iv_act_state.setVisibility(View.GONE);
				mHolder.tv_act_state.setText(R.string.start_text);
				mHolder.tv_act_title.setTextColor(getResources().getColor(R.color.text_title));
				mHolder.tv_act_hui.setBackgroundResource(R.drawable.btn_red_bg);
				mHolder.iv_popularity.setImageDrawable(getResources().getDrawable(R.drawable.popularity_icon_y));
			}else{
				mHolder.tv_act_state.setVisibility(View.GONE);
				mHolder.iv_act_state.setVisibility(View.GONE);
				mHolder.tv_act_title.setTextColor(getResources().getColor(R.color.text_title));
				mHolder.tv_act_hui.setBackgroundResource(R.drawable.btn_red_bg);
				mHolder.iv_popularity.setImageDrawable(getResources().getDrawable(R.drawable.popularity_icon_y));
			}
			// Rewritten after the state branch because getActTitle reads tv_act_state's visibility
			// and text to size the title's leading padding.
			mHolder.tv_act_title.setText(
					getActTitle(mActs, mHolder.tv_act_state),
					TextView.BufferType.SPANNABLE);
			// The default "acts" flag is overwritten by the item's type; only "activity" and
			// "announcement" open a screen, and any other type does nothing.
			mHolder.ll_act_lists.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bundle = new Bundle();
					bundle.putInt("edconstants.extra.message.what",mActs.id);
					bundle.putString("title", mActs.title);
					//用于区分,从活动列表的活动点进详情还是从的公告列表点的公告详情
					bundle.putString("flags", "acts");
					if(mActs.type.equals("activity")){
						bundle.putString("flags", "actsdetailsAct");
						UIUtils.startActivity(RecomActivityAct.this, ActsDetailsAct.class, false,bundle);
					}else if(mActs.type.equals("announcement")){
						bundle.putString("flags", "announcedetailAct");
						UIUtils.startActivity(RecomActivityAct.this, AnnounceDetailAct.class, false, bundle);
					}
				}
			});
			return convertView;
		}

		/**
		 * Builds a run of blank characters roughly as wide as the tag name plus the visible state
		 * label, then appends the title. Each character in 'A'..'z' (which also covers a few
		 * punctuation marks) adds three spaces, each digit adds one space, and anything else adds
		 * one full-width space. Example: tag "VIP" with the label hidden gives "VIP " → 9 spaces
		 * plus 1 full-width space, then 1 more full-width space, so start is 11.
		 */
		private CharSequence getActTitle(ActivityItems.Acts acts,
				FontsTextView fontsTextView) {
			StringBuffer sb = new StringBuffer();
			String tagName = (acts.tag_name == null ? " " : acts.tag_name)
					+ (fontsTextView != null
							&& fontsTextView.getVisibility() == View.VISIBLE ? fontsTextView
							.getText().toString() : " ");
			if (acts != null && !StringUtils.isEmpty(tagName)) {
				char[] cha = tagName.toCharArray();
				int i = cha.length;
				for (int j = 0; j < i; j++) {
					if ((cha[j] >= 'A' && cha[j] <= 'z')) {
						sb.append("   ");
					} else if ((cha[j] >= '0' && cha[j] <= '9')) {
						sb.append(" ");
					} else {
						sb.append("　");
					}
				}
				if (fontsTextView != null
						&& fontsTextView.getVisibility() == View.VISIBLE) {
					sb.append("　　");
				} else {
					sb.append("　");
				}
			}

			// The styleXStext span covers only the padding from 0 to start, so the title keeps the
			// row's own style.
			int start = sb.length();
			sb.append(acts.title);
			SpannableString ss = new SpannableString(sb);
			if (start != -1) {
				TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(
						mBaseAct, R.style.styleXStext);
				ss.setSpan(textAppearanceSpan, 0, start,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return ss;
		}
	}

	/**
	 * The back button closes the screen, and every click is still passed on to the base class
	 * afterwards.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_left:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Only the value 8 reported by the InterceptorFrame closes the screen; every other orientation
	 * is ignored.
	 */
	@Override
	public void onScrollOrientation(int orientation) {
		if (8 == orientation) {
			finish();
		}
	}
}
