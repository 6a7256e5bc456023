/*
 * Builds the service tab, a pull-to-refresh page with a rotating banner of recommended activities,
 * up to five recommended coupons, a grid of third-party services and fixed entry rows that open
 * other screens. After the view is created, initView looks up the views, wires the listeners and
 * sends one GET through TaskMgr. Pull-to-refresh and both reload buttons call the same startTask.
 * On success the handler splits the first returned item into three lists and passes each to its
 * renderer, or hides that section when the list is empty; on failure it switches to the
 * network-error or server-error panel. Banner dots are kept in mList and lastPosition, which
 * initData and the page-change listener both use.
 */
package com.alterex.eagle.frgaments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.ThirdServiceAdapter;
import com.alterex.eagle.adapter.community.CommunityListAct;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ServiceRecommend;
import com.alterex.eagle.model.ServiceRecommend.ItemsBean;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.service.ActsActivity;
import com.alterex.eagle.service.ActsDetailsAct;
import com.alterex.eagle.service.AnnounceDetailAct;
import com.alterex.eagle.service.BusCaptainActivity;
import com.alterex.eagle.service.BuyCardsActivity;
import com.alterex.eagle.service.CouponActivity;
import com.alterex.eagle.service.CouponDetailActivity;
import com.alterex.eagle.service.ThirdServiceActivity;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LineGridView;
import com.alterex.eagle.view.RollViewPager;
import com.alterex.eagle.view.RoundImageview;
import com.alterex.eagle.view.VerticalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

