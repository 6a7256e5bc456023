/*
 * Shows the signed-in user's bike cards in a list and handles binding, activating, recharging and
 * unbinding them. initView puts a loading overlay on rlParent and fetches the card list; on
 * success initData fills countList and the adapter, or shows the empty-state view. A
 * "binding.success" broadcast refetches the list and animates the new card in: it scales in alone
 * through handler message 0 when the list was empty, or addCell first grows the list. Unbinding
 * runs from a row's dialog through startUnbindTask, showUnbindAnim and deleteCell, each starting
 * the next only when its own step ends. The receiver and listener registered in initView are
 * released in onDestroy, which also drops pending handler messages.
 */
package com.alterex.eagle.personal.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.broadcast.ListenerManager;
import com.alterex.eagle.broadcast.ReceiveBroadListener;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BikeCardItem;
import com.alterex.eagle.personal.BikeRechargeActivity;
import com.alterex.eagle.service.BuyCardsActivity;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BikeCardActivity extends BaseActivity implements ReceiveBroadListener {

	@BindView(R.id.bike_card_list_view)
	ListView bikeCardListView;
	@BindView(R.id.btn_bind_new_card)
	Button btnBindNewCard;
	@BindView(R.id.btn_activation_card)
	Button btnActivationCard;
	@BindView(R.id.rl_hint)
	RelativeLayout rlHint;
	@BindView(R.id.ll_bottom)
	LinearLayout llBottom;
	@BindView(R.id.rl_parent)
	RelativeLayout rlParent;

	/**
	 * Backing list of displayed cards; it is replaced by the parsed response list on each full
	 * load, and the current adapter shares that same list object, so add/remove here is what the
	 * rows show after notifyDataSetChanged.
	 */
	private List<BikeCardItem.ItemsBean> countList = new ArrayList<>();
	private BikeCardAdapter adapter;
	/**
	 * Number handed to the call dialog opened from the hint area.
	 */
	private String phone = "400-000-0000";
	/**
	 * One MATCH_PARENT layout reused for every overlay (loading, empty, network error, server
	 * error) added to rlParent.
	 */
	private RelativeLayout.LayoutParams params;
	private View noDataView;
	private View errowView;
	private View serverErrowView;
	private View loadingView;

	@Override
	protected LoadingPage.LoadResult load() {
		// Reports success at once; the card list is fetched afterwards in initView with its own
		// loading overlay.
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_bike_card;
	}

	//注册广播接收者
	private void registerBroad() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("binding.success");
		// Dynamically registered, so it must be paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver,filter);
	}

	@Override
	public View initView(View mLoadedView) {
		//注册广播监听
		ListenerManager.getInstance().registerBroadListener(this);
		//注册广播接收
		registerBroad();
		assignLeftImageRightText(
				R.drawable.back_more_btn_nav,
				getResources().getString(R.string.my_buy_bike_card),
				getResources().getString(R.string.my_card_title));
		// Created before any overlay is added, because every addView on rlParent below uses it.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		noDataView = UIUtils.getBikeNoDataView(R.drawable.captain_card_page_default_bg, getString(R.string.no_binding_bike_card), 0);
		loadingView = ViewUtils.getLoadingView();
		rlParent.addView(loadingView, params);
		// The request starts before the connectivity check below, so the offline view and the
		// loading overlay can both be on screen until the request's error callback removes the
		// loading view.
		startCardListTask();
		initClick();
		// 初始化网络出错界面
		errowView = getErrowView();
		// A type of -1 is the branch this screen treats as offline: it hides the list and bottom
		// bar and overlays the retry view that onNetWork handles.
		if (Utils.getAPNType(this) == -1) {
			llBottom.setVisibility(View.GONE);
			bikeCardListView.setVisibility(View.GONE);
			rlParent.addView(errowView,params);
		}

		return mLoadedView;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		ListenerManager.getInstance().unregisterBroadListener(this);
		unregisterReceiver(receiver);
		// Drops a queued message 0, so showBindAnim cannot run against a destroyed list.
		handler.removeCallbacksAndMessages(null);
	}

	private void initClick() {
		btnBindNewCard.setOnClickListener(this);
		btnActivationCard.setOnClickListener(this);
		rlHint.setOnClickListener(this);
	}


	private void startCardListTask() {

		// Main load path, used on first show and on both retry buttons; it clears and replaces
		// countList rather than merging.
		TaskMgr.doGet(BikeCardActivity.this, PageViewURL.MY_BIEK_CARD_LIST, null, new DjHttpRespHandler(false) {

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				llBottom.setVisibility(View.VISIBLE);
				bikeCardListView.setVisibility(View.VISIBLE);
				// Clears the shared service-error flag, which onServiceWork and the bind button
				// both read before allowing a new action.
				EightAsyncHttpResponseHandler.mIsService = false;
				rlParent.removeView(loadingView);
				try {
					countList.clear();
					BikeCardItem bikeCardItem = JSONUtils.fromJson (json, BikeCardItem.class);
					if (bikeCardItem.items!=null){
						// Reassigns countList to the parsed list; when items is null the list
						// stays cleared and initData is not called, so neither rows nor the empty
						// view are refreshed.
						countList=bikeCardItem.items;
						initData(countList);
					}

				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onNetworkError(Context mContext, ErrorType errorType) {
				super.onCompleted();
				rlParent.removeView(loadingView);

			}

			@Override
			public void onFailure(Throwable throwable) {
				super.onFailure(throwable);
				rlParent.removeView(loadingView);

			}

			@Override
			public void onServerError() {
				super.onServerError();
				// Shows the server error overlay; its retry is handled in onServiceWork.
				serviceError();
				rlParent.removeView(loadingView);
			}
		});
	}

	//新增bike类型卡的动画
	private void startListAnimTask() {
		// Called after a bind succeeds; unlike startCardListTask it keeps the existing countList
		// and adds only the first returned item, so the rest of the response is not merged.
		TaskMgr.doGet(BikeCardActivity.this, PageViewURL.MY_BIEK_CARD_LIST, null, new DjHttpRespHandler(false) {

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				llBottom.setVisibility(View.VISIBLE);
				EightAsyncHttpResponseHandler.mIsService = false;
				rlParent.removeView(loadingView);
				try {
					BikeCardItem bikeCardItem = JSONUtils.fromJson(json, BikeCardItem.class);
					if (bikeCardItem.items != null) {
						// An empty list has no row to measure for addCell, so a fresh adapter is
						// set with the list hidden (alpha 0) and the reveal is queued as message
						// 0; the queued message lets showBindAnim run in a later main-loop pass
						// after setAdapter.
						if (countList.size() == 0) {
							countList.add(0, bikeCardItem.items.get(0));
							adapter = new BikeCardAdapter(countList);
							bikeCardListView.setAlpha(0);
							bikeCardListView.setAdapter(adapter);
							handler.sendEmptyMessage(0);
						} else {
							// The first laid-out row only supplies the height by which addCell
							// grows the list.
							View v = bikeCardListView.getChildAt(0);
							addCell(v, bikeCardItem);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					UIUtils.showToastSafe(getString(R.string.net_service_error));
				}
			}
		});
	}

	// 列表展开后插入新卡
	private void addCell(View v, final BikeCardItem bikeCardItem) {
		// Saved so the list's original layout height (possibly a MATCH_PARENT or WRAP_CONTENT
		// constant) is restored after the grow animation forces explicit pixel heights.
		final int listParamHeight = bikeCardListView.getLayoutParams().height;

		Animation.AnimationListener al = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Order matters: restore the height and hide the list first, then insert the card
				// and notify, so message 0 reveals the new top row with showBindAnim instead of
				// showing it popping in.
				bikeCardListView.setAlpha(0);
				bikeCardListView.getLayoutParams().height = listParamHeight;
				bikeCardListView.requestLayout();
				countList.add(0, bikeCardItem.items.get(0));
				adapter.notifyDataSetChanged();
				handler.sendEmptyMessage(0);
			}
		};
		// 展开动画
		final int initialHeight = v.getMeasuredHeight();
		final int listHeight = bikeCardListView.getHeight();

		// The translation itself is zero-length horizontally; the override mainly drives the list
		// height, e.g. a 600px list with a 200px row is 700px tall at interpolatedTime 0.5 and
		// 800px at the end.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, initialHeight) {

			@Override
			protected void applyTransformation(float interpolatedTime,
											   Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				bikeCardListView.getLayoutParams().height = listHeight
						+ (int) (initialHeight * interpolatedTime);
				bikeCardListView.requestLayout();
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		// One second, matching showBindAnim's reveal that follows it.
		anim.setDuration(1000);
		bikeCardListView.startAnimation(anim);

	}


	private void showBindAnim() {
		// Undoes the alpha 0 set before the insert, then scales the first laid-out row from 0 to
		// full size about its centre while fading it in.
		bikeCardListView.setAlpha(1f);
		View view = bikeCardListView.getChildAt(0);
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(alphaAnim);
		animationSet.addAnimation(anim);
		animationSet.setDuration(1000);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(animationSet);
	}

	private void serviceError() {
		llBottom.setVisibility(View.GONE);
		bikeCardListView.setVisibility(View.GONE);
		// Kept in a field so onServiceWork can remove this exact view before retrying.
		serverErrowView = getServerErrowView();
		rlParent.addView(serverErrowView,params);


	}

	@Override
	protected void onNetWork(View view) {
		super.onNetWork(view);
		if (Utils.getAPNType(this) != -1) {
			// Only the network error view is removed here; a server error overlay, if present,
			// stays until onServiceWork.
			rlParent.removeView(errowView);
			// 服务器出错界面不做处理
			startCardListTask();
		} else {
			UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
		}
	}


	@Override
	public void onServiceWork(View view) {
		super.onServiceWork(view);
		// A true flag means the last request ended in a server error, so retrying is refused with
		// a toast instead of refetching.
		if (!EightAsyncHttpResponseHandler.mIsService) {
			rlParent.removeView(serverErrowView);
			startCardListTask();
		} else {
			UIUtils.showToastSafe(getString(R.string.net_service_error));
		}
	}

	//绑定成功的广播处理
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The filter in registerBroad holds only "binding.success", so this runs after a
			// successful bind; the empty view is removed because a card is about to be added.
			if (intent.getAction().equals(intent.getAction())) {
				try {
					rlParent.removeView(noDataView);
				}catch (Exception e){
					e.printStackTrace();
				}
				startListAnimTask();
			}
		}
	};

	//初始化我的卡数据
	private void initData(List<BikeCardItem.ItemsBean> items) {
		if (items.size() == 0) {
			try {
				// Removing before adding keeps noDataView from being added twice; addView throws
				// if the view already has a parent.
				rlParent.removeView(noDataView);
			}catch (Exception e){}
			rlParent.addView(noDataView,params);
		} else {
			try {
				rlParent.removeView(noDataView);
			}catch (Exception e){}
			// A new adapter over the given list, with a gray blank view appended as a footer after
			// the adapter is set.
			adapter = new BikeCardAdapter(items);
			bikeCardListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			bikeCardListView.addFooterView(getBlankGrayView());
		}

	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rl_left:
				finish();
				break;
			case R.id.rl_right:
				UIUtils.startActivity(BikeCardActivity.this, BuyCardsActivity.class, false);
				break;
			case R.id.rl_hint:

				DialogUtils.showCallTelDialog(BikeCardActivity.this, phone,
						getResources().getString(R.string.call_service_phone),
						getResources().getString(R.string.cancel),
						getResources().getString(R.string.call), 1);
				break;
			// 绑定新卡
			case R.id.btn_bind_new_card:
				// Passes the current count to the user object from SPUtils before leaving this
				// screen.
				UserUtils.loadUserFromSp().setMy_products_count(countList.size());
				if (Utils.getAPNType(this) == -1){
					UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
				}else {
					// Binding requires a network connection, no pending server error, and a stored
					// phone that is non-null, non-empty and not the literal string "null";
					// otherwise a toast or the bind-phone dialog is shown.
					if (EightAsyncHttpResponseHandler.mIsService) {
						UIUtils.showToastSafe(getResources().getString(R.string.net_service_error));
					} else {
						if (Utils.getAPNType(this) != -1 && !EightAsyncHttpResponseHandler.mIsService) {
							if (UserUtils.loadUserFromSp().getPhone() != null && !UserUtils.loadUserFromSp().getPhone().isEmpty() && !UserUtils.loadUserFromSp().getPhone().equals("null")) {
								// At most three cards: with 2 bound the bind page opens with
								// cardCount 2, with 3 only the tips toast appears.
								if (countList.size() < 3) {
									// 跳转绑定页面
									Bundle b=new Bundle();
									b.putInt("cardCount",countList.size());
									UIUtils.startActivity(BikeCardActivity.this,BindBikeCardActivity.class, false,b);
								} else {
									UIUtils.showToastSafe(R.string.bind_card_count_tips);
								}
							} else {
								DialogUtils.showBindDialog(BikeCardActivity.this, getResources().getString(R.string.bind_phone_hint));
							}
						}
					}
				}
				break;
			// 激活新卡
			case R.id.btn_activation_card:
				UserUtils.loadUserFromSp().setMy_products_count(countList.size());
				UIUtils.startActivity(BikeCardActivity.this, ActiveCardActivity.class, false);
				break;
			default:
				break;
		}
	}

	//接收广播更新信息
	@Override
	public void receiveBroadInfo() {
		// Listener-driven refresh: the old list is cleared and the old adapter notified first, so
		// if the response has no items the list shows empty rows; the empty view is not added
		// here.
		TaskMgr.doGet(BikeCardActivity.this, PageViewURL.MY_BIEK_CARD_LIST, null, new DjHttpRespHandler(false) {

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					BikeCardItem bikeCardItem = JSONUtils.fromJson (json, BikeCardItem.class);
					if (countList!=null){
						countList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					if (bikeCardItem.items!=null){
						countList=bikeCardItem.items;
						adapter = new BikeCardAdapter(countList);
						bikeCardListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}catch (Exception e){

				}
			}

		});
	}

	/**
	 * Inner adapter over one card list; row actions (unbind, details, recharge) are wired per row
	 * and capture that row's position and view for the unbind animations.
	 */
	public class BikeCardAdapter extends BaseAdapter {

		private List<BikeCardItem.ItemsBean> bikeList;

		public BikeCardAdapter(List<BikeCardItem.ItemsBean> bikeList) {
			this.bikeList = bikeList;
		}

		@Override
		public int getCount() {
			return bikeList == null ? 0 : bikeList.size();
		}

		@Override
		public Object getItem(int position) {
			return bikeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			final View view;
			//先判断插入的条目用的是否是缓存的convertView，不是就从新的布局
			final ViewHolder vh;
			// Rows collapsed by deleteCell keep a shrunken height and GONE visibility, so a
			// recycled view with needInflate set is replaced by a fresh inflation instead of being
			// reused.
			if (convertView==null){
				view= getLayoutInflater().inflate(R.layout.item_my_bike_card,parent,false);
				setViewHolder(view);
			}
			//是缓存的还要判断是否被标记需要重新inflate，是就重新初始化
			else{
				if(((ViewHolder)convertView.getTag()).needInflate==true){
					view = getLayoutInflater().inflate(R.layout.item_my_bike_card,parent,false);
					setViewHolder(view);
				}
				else{
					view = convertView;
				}
			}
			vh=(ViewHolder) view.getTag();
			final BikeCardItem.ItemsBean bikeItem = bikeList.get(position);
			// Shows the card's list_price as the balance text and the card number in upper case;
			// card_number must be non-null here.
			vh.tv_card_extra.setText("余额·"+bikeItem.list_price+"盾");
			vh.tv_card_number.setText("卡号："+ bikeItem.card_number.toUpperCase());
			// Only status 1 and 0 change the lock icon; any other value leaves whatever visibility
			// the recycled view had.
			if (bikeItem.lock_status==1){
				vh.iv_lock.setVisibility(View.VISIBLE);
			}else if (bikeItem.lock_status==0){
				vh.iv_lock.setVisibility(View.GONE);
			}

			// Captured so the confirm callback can collapse this exact row view after the unbind
			// request.
			final View cellView=view;
			//解绑的 dialog
			vh.tv_unbinding_card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.showMdDialog(BikeCardActivity.this,
							null,
							String.format(getString(R.string.unbind_card_tips), bikeItem.card_number.substring(bikeItem.card_number.length() - 4).toUpperCase()),
							getResources().getString(R.string.unbinding_wait),
							getResources().getString(R.string.unbinding_sure),
									new DialogUtils.OnClickConfirmListener() {
										@Override
										public void onConfirm() {
											startUnbindTask(bikeItem.card_number,position,cellView);
											}

											@Override
											public void onCancel() {

											}
									});
						}
					});

			//点击消费明细
			vh.btn_consumer_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("bike.card.number", bikeItem.card_number);
					bundle.putString("card_price",String.valueOf(bikeItem.list_price));
					UIUtils.startActivity(BikeCardActivity.this, BikeCardExpenseDetailActivity.class, false, bundle);
				}
			});
			//点击充值按钮
			vh.btn_to_recharge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlocked cards (0) open the recharge page; locked cards (1) get a call
					// dialog using the servicePhone stored in SPUtils, empty if none was saved.
					if (bikeItem.lock_status==0){
						Bundle bundle = new Bundle();
						bundle.putString("bike.recharge.card.number", bikeItem.card_number);
						UIUtils.startActivity(BikeCardActivity.this, BikeRechargeActivity.class, false, bundle);
					}else if (bikeItem.lock_status==1){
						DialogUtils.showCallTelDialog(
								BikeCardActivity.this,
								SPUtils.getString("servicePhone", ""),
								getResources().getString(R.string.go_recharge_lock_card_tips),
								getResources().getString(R.string.know_btn),
								getResources().getString(R.string.call_phone), 1);
					}
				}
			});

			return view;
		}

			private void setViewHolder(View view) {
				 ViewHolder vh=new ViewHolder();
				 vh.tv_card_extra=(TextView) view.findViewById(R.id.tv_card_extra);
				 vh.tv_unbinding_card=(TextView) view.findViewById(R.id.tv_unbinding_card);
				 vh.tv_card_number=(TextView) view.findViewById(R.id.tv_card_number);
				 vh.btn_to_recharge=(Button) view.findViewById(R.id.btn_to_recharge);
				 vh.btn_consumer_details=(Button) view.findViewById(R.id.btn_consumer_details);
				 vh.iv_lock=(ImageView)view.findViewById(R.id.iv_lock);
				 // A fresh holder starts unmarked; deleteCell sets the flag only on the row it
				 // collapses.
				 vh.needInflate=false;
				 view.setTag(vh);
			}
		}

		/**
		 * Cached row views plus the needInflate marker that getView checks before reusing a
		 * convertView.
		 */
		public class ViewHolder{
			public TextView  tv_card_extra,tv_unbinding_card,tv_card_number;
			public ImageView iv_lock;
			public Button btn_to_recharge,btn_consumer_details;
			public boolean needInflate;
		}


	/**
	 * 解绑卡按钮点击事件触发异步任务
	 */
		private void startUnbindTask(String card_number, final int position, final  View view) {
			RequestParams param = new RequestParams();
			param.put("card_number", card_number);
			// Sends only the card number; success is decided by the response body, not just the
			// HTTP status.
			TaskMgr.doPost(BikeCardActivity.this, PageViewURL.UNBIND_CARD, param, new DjHttpRespHandler(false) {
				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);
					try {
						final JSONObject objGson = new JSONObject(json);
						// Only a true "unbind_phone" field starts the removal animation; a false
						// or missing field or unparsable JSON leaves the list unchanged and shows
						// nothing.
						if (objGson.optBoolean("unbind_phone")) {
							showUnbindAnim(view,position);
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					super.onFailure(throwable);
				}

				/**
				 * 自定义的错误提示
				 * @param error_response
				 */
				@Override
				public void onFailureResult(byte[] error_response) {
					super.onFailureResult(error_response);
					String str;
					try {
						// The error body is read as JSON and its "error" field is toasted; a body
						// that is not JSON is only logged.
						str = new String(error_response);
						JSONObject obj = new JSONObject(str);
						UIUtils.showToastSafe(obj.optString("error"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		}

	// 渐变动画
	private void showUnbindAnim(final View view,final int position) {
		UIUtils.showToastSafe(R.string.unbind_card_success);
		// Converts the adapter position into a child index among the rows on screen, e.g. position
		// 5 with first visible position 3 gives child 2.
		final View child=bikeCardListView.getChildAt(position - bikeCardListView.getFirstVisiblePosition());
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		// Shrinks toward the centre while fading out over 900ms, the reverse of showBindAnim.
		ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(alphaAnim);
		animationSet.addAnimation(anim);
		animationSet.setDuration(900);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Keeps the row invisible and inert after the animation ends, so it does not flash
				// back or accept taps before deleteCell collapses it.
				child.setAlpha(0);
				child.setEnabled(false);
				child.setFocusable(false);
				// The collapse and the list removal happen only for a non-null captured row view.
				if (view!=null){
					deleteCell(view,position);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		child.startAnimation(animationSet);
	}


	private void deleteCell(final View v,final int index){
		Animation.AnimationListener al=new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				// index is the position captured when the row was bound, so the card removed is
				// the one the dialog was opened for as long as the list was not rebuilt meanwhile.
				countList.remove(index);
				ViewHolder vh=(ViewHolder)v.getTag();
				// Marks the collapsed row so getView inflates a new view instead of reusing this
				// shrunken, GONE one.
				vh.needInflate=true;
				adapter.notifyDataSetChanged();
				// After the last card is removed the empty-state view is shown, removed first so
				// it is never added twice.
				if (countList.size() == 0) {
					try {
						rlParent.removeView(noDataView);
					} catch (Exception e) {
					}
					rlParent.addView(noDataView, params);
				}

			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}};

		final int initialHeight=v.getMeasuredHeight();

		Animation anim=new Animation(){
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t){
				// Height falls linearly, e.g. a 300px row is 225px at interpolatedTime 0.25; at
				// exactly 1 the row is hidden instead of set to height 0.
				if(interpolatedTime==1){
					v.setVisibility(View.GONE);
				}else{
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds(){
				// Tells the framework this animation changes layout bounds, so the list re-lays
				// out during each frame.
				return true;
			}
		};

		if(al!=null){anim.setAnimationListener(al);}
		// 800ms collapse, running only after the 900ms fade in showUnbindAnim has ended.
		anim.setDuration(800);
		v.startAnimation(anim);
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 is the only case handled; it is sent when a newly bound card should be
			// revealed with showBindAnim.
			switch (msg.what){
				case 0:showBindAnim();
					break;
			}
		}
	};

}
