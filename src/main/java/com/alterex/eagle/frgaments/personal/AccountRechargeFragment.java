/*
 * Shows a list of recharge products fetched from the server, lets the user pick one, and then
 * sends them on with that choice. `onActivityCreated` first reads the host intent's extras and
 * then builds the view; `startGetListTask` fills `mList` and `chargeAdapter` through `initData`. A
 * loading, offline or server-error view is swapped into `rl_recharge` in its place. Tapping a row
 * sets `canRecharge`, fills the shield and cost labels and builds the `bundle` field. `onClick`
 * later passes that bundle to the confirm screen, or sends the user to login or a phone-binding
 * dialog instead. Pull-to-refresh and any broadcast from `ListenerManager` clear the displayed
 * selection before, or without, reloading.
 */
package com.alterex.eagle.frgaments.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.base.NewBaseFragment;
import com.alterex.eagle.broadcast.ListenerManager;
import com.alterex.eagle.broadcast.ReceiveBroadListener;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.RechargeShield;
import com.alterex.eagle.personal.AccountSaleAct;
import com.alterex.eagle.personal.pay.keyboard.ChargeComfirmActivity;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.VerticalListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class AccountRechargeFragment extends NewBaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,ReceiveBroadListener {
	private Button btn_account_recharge_commit;

	private VerticalListView lv_recharge_list;
	/**
	 * Starts empty so `onItemClick`'s bounds check works before any data arrives; `initData`
	 * replaces the reference with the server's list, which the adapter then shares.
	 */
	private List<RechargeShield.ShieldItem> mList = new ArrayList<RechargeShield.ShieldItem>();
	private RelativeLayout rl_recharge;
	private LinearLayout ll_recharge_btn;
	private FontsTextView tv_recharge_tips;
	private TextView tv_recharge_cost;
	private TextView tv_recharge_shield;
	private ListenerManager listenerManager ;
	private TextView tv_sale_exchange;
	/**
	 * Root view kept across `onCreateView` calls so a recreated fragment view reuses the same
	 * inflated layout and its bound children.
	 */
	private View view;
	private ScrollView sol_sucess;
	/**
	 * One MATCH_PARENT layout shared by the loading, offline and server-error views, each of which
	 * fills `rl_recharge` when added.
	 */
	private RelativeLayout.LayoutParams params;
	private View mLoadingView;
	private View errorViewok;
	private View serverErrowView;
	/**
	 * Set to true on the first row tap; `onClick` only opens the confirm screen when this is true,
	 * otherwise it shows the select-a-product toast.
	 */
	private boolean canRecharge = false;
	
	private PayAdapter chargeAdapter;
	/**
	 * Built in `onItemClick` from the tapped product and read in `onClick`, so it holds the last
	 * row the user selected.
	 */
	private Bundle bundle;
	private PtrFrameLayout rl_refresh_parent;//下拉刷新
	private Bundle extras;
	/**
	 * Read from the host intent in `getBundle` and copied into every selection bundle under the
	 * same key.
	 */
	private boolean isToSlide;
	
	
	
	@SuppressLint("ValidFragment")
	public AccountRechargeFragment(){
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused root may still be attached to the container from the previous view; it is
		// detached here because a view can have only one parent.
		if(view != null){
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent != null){
				parent.removeView(view);
			}
		}
		else {
			view = inflater.inflate(R.layout.fragment_account_recharge, null);
		}
		
		return view;
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// `getBundle` must run before `initView` so `isToSlide` is set before any row tap copies
		// it into the selection bundle.
		getBundle();
		initView();
	}


	/**
	 * 获取支付的绑定数据
	 */
	private void getBundle() {
		// Extras come from the host activity's intent, not from fragment arguments; a missing
		// bundle is replaced with an empty one so `extras` is never null afterwards.
		extras = getActivity().getIntent().getExtras();
		 if(extras != null){
			 isToSlide = extras.getBoolean("edconstants.extra.what");
		 }else {
			extras = new Bundle();
		}
		
	
	}

	/**
	 * 初始化界面及各种点击事件
	 */
	private void initView() {
		listenerManager = ListenerManager.getInstance() ;
		// Registered here each time the view is rebuilt, and unregistered in onDestroyView (and
		// again in onDestroy). Each broadcast calls receiveBroadInfo, which clears the current
		// selection.
		listenerManager.registerBroadListener(this);
        rl_refresh_parent = (PtrFrameLayout)view.findViewById(R.id.rl_refresh_parent);
		sol_sucess = (ScrollView) view.findViewById(R.id.sol_sucess);
		tv_sale_exchange = (TextView) view.findViewById(R.id.tv_sale_exchange);
		tv_recharge_tips = (FontsTextView) view.findViewById(R.id.tv_recharge_tips);
		btn_account_recharge_commit = (Button) view.findViewById(R.id.btn_account_recharge_commit);
		ll_recharge_btn = (LinearLayout) view.findViewById(R.id.ll_recharge_btn);
		tv_recharge_cost = (TextView) view.findViewById(R.id.tv_recharge_cost);
		tv_recharge_shield = (TextView) view.findViewById(R.id.tv_recharge_sheild);
		rl_recharge = (RelativeLayout) view.findViewById(R.id.rl_recharge);
		lv_recharge_list = (VerticalListView) view.findViewById(R.id.lv_recharge_list);
		lv_recharge_list.setOnItemClickListener(this);
		mLoadingView = ViewUtils.getLoadingView();
		// Wraps a new MATCH_PARENT params object in another copy; the result is the shared
		// `params` used for every overlay view.
		params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rl_recharge.addView(mLoadingView, params);
		
		btn_account_recharge_commit.setOnClickListener(this);

		//加载数据
		startGetListTask(PageViewURL.PRODUCTS_LIST);

		//网络异常的文字
		if(Utils.getAPNType(getActivity()) == -1){
			// The request above is already started; when the device reports no network (type -1),
			// the loading view is swapped for the offline view and the purchase controls are
			// hidden.
			rl_recharge.removeView(mLoadingView);
		    errorViewok = getErrowView();
		    /** 隐藏掉圆盾买车按钮，以及兑换按钮 **/
		    ll_recharge_btn.setVisibility(View.GONE);
		    tv_recharge_tips.setVisibility(View.GONE);
			tv_sale_exchange.setVisibility(View.GONE);
			rl_recharge.addView(errorViewok, params);
			
		}
		tv_sale_exchange.setOnClickListener(this);
		
		MaterialHeader header = UIUtils.getRefreshView(getActivity(),rl_refresh_parent);
		rl_refresh_parent.setHeaderView(header);
		rl_refresh_parent.addPtrUIHandler(header);
		rl_refresh_parent.setPtrHandler(new PtrDefaultHandler2() {
		    @Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Clears the shown selection only after data has loaded once; the list is then
				// requested again, and `refreshComplete` is called from each response callback.
				if(chargeAdapter != null){
			    	chargeAdapter.setSelectItem(-1);
			    	chargeAdapter.notifyDataSetInvalidated();
			    	tv_recharge_shield.setText("");
					tv_recharge_cost.setText("");
					btn_account_recharge_commit.setClickable(false);
					btn_account_recharge_commit.setBackgroundColor(getResources().getColor(R.color.text_common_low));	
				}
				startGetListTask(PageViewURL.PRODUCTS_LIST);
				
			}
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				return false;
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,View content, View header) {
				return PtrDefaultHandler2.checkContentCanBePulledDown(frame,content, header);
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The blank footer row sits at position `mList.size()`, e.g. position 4 with four
		// products, so taps on it are ignored here.
		if (position >= mList.size()) {
			return;
		}
		canRecharge = true;//点击列表可以使充值按钮可点击
		chargeAdapter.setSelectItem(position);
		chargeAdapter.notifyDataSetInvalidated();
		// Labels show the selected product, e.g. `list_price` 100 and `price` 10 give "100盾" and
		// "10元".
		tv_recharge_shield.setText(mList.get(position).list_price+ "盾");
		tv_recharge_cost.setText(mList.get(position).price+ "元");
		btn_account_recharge_commit.setClickable(true);
		btn_account_recharge_commit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_ripple));
		// A fresh bundle per tap, so only the latest selection is passed to the confirm screen.
		bundle = new Bundle();
		bundle.putSerializable("extra.pay.info", mList.get(position));
		bundle.putBoolean("edconstants.extra.what", isToSlide);
		bundle.putString("bikeOrcar", "car");
	}
	/**
	 * 重新连接网络的点击事件
	 */
	@Override
	protected void onNetWork(View v) {
		super.onNetWork(v);
		// Retry from the offline view: with no network yet only a toast is shown; otherwise the
		// offline view is replaced by the loading view and the list is requested again.
		if(Utils.getAPNType(getActivity()) == -1){
			UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
		}else{
			rl_recharge.removeView(errorViewok);
			rl_recharge.addView(mLoadingView, params);
			// 加载数据
			startGetListTask(PageViewURL.PRODUCTS_LIST);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here matches the registration in `initView`, which runs again whenever the
		// view is rebuilt.
		listenerManager.unregisterBroadListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		listenerManager.unregisterBroadListener(this);
	}
	
	/**
	 * 联网下载数据
	 */
	private void startGetListTask(PageViewURL pvu) {

		// These params are never handed to `doGet`, which is given null.
		RequestParams params = new RequestParams();
        params.put("t", 0);
		
		TaskMgr.doGet(getActivity(), pvu, null, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Each callback ends the pull-to-refresh animation, so a refresh finishes on
				// success, network error and server error alike.
				rl_refresh_parent.refreshComplete();
				ll_recharge_btn.setVisibility(View.VISIBLE);
				tv_recharge_tips.setVisibility(View.VISIBLE);
				tv_sale_exchange.setVisibility(View.VISIBLE);
				rl_recharge.removeView(mLoadingView);
				// Parse failures are caught and dropped; the loading view is already removed and
				// the list keeps its previous contents.
				try {
					RechargeShield product = JSONUtils
							.fromJson(content, RechargeShield.class);
					if (product != null) {
						// 加载流程逻辑
						initData(product.items);

					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onNetworkError(Context context, ErrorType errorType) {
				// On a network error only the loading view is removed; no error view is added and
				// the list keeps its previous contents.
				super.onCompleted();
				rl_refresh_parent.refreshComplete();
				rl_recharge.removeView(mLoadingView);
			}

			@Override
			public void onServerError() {
				super.onServerError();
				rl_refresh_parent.refreshComplete();
				onServiceError();
			}
		});
	}
	
	/**
	 * Replaces the loading view with the server-error view and hides the purchase controls until
	 * `onServiceWork` retries.
	 */
	public void onServiceError(){
		rl_recharge.removeView(mLoadingView);
		serverErrowView = getServerErrowView();
	    ll_recharge_btn.setVisibility(View.GONE);
	    tv_recharge_tips.setVisibility(View.GONE);
		tv_sale_exchange.setVisibility(View.GONE);
		rl_recharge.addView(serverErrowView, params);
	}
	
	/**
	 * 服务器异常重新点击操作
	 */
	@Override
	public void onServiceWork(View v) {
		super.onServiceWork(v);
		// Retry from the server-error view: the error view is removed before the loading view is
		// added, so `rl_recharge` holds only one overlay at a time.
		rl_recharge.removeView(serverErrowView);
		rl_recharge.addView(mLoadingView, params);
		startGetListTask(PageViewURL.PRODUCTS_LIST);
	}
	
	/**
	 * 加载充值数据
	 * @param rechargeItems 
	 *
	 */
	private void initData(List<RechargeShield.ShieldItem> rechargeItems) {
		// The adapter is created once; later loads hand it the new list and notify, so the footer
		// added below is attached a single time and refreshes do not stack footers.
		mList = rechargeItems;
		if (chargeAdapter == null) {
			chargeAdapter = new PayAdapter(getActivity(), mList);
			lv_recharge_list.setAdapter(chargeAdapter);
			lv_recharge_list.addFooterView(getBlankGrayView());
        } else {
        	// The adapter's `list` field is set directly so it reads the same list that
        	// `onItemClick` indexes.
        	chargeAdapter.list = mList;
        	chargeAdapter.notifyDataSetChanged();
        }
		
	}
	
	
	/**
	 * 列表底部的灰色空白视图
	 * @return
	 */
	private View getBlankGrayView(){
		// Inflated with a null parent, so layout params from the root of `blank_gray_view` are not
		// applied.
		return getActivity().getLayoutInflater().inflate(R.layout.blank_gray_view, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_account_recharge_commit:
			// Users for whom `isAny()` is true are sent to the login screen, with the stored phone
			// number prefilled, instead of recharging.
			if (UserUtils.loadUserFromSp().isAny()) {
				Bundle bundle = new Bundle();
				bundle.putString("screen", "screen");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(getActivity(), LoginActivity.class, false,
						bundle);
				UIUtils.bottomEnter(getActivity());
			} else {
				if(canRecharge){
					// A missing phone, an empty phone or the literal string "null" all count as
					// unbound and open the bind dialog instead of the confirm screen.
					if (UserUtils.loadUserFromSp().getPhone() == null
							|| UserUtils.loadUserFromSp().getPhone().isEmpty()
							|| UserUtils.loadUserFromSp().getPhone().equals("null")) {
						DialogUtils
						.showBindDialog(
								getActivity(),
								getResources().getString(
										R.string.recharge_tip));

					} else if(isToSlide){
						// The confirm screen receives the bundle built by the last `onItemClick`,
						// carrying the product, `isToSlide` and the "car" marker.
						UIUtils.startActivity(getActivity(),
								ChargeComfirmActivity.class,false,bundle);//跳到充值确认页
					}
                    else{
						UIUtils.startActivity(getActivity(),
								ChargeComfirmActivity.class,false,bundle);
					}
				}else {
					// With no product chosen yet, the button is made unclickable and the user is
					// asked to select one.
					btn_account_recharge_commit.setClickable(false);
					UIUtils.showToastSafe(R.string.please_select_account);
				}

			}

			break;
		case R.id.tv_sale_exchange:
			UIUtils.startActivity(getActivity(), AccountSaleAct.class, false, null);

			
			break;

		default:
			break;
		}
	}

	@Override
	public void receiveBroadInfo() {
		// Clears the visible selection and greys out the button; `canRecharge` and `bundle` are
		// left as they were.
		if(chargeAdapter != null){
			chargeAdapter.setSelectItem(-1);
			chargeAdapter.notifyDataSetInvalidated();
			tv_recharge_shield.setText("");
			tv_recharge_cost.setText("");
			btn_account_recharge_commit.setClickable(false);
			btn_account_recharge_commit.setBackgroundColor(getResources().getColor(R.color.text_common_low));	
		}
	}



	@Override
	public void onResume() {
		super.onResume();
		// Page timing for analytics: `onPageStart` here is paired with `onPageEnd` in `onPause`
		// under the same page name.
		TCAgent.onPageStart(getActivity(), "WD_0130_page");
	}



	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "WD_0130_page");
	}



	/**
	 * 充值列表的adapter数据绑定
	 *
	 */
	class PayAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		/**
		 * Index of the highlighted row; -1 highlights none, because no position equals it.
		 */
		private int selectItem = -1;
		private List<RechargeShield.ShieldItem> list ;
		private Map<String, Bitmap> bmBuffer = new HashMap<String, Bitmap>();
		public PayAdapter(Context context, List<RechargeShield.ShieldItem> mList) {
			this.mInflater = LayoutInflater.from(context);
			this.list = mList;
			this.mContext = context;

		}
		
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, while `getItem` and `getView` expect a non-null
			// list.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder; //声明ViewHolder
			// Rows are recycled; the `ViewHolder` stored in the tag avoids repeated `findViewById`
			// calls on reused views.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_pay_recharge_new, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			 RechargeShield.ShieldItem mSheildItem = list.get(position);
			 viewHolder.tvListPrice.setText(mSheildItem.list_price+"盾");
			 viewHolder.tvPrice.setText("售价：¥"+mSheildItem.price);
			
			 //设置角标文件的设置图片
			 if(mSheildItem.corner_img != null){
				 // The corner badge image is shown and loaded only when `corner_img` is non-null,
				 // and hidden otherwise so recycled rows do not keep an old badge.
				 viewHolder.ivCornerImg.setVisibility(View.VISIBLE);
				 Picasso.with(getActivity().getApplicationContext()).load(mSheildItem.corner_img).into(viewHolder.ivCornerImg);
			 }else {
				 viewHolder.ivCornerImg.setVisibility(View.GONE);
			}
			 
			 //选中效果//选中后盾列表的头和尾变色，id和白色背景图相同
			if (position == selectItem) {
				// The top and bottom highlight images mark only the row whose position equals
				// `selectItem`.
				viewHolder.ivTop.setVisibility(View.VISIBLE);
				viewHolder.ivBottom.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivTop.setVisibility(View.GONE);
				viewHolder.ivBottom.setVisibility(View.GONE);
			}
			
			// Hidden first so a recycled row never shows an old slogan; it is shown only when
			// `slogon` is non-null, non-empty and not the text "null".
			viewHolder.tvSlogon.setVisibility(View.GONE);
			if (mSheildItem.slogon != null) {//设置广告语
				if (mSheildItem.slogon.equals("") || mSheildItem.slogon.isEmpty() || mSheildItem.slogon.equals("null") || mSheildItem.slogon == null) {//若后台返回的数据为空
					viewHolder.tvSlogon.setVisibility(View.GONE);//广告语隐藏
				}else {//广告语正常显示且设置数值
					viewHolder.tvSlogon.setVisibility(View.VISIBLE);
					viewHolder.tvSlogon.setText(mSheildItem.slogon);
				}
				
			}
			
			//设置右侧的图片
			viewHolder.ivRightImg.setTag(mSheildItem.discount_img);
			// The tag was just set to `discount_img`, so this branch depends only on
			// `discount_img` being non-null; otherwise the default picture shows instead of the
			// right-hand image.
			if(viewHolder.ivRightImg.getTag() != null && viewHolder.ivRightImg.getTag().equals(mSheildItem.discount_img) && mSheildItem.discount_img != null){
				viewHolder.ivRightImg.setVisibility(View.VISIBLE);
				viewHolder.rl_right_pic.setVisibility(View.VISIBLE);
				viewHolder.iv_default_pic.setVisibility(View.GONE);
				Picasso.with(mContext).load(mSheildItem.discount_img).into(viewHolder.ivRightImg);
			}
			else {//没有右侧图片显示的时候默认显示的图片
				viewHolder.ivRightImg.setVisibility(View.GONE);
				viewHolder.rl_right_pic.setVisibility(View.GONE);//更换背景图
				viewHolder.iv_default_pic.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
		
		/**
		 * 解决findViewById的优化
		 *
		 */
		class ViewHolder{
			private ImageView ivCornerImg;
			private ImageView ivRightImg;
			private ImageView ivBottom;
			private ImageView ivTop;
			private TextView  tvListPrice;
			private TextView  tvPrice;
			private TextView tvSlogon;
			private ImageView iv_default_pic;
			private RelativeLayout rl_right_pic;
			/**
			 * Looks up each row child once at inflation; `getView` then reuses these references
			 * for every position bound to this row.
			 */
			public ViewHolder(View convertView){
				ivCornerImg = (ImageView) convertView.findViewById(R.id.iv_corner_img);
				ivRightImg = (ImageView) convertView.findViewById(R.id.iv_right_img);
				ivBottom = (ImageView) convertView.findViewById(R.id.tv_bottom);
				ivTop = (ImageView) convertView.findViewById(R.id.tv_top);
				tvListPrice = (TextView) convertView.findViewById(R.id.tv_list_price);
				tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
				tvSlogon = (TextView) convertView.findViewById(R.id.tv_slogon);
				iv_default_pic = (ImageView) convertView.findViewById(R.id.iv_default_pic);
				rl_right_pic = (RelativeLayout) convertView.findViewById(R.id.rl_right_pic);
			}
			
		}

	}

	

}