public class ServiceFragment extends NewBaseFragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout; every findViewById in initView goes through it, so initView can
	 * run only after onCreateView has set it.
	 */
	private View serviceView;
	private RelativeLayout rl_service_announce, rl_bus_captain,
			rl_service_card, rl_service_coupon, rl_service_community,
			rl_service_activity;
	/**
	 * Full-size, centered params, reused each time the loading view is put back into rl_service.
	 */
	private RelativeLayout.LayoutParams params;
	private RelativeLayout rl_service;
	private LinearLayout ll_setvice;
	private View loading;
	private View bottom_line;
	private RollViewPager viewPager;// 活动中的多图
	// 活动中轮播时使用的点
	private LinearLayout ll_service_dot;
	private TextView page_bt, server_page_bt;// 重新加载的按钮
	private LineGridView the_third_grid_view;// 第三方app九宫格
	private RelativeLayout rl_third_service;// 第三方标题，用于无数据时的隐藏
	// 优惠券列表
	private VerticalListView coupon_list_View;

	private RelativeLayout rl_line;
	private CouponAdapter couponAdapter;

	private View net_error, server_error;
	/** 没有服务器图片的时候显示 **/
	private LinearLayout ll_no_picture;

	private RelativeLayout rl_look_more_coupon;

	private PtrFrameLayout rl_refresh_parent;// 下拉刷新

	/**
	 * One dot per banner image, in the same order as the activity list; it stays empty when there
	 * are 0 or 1 images, so the page listener checks it before indexing.
	 */
	private List<ImageView> mList = new ArrayList<ImageView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载服务的布局内容
		serviceView = inflater.inflate(R.layout.service_fragment, null);
		return serviceView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView, after serviceView has been assigned.
		initView();
	}

	public void initView() {
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading = ViewUtils.getLoadingView();
		// Starts at dot 0 so the first unselect in onPageSelected indexes a valid dot.
		lastPosition = 0;
		rl_service = (RelativeLayout) serviceView
				.findViewById(R.id.rl_service);// 显示加载圈的布局
		ll_setvice = (LinearLayout) serviceView.findViewById(R.id.ll_setvice);
		net_error = serviceView.findViewById(R.id.net_error);
		server_error = serviceView.findViewById(R.id.server_error);
		bottom_line = serviceView.findViewById(R.id.bottom_line);
		server_page_bt = (TextView) serviceView
				.findViewById(R.id.server_page_bt);
		page_bt = (TextView) serviceView.findViewById(R.id.page_bt);

		viewPager = (RollViewPager) serviceView
				.findViewById(R.id.view_pager_service);
		ll_no_picture = (LinearLayout) serviceView
				.findViewById(R.id.ll_no_picture);
		// 第三方服务布局
		rl_third_service = (RelativeLayout) serviceView
				.findViewById(R.id.rl_third_service);// 第三方服务
		// 活动滚动条的红点
		ll_service_dot = (LinearLayout) serviceView
				.findViewById(R.id.ll_service_dot);
		the_third_grid_view = (LineGridView) serviceView
				.findViewById(R.id.the_third_grid_view);
		coupon_list_View = (VerticalListView) serviceView
				.findViewById(R.id.coupon_list_view);
		rl_look_more_coupon = (RelativeLayout) serviceView
				.findViewById(R.id.rl_look_more_coupon);

		rl_refresh_parent = (PtrFrameLayout) serviceView
				.findViewById(R.id.rl_refresh_parent);
		rl_line = (RelativeLayout) serviceView.findViewById(R.id.rl_line);

		rl_bus_captain = (RelativeLayout) serviceView
				.findViewById(R.id.rl_bus_captain);
		rl_service_card = (RelativeLayout) serviceView
				.findViewById(R.id.rl_service_card);
		rl_service_announce = (RelativeLayout) serviceView
				.findViewById(R.id.rl_service_announce);
		rl_service_coupon = (RelativeLayout) serviceView
				.findViewById(R.id.rl_service_coupon);
		rl_service_activity = (RelativeLayout) serviceView
				.findViewById(R.id.rl_service_activity);
		rl_service_community = (RelativeLayout) serviceView
				.findViewById(R.id.rl_service_community);

		MaterialHeader header = UIUtils.getRefreshView(getActivity(),
				rl_refresh_parent);
		rl_refresh_parent.setHeaderView(header);
		rl_refresh_parent.addPtrUIHandler(header);
		// Pull-down is allowed only when the content can be pulled down; a refresh passes its
		// frame to startTask so the callbacks can end the animation.
		rl_refresh_parent.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler2.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 开始刷新
				startTask(PageViewURL.RECOMMEND_SERVICE, frame);
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {

			}

			// Load-more is always refused, so onLoadMoreBegin is never given work.
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame,
					View content, View footer) {
				return false;
			}
		});
		// A View can have only one parent and addView throws IllegalStateException for an attached
		// child, so the loading view is removed before it is added again.
		rl_service.removeView(loading);
		rl_service.addView(loading, params);
		/***** 初始化事件 ****/
		initListener();
		// When the static service flag is already set, the server-error panel shows at once; the
		// request below is still sent, and netOk restores the content if it succeeds.
		if (EightAsyncHttpResponseHandler.mIsService) {
			net_error.setVisibility(View.GONE);
			server_error.setVisibility(View.VISIBLE);
			rl_refresh_parent.setVisibility(View.GONE);
		}
		// Initial load passes a null frame because there is no refresh animation to stop.
		startTask(PageViewURL.RECOMMEND_SERVICE, null);
	}

	/**** 初始化事件 ****/
	private void initListener() {
		rl_look_more_coupon.setOnClickListener(this);
		page_bt.setOnClickListener(this);
		server_page_bt.setOnClickListener(this);
		rl_bus_captain.setOnClickListener(this);
		rl_service_card.setOnClickListener(this);
		rl_service_activity.setOnClickListener(this);
		rl_service_coupon.setOnClickListener(this);
		rl_service_announce.setOnClickListener(this);
		rl_service_community.setOnClickListener(this);
	}

	/**
	 * Rebuilds the banner dots for a new activity list: it clears the old dots and resets
	 * lastPosition so the index stays inside the new mList.
	 */
	public void initData(List<ItemsBean.RecommendActivitiesListBean> list) {
		mList.clear();
		lastPosition = 0;
		// 初始化小圆点
		ll_service_dot.removeAllViews();
		// 如果大于1，才显示点
		if (list.size() > 1) {
			for (int x = 0; x < list.size(); x++) {

				ImageView image = new ImageView(getActivity());
				image.setImageResource(R.drawable.image_dot);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The 20 is set in pixels, not dp, so the spacing looks different on different
				// screen densities.
				params.leftMargin = 20;
				ll_service_dot.addView(image, params);
				mList.add(image);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_bt:
			/*** 判断当前网络状态（2G/3G/4G/wifi） **/
			if (Utils.getAPNType(getActivity()) == -1) {
				UIUtils.showToastSafe(getString(R.string.net_Error));
				return;
			}
			// Detaches the loading view from whatever parent holds it, then adds it back centered
			// in rl_service before reloading.
			ViewUtils.removeSelfFromParent(loading);
			rl_service.removeView(loading);
			rl_service.addView(loading, params);
			startTask(PageViewURL.RECOMMEND_SERVICE, null);
			break;
		case R.id.server_page_bt:// 重新加载按钮
			// The toast only informs; the reload below runs whether or not the flag is set.
			if (EightAsyncHttpResponseHandler.mIsService) {
				UIUtils.showToastSafe(getString(R.string.net_service_error));
			}
			ViewUtils.removeSelfFromParent(loading);
			rl_service.removeView(loading);
			rl_service.addView(loading, params);
			startTask(PageViewURL.RECOMMEND_SERVICE, null);
			break;
		case R.id.rl_bus_captain:// 巴士车长
			UIUtils.startActivity(getActivity(), BusCaptainActivity.class,
					false);
			break;
		case R.id.rl_service_activity:// 一起去玩
			UIUtils.startActivity(getActivity(), ActsActivity.class, false);
			break;
		// The announce row opens AccountRechargeActivity.
		case R.id.rl_service_announce:
			UIUtils.startActivity(getActivity(),
					AccountRechargeActivity.class, false);
			break;
		case R.id.rl_service_card:// 购买卡券
			UIUtils.startActivity(getActivity(), BuyCardsActivity.class, false);
			break;
		case R.id.rl_service_coupon:// 领优惠券
			UIUtils.startActivity(getActivity(), CouponActivity.class, false);
			break;
		case R.id.rl_service_community:// 摇圈子
			UIUtils.startActivity(getActivity(), CommunityListAct.class, false);
			break;
		// The "more" link opens the same CouponActivity as the coupon row.
		case R.id.rl_look_more_coupon:
			UIUtils.startActivity(getActivity(), CouponActivity.class, false);
			break;
		default:
			break;
		}

	}

	/**
	 * 开始请求数据
	 */
	public void startTask(PageViewURL pvu, final PtrFrameLayout ptrFrameLayout) {
		// Every outcome removes the loading view and, when a refresh frame was passed, calls
		// refreshComplete before switching panels.
		TaskMgr.doGet(getActivity(), pvu, null, new DjHttpRespHandler(true) {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				rl_service.removeView(loading);
				try {
					// Unchecked cast; only the first item is read. An empty response throws
					// IndexOutOfBoundsException and a null sub-list throws NullPointerException;
					// both land in the catch below and show the server-error panel.
					List<ServiceRecommend.ItemsBean> lis = (List<ServiceRecommend.ItemsBean>) list;
					List<ItemsBean.RecommendPromoCouponListBean> recommend_promo_coupon_list = lis
							.get(0).recommend_promo_coupon_list;
					List<ItemsBean.RecommendActivitiesListBean> recommend_activities_list = lis
							.get(0).recommend_activities_list;
					List<ItemsBean.AccessTripartiteListBean> access_tripartite_list = lis
							.get(0).access_tripartite_list;
					// 加载返回的数据
					if (recommend_promo_coupon_list.size() > 0) {
						renderResult(recommend_promo_coupon_list);
						rl_line.setVisibility(View.GONE);
						bottom_line.setVisibility(View.VISIBLE);
					} else {
						// 没有优惠券想隐藏，显示一个分割线
						rl_look_more_coupon.setVisibility(View.GONE);
						coupon_list_View.setVisibility(View.GONE);
						rl_line.setVisibility(View.VISIBLE);
						bottom_line.setVisibility(View.GONE);
					}

					// An empty activity list swaps the pager and dots for the no-picture
					// placeholder.
					if (recommend_activities_list.size() > 0) {
						renderResultActivity(recommend_activities_list);
					} else {
						viewPager.setVisibility(View.GONE);
						ll_service_dot.setVisibility(View.GONE);
						ll_no_picture.setVisibility(View.VISIBLE);
					}
					if (access_tripartite_list.size() > 0) {
						initTheThirdServiceData(access_tripartite_list);
					} else {
						rl_third_service.setVisibility(View.GONE);
						the_third_grid_view.setVisibility(View.GONE);
					}
					// Refresh is ended before netOk makes the content visible again.
					if (ptrFrameLayout != null) {
						ptrFrameLayout.refreshComplete();
					}
					// 显示界面
					netOk();
				} catch (Exception e) {
					e.printStackTrace();
					if (ptrFrameLayout != null) {
						ptrFrameLayout.refreshComplete();
					}
					serverError();
				}

			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				rl_service.removeView(loading);
				if (ptrFrameLayout != null) {
					ptrFrameLayout.refreshComplete();
				}
				netError();
			}

			@Override
			public void onServerError() {
				super.onServerError();
				rl_service.removeView(loading);
				if (ptrFrameLayout != null) {
					ptrFrameLayout.refreshComplete();
				}
				serverError();
			}
		});
	}

	/**
	 * Three states that exclude one another: server error, network error, or content. Each error
	 * state hides the refresh container that holds the content.
	 */
	private void serverError() {
		net_error.setVisibility(View.GONE);
		server_error.setVisibility(View.VISIBLE);
		rl_refresh_parent.setVisibility(View.GONE);
	}

	private void netError() {
		net_error.setVisibility(View.VISIBLE);
		server_error.setVisibility(View.GONE);
		rl_refresh_parent.setVisibility(View.GONE);
	}

	private void netOk() {
		net_error.setVisibility(View.GONE);
		server_error.setVisibility(View.GONE);
		rl_refresh_parent.setVisibility(View.VISIBLE);
	}

	private ThirdServiceAdapter thirdAdapter;

	/**
	 * 初始化第三方服务的数据
	 */
	public void initTheThirdServiceData(
			final List<ItemsBean.AccessTripartiteListBean> list) {
		// Shows the grid and its title only for a non-empty list, and builds a fresh adapter and
		// click listener each time so both see this list.
		if (list.isEmpty() || list.size() == 0) {
			rl_third_service.setVisibility(View.GONE);
			the_third_grid_view.setVisibility(View.GONE);
		} else {
			rl_third_service.setVisibility(View.VISIBLE);
			the_third_grid_view.setVisibility(View.VISIBLE);
			thirdAdapter = new ThirdServiceAdapter(getActivity(), list);
			the_third_grid_view.setAdapter(thirdAdapter);
			// 设置选中背景为空
			the_third_grid_view.setSelector(new ColorDrawable(0));
			the_third_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// While the service flag is set, a click only shows a toast. Otherwise an
					// entry with hasto_login and UserUtils.isAny() opens the login dialog, and any
					// other entry opens ThirdServiceActivity with its url and service_name.
					if (EightAsyncHttpResponseHandler.mIsService) {
						UIUtils.showToastSafe(getString(R.string.net_service_error));
					} else {
						if (list.get(position).hasto_login&& UserUtils.isAny()) {
							DialogUtils.showLoginServiceDialog(getActivity());
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("url",list.get(position).url);
							bundle.putString("service_name",list.get(position).service_name);
							UIUtils.startActivity(getActivity(),ThirdServiceActivity.class, false,bundle);
						}
					}
					// The analytics event is sent on every click, whichever branch ran, tagged
					// with the entry's marking.
					TCAgent.onEvent(getActivity(),"FW_0010_button",list.get(position).marking);
				}
			});
			// notify() must be called while holding the object's monitor, or it throws
			// IllegalMonitorStateException; it wakes at most one thread waiting on the grid view.
			synchronized (the_third_grid_view) {
				thirdAdapter.setmDatas(list);
				thirdAdapter.notifyDataSetChanged();
				the_third_grid_view.notify();
			}
		}

	}

	private RollViewPager.OnItemClickListener onItemClickListener;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	/**
	 * Index in mList of the dot currently shown as selected.
	 */
	private int lastPosition = 0;
	private void renderResultActivity(
			final List<ItemsBean.RecommendActivitiesListBean> list) {
		if (list.isEmpty() || list.size() == 0) {
			viewPager.setVisibility(View.GONE);
			ll_service_dot.setVisibility(View.GONE);
			ll_no_picture.setVisibility(View.VISIBLE);
		} else {
			if (list == null || list.size() == 0) {
				return;
			} else {
				viewPager.setVisibility(View.VISIBLE);
				ll_service_dot.setVisibility(View.VISIBLE);
				ll_no_picture.setVisibility(View.GONE);
				// Dots are rebuilt and lastPosition reset before the pager gets the new URLs.
				initData(list);
				viewPager.setImageUrls(list);

				// The page listener is installed only once; because it reads the mList and
				// lastPosition fields, it keeps working after later refreshes. The start position
				// and auto-roll are set only on that first install.
				if (onPageChangeListener == null) {
					onPageChangeListener = new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int i, float v, int i1) {

						}

						@Override
						public void onPageSelected(int position) {

							if (mList.isEmpty()) {
								return;
							}
							// Maps any pager position to a dot; for example, with 3 dots, position
							// 7 gives dot 1.
							int newPosition = position % mList.size();

							// 取消掉上一次的状态
							mList.get(lastPosition).setImageResource(
									R.drawable.image_dot);

							// 选中当前的点
							mList.get(newPosition).setImageResource(
									R.drawable.image_dot_selected);

							lastPosition = newPosition;
						}

						@Override
						public void onPageScrollStateChanged(int i) {

						}
					};
					viewPager.setOnPageChangeListener(onPageChangeListener);
					// Starts from the middle of the int range, 1073741823; with 3 images,
					// 1073741823 % 3 = 0, so the modulo above maps it to the first dot.
					viewPager.setCurrentItem(Integer.MAX_VALUE / 2);
					viewPager.startRoll();
				}
				// 设置图片点击事件
				if (onItemClickListener == null) {
					// Routes by kind: "Announcement" opens AnnounceDetailAct with flags "acts",
					// "Activity" opens ActsDetailsAct, and any other kind does nothing. A null
					// kind throws NullPointerException.
					onItemClickListener = new RollViewPager.OnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							if (list.get(position).kind.equals("Announcement")) {// 公告类型的活动，跳转到公告
								Intent intent = new Intent(getActivity(),
										AnnounceDetailAct.class);
								intent.putExtra("edconstants.extra.message.what",
										list.get(position).act_id );
								intent.putExtra("flags", "acts");
								intent.putExtra("title", list.get(position).title);
								startActivity(intent);
							} else if (list.get(position).kind.equals("Activity")) { // 活动类型
								Intent intent = new Intent(getActivity(),
										ActsDetailsAct.class);
								intent.putExtra("edconstants.extra.message.what", list.get(position).act_id );
								intent.putExtra("title", list.get(position).title);
								startActivity(intent);
							}
						}
					};
					viewPager.setOnItemClickListener(onItemClickListener);
				} else {
					// When a listener already exists, a new one is still built and set, so it
					// captures the newest list; both branches pass the same extras to the two
					// detail screens.
					onItemClickListener = new RollViewPager.OnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							if (list.get(position).kind.equals("Announcement")) {// 公告类型的活动，跳转到公告
								Intent intent = new Intent(getActivity(),
										AnnounceDetailAct.class);
								intent.putExtra("edconstants.extra.message.what",
										list.get(position).act_id );
								intent.putExtra("flags", "acts");
								intent.putExtra("title", list.get(position).title);
								startActivity(intent);
							} else if (list.get(position).kind.equals("Activity")) { // 活动类型
								Intent intent = new Intent(getActivity(),
										ActsDetailsAct.class);
								intent.putExtra("title", list.get(position).title);
								intent.putExtra("edconstants.extra.message.what",
										list.get(position).act_id );
								intent.putExtra("title", list.get(position).title);
								startActivity(intent);
							}
						}
					};
					viewPager.setOnItemClickListener(onItemClickListener);
				}

			}
		}
	}

	protected void renderResult(
			List<ItemsBean.RecommendPromoCouponListBean> list) {
		// The "more" link and list are visible only when coupons exist; a new adapter is built for
		// each non-empty list.
		if (list == null || list.size() == 0) {
			rl_look_more_coupon.setVisibility(View.GONE);
			coupon_list_View.setVisibility(View.GONE);
		}else{
			rl_look_more_coupon.setVisibility(View.VISIBLE);
			coupon_list_View.setVisibility(View.VISIBLE);
			couponAdapter = new CouponAdapter(null, list);
			coupon_list_View.setAdapter(couponAdapter);
		}
		// notifyAll() needs the list view's monitor, which this block holds; it wakes every thread
		// waiting on that object.
		synchronized (coupon_list_View) {
			couponAdapter.setmDatas(list);
			couponAdapter.notifyDataSetChanged();
			coupon_list_View.notifyAll();
		}
	}

	/****
	 * 优惠券Adapter 内部类
	 *****/
	class CouponAdapter extends
			DefaultAdapter<ItemsBean.RecommendPromoCouponListBean> {

		/**
		 * Limits the row count no matter how many coupons the server returns.
		 */
		private static final int MAX_ITEM_COUNT = 5;

		public CouponAdapter(ListView mListView,
				List<ItemsBean.RecommendPromoCouponListBean> mDatas) {
			super(mListView, mDatas);
		}

		@Override
		public int getCount() {
			// For example, 8 coupons give 5 rows, 3 give 3 rows and null data gives 0.
			return getmDatas() == null ? 0 : Math.min(MAX_ITEM_COUNT,
					getmDatas().size());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Recycles rows: a new row is inflated only when there is no convertView, and its
			// holder is kept in the tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_service_coupon_new);
				mHolder = new ViewHolder(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final ItemsBean.RecommendPromoCouponListBean mCoupon = getmDatas()
					.get(position);

			mHolder.tv_coupon_name.setText(mCoupon.title);

			// With store content "A" and etc "B" the text is "[A]B"; without store content it is
			// only etc.
			if (mCoupon.business_store_content != null) {
				mHolder.tv_coupon_detail.setText("["
						+ mCoupon.business_store_content + "]" + mCoupon.etc);
			} else {
				mHolder.tv_coupon_detail.setText(mCoupon.etc);
			}

			mHolder.tv_sales_price.setText("￥" + mCoupon.real_price);
			mHolder.tv_coupon_price.setText(getString(R.string.coupon_price,
					"" + mCoupon.promo_price));

			// setFlags replaces all paint flags, so anti-aliasing is set again along with the
			// strike-through; this is reapplied on every bind, which suits recycled rows.
			mHolder.tv_coupon_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mHolder.tv_coupon_saled.setText("已售" + mCoupon.selled_count);
			if (mCoupon.avatar != null) {
				ImageLoader.getInstance().displayImage(
						mCoupon.avatar.org_url,// 原图
						mHolder.iv_coupon, EdConstants.OPTIONS);

			} else {
				mHolder.iv_coupon.setImageResource(R.drawable.img_n_bg);
			}

			// State display: sold out shows the sold_none text, the expired status shows the
			// sold_end text, need_appointment hides both state views, and any other case shows the
			// state icon.
			if (!StringUtils.isEmpty(mCoupon.seller_over_state)
					|| !StringUtils.isEmpty(mCoupon.status)) {
				if ("sold_out".equals(mCoupon.seller_over_state)) {
					mHolder.tv_coupon_state.setVisibility(View.VISIBLE);
					mHolder.iv_coupon_state.setVisibility(View.GONE);
					mHolder.tv_coupon_state
							.setText(getString(R.string.sold_none));

				} else if ("已过期".equals(mCoupon.status)) {
					mHolder.tv_coupon_state.setVisibility(View.VISIBLE);
					mHolder.iv_coupon_state.setVisibility(View.GONE);
					mHolder.tv_coupon_state
					.setText(getString(R.string.sold_end));
				} else if ("sold_out".equals(mCoupon.seller_over_state)
						|| "已过期".equals(mCoupon.status)
						|| mCoupon.need_appointment) {
					mHolder.tv_coupon_state.setVisibility(View.GONE);
					mHolder.iv_coupon_state.setVisibility(View.GONE);
				} else {
					mHolder.tv_coupon_state.setVisibility(View.GONE);
					mHolder.iv_coupon_state.setVisibility(View.VISIBLE);
				}
			} else {
				// With both state fields empty, the text is hidden and the icon shows unless the
				// coupon needs an appointment.
				mHolder.tv_coupon_state.setVisibility(View.GONE);
				mHolder.iv_coupon_state.setVisibility(mCoupon.need_appointment
						? View.GONE : View.VISIBLE);
			}

			// A new listener is set on each bind and captures this row's coupon, so a recycled row
			// opens the coupon it now shows.
			mHolder.ll_coupon_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("extra.coupon.what", mCoupon.id);
					bundle.putString("flags", "coupon");
					UIUtils.startActivity(getActivity(),
							CouponDetailActivity.class, false, bundle);
				}
			});

			return convertView;
		}

		/**
		 * Holds the views of one coupon row, found once when the row is inflated.
		 */
		public class ViewHolder {
			public LinearLayout ll_coupon_item;
			public FontsTextView tv_coupon_name, tv_coupon_detail,
					tv_sales_price, tv_coupon_price, tv_coupon_saled,
					tv_money, tv_coupon_state;
			public RoundImageview iv_coupon;
			public ImageView iv_coupon_state;

			public ViewHolder(View convertView) {
				this.ll_coupon_item = (LinearLayout) convertView
						.findViewById(R.id.ll_coupon_item);
				this.iv_coupon = (RoundImageview) convertView
						.findViewById(R.id.iv_coupon);
				this.iv_coupon_state = (ImageView) convertView
						.findViewById(R.id.iv_coupon_state);
				this.tv_coupon_state = (FontsTextView) convertView
						.findViewById(R.id.tv_coupon_state);
				this.tv_coupon_saled = (FontsTextView) convertView
						.findViewById(R.id.tv_coupon_saled);
				this.tv_coupon_name = (FontsTextView) convertView
						.findViewById(R.id.tv_coupon_name);
				this.tv_coupon_detail = (FontsTextView) convertView
						.findViewById(R.id.tv_coupon_detail);
				this.tv_sales_price = (FontsTextView) convertView
						.findViewById(R.id.tv_sales_price);
				this.tv_money = (FontsTextView) convertView
						.findViewById(R.id.tv_money);
				this.tv_coupon_price = (FontsTextView) convertView
						.findViewById(R.id.tv_coupon_price);
			}
		}
	}

}
