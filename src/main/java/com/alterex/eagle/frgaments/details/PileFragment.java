/*
 * Shows a park's charging-pile panel. onCreateView inflates the layout, and onActivityCreated
 * calls initView, which looks up the views and fills them with initData (car or null type) or
 * initBikeData (bike type). Both fill methods choose one of three panels from building_status and
 * the counts, reuse the adapter while the same park item object is shown, and either show the
 * bottom bar or raise the minimum height depending on total_charing_space. setData swaps in a new
 * item. A pager's visibility changes are routed to onResume and onPause for TCAgent page tracking.
 */
package com.alterex.eagle.frgaments.details;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.adapter.charge.ParkBikeItemAdapter;
import com.alterex.eagle.adapter.charge.ParkCarItemAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.alterex.eagle.holder.BattaryHolderNew;
import com.alterex.eagle.holder.BikeBattaryHolderNew;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.NoScrollListView;
import com.alterex.eagle.view.change.WrapContentHeightViewPager;
import com.tendcloud.tenddata.TCAgent;

/**
 * 停车场详情
 */
@SuppressLint("ValidFragment")
public class PileFragment extends NewBaseFragment {
	private BattaryHolderNew mBattHolder;
	private View mPileView;
	private FontsTextView tx_spread;
	private FontsTextView tx_pile;
	private ParkBatt.ParkItem parkItem;
	private String parkType;
	private NoScrollListView lv_main;
	private ParkCarItemAdapter adapterCar;
	/**
	 * The park item the car adapter was built for; it is compared by reference, so a new object
	 * with the same content still rebuilds the adapter.
	 */
	private ParkBatt.ParkItem adapterCarItem;
	private ParkBikeItemAdapter adapterBike;
	private ParkBatt.ParkItem adapterBikeItem;
	private BikeBattaryHolderNew mBikeBattHolder;
	private LinearLayout ll_park_file;
	private LinearLayout tv_park_isready;
	private LinearLayout tv_park_isready_build;
	private RelativeLayout rl_bottom;
	private RelativeLayout pile_parent;
	private WrapContentHeightViewPager vp_main;
	/**
	 * Compared against building_status by calling equals on this constant, so a null status falls
	 * through to the other branches instead of throwing.
	 */
	private String BUILD_FINISHED = "已完成";

	/**
	 * Leaves parkType null, which makes initView fill the car layout.
	 */
	public PileFragment(ParkBatt.ParkItem parkItem) {
		this.parkItem = parkItem;
	}

	public PileFragment(ParkBatt.ParkItem parkItem, String parkType) {
		this.parkItem = parkItem;
		this.parkType = parkType;
	}

	public PileFragment(ParkBatt.ParkItem parkItem, String parkType, WrapContentHeightViewPager vp_main) {
		this.parkItem = parkItem;
		this.parkType = parkType;
		this.vp_main = vp_main;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPileView = inflater.inflate(R.layout.fragment_pile, null);
		// Gives the pager this fragment's root view for position 1.
		if (vp_main != null)
			vp_main.setObjectForPosition(mPileView, 1);
		return mPileView;
	}

	/**
	 * Refills the car layout without looking views up again, so initView must already have run.
	 */
	public void setData(ParkBatt.ParkItem parkItem) {
		this.parkItem = parkItem;
		initData();
	}

	/**
	 * Looks views up again and fills them according to the new type.
	 */
	public void setData(ParkBatt.ParkItem parkItem, String parkType) {
		this.parkItem = parkItem;
		this.parkType = parkType;
		initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		tx_spread = (FontsTextView) mPileView.findViewById(R.id.park_details_pile_spread);
		tx_pile = (FontsTextView) mPileView.findViewById(R.id.park_details_pile_pile);
		lv_main = (NoScrollListView) mPileView.findViewById(R.id.lv_main);
		ll_park_file = (LinearLayout) mPileView.findViewById(R.id.ll_park_file);
		tv_park_isready = (LinearLayout) mPileView.findViewById(R.id.tv_park_isready);
		tv_park_isready_build = (LinearLayout) mPileView.findViewById(R.id.tv_park_isready_build);
		rl_bottom = (RelativeLayout) mPileView.findViewById(R.id.rl_bottom);
		pile_parent = (RelativeLayout) mPileView.findViewById(R.id.pile_parent);
		// Any parkType other than "car", "bike" or null fills nothing.
		if (parkType != null) {
			if (parkType.equals("car")) {
				initData();
			} else if (parkType.equals("bike")) {
				initBikeData();
			}

		} else {
			initData();
		}

	}

	/**
	 * Without piles only the list is hidden; the panels and bottom bar keep their last state. The
	 * adapter is rebuilt for each new park item, and a park with a pile list shows the panel and
	 * list again.
	 */
	private void initBikeData() {
		tx_spread.setText(parkItem.pile_location);
		if (parkItem.is_has_pile == false) {
			lv_main.setVisibility(View.GONE);
		} else {
			if (adapterBike == null || adapterBikeItem != parkItem) {
				adapterBike = new ParkBikeItemAdapter(parkItem.charging_piles, getActivity());
				adapterBikeItem = parkItem;
			}
			// Finished with zero charging spaces shows only tv_park_isready.
			if (BUILD_FINISHED.equals(parkItem.building_status) && parkItem.total_charing_space == 0) {
				ll_park_file.setVisibility(View.GONE);
				tv_park_isready_build.setVisibility(View.GONE);
				tv_park_isready.setVisibility(View.VISIBLE);
			} else if (parkItem.charging_piles == null || !BUILD_FINISHED.equals(parkItem.building_status)) {
				ll_park_file.setVisibility(View.GONE);
				tv_park_isready.setVisibility(View.GONE);
				tv_park_isready_build.setVisibility(View.VISIBLE);
			} else {
				tv_park_isready.setVisibility(View.GONE);
				tv_park_isready_build.setVisibility(View.GONE);
				ll_park_file.setVisibility(View.VISIBLE);
				lv_main.setVisibility(View.VISIBLE);
				// The bike count comes from the list size, e.g. 5 piles gives "共5个"; the car path
				// uses total_charing_space instead.
				tx_pile.setText("共" + parkItem.charging_piles.size() + "个");
				lv_main.setAdapter(adapterBike);
			}
			// Four or more spaces show rl_bottom; fewer set a 400dp minimum height, converted to
			// pixels, on pile_parent.
			if (parkItem.total_charing_space >= 4) {
				rl_bottom.setVisibility(View.VISIBLE);
			} else {
				pile_parent.setMinimumHeight(UIUtils.dip2px(400));
			}

		}
	}

	/**
	 * 更新车库list
	 */
	private void initData() {
		tx_spread.setText(parkItem.pile_location);
		// Only the list is hidden when there are no piles; the panels and the bottom bar keep
		// their last state.
		if (parkItem.is_has_pile == false) {
			lv_main.setVisibility(View.GONE);
		} else {
			if (adapterCar == null || adapterCarItem != parkItem) {
				adapterCar = new ParkCarItemAdapter(parkItem.charging_piles, getActivity());
				adapterCarItem = parkItem;
			}
			// Example: finished with 0 spaces shows the ready panel; any unfinished status shows
			// the building panel; finished with 6 spaces shows the list with "共6个" and, since 6 >=
			// 4, the bottom bar.
			if (BUILD_FINISHED.equals(parkItem.building_status) && parkItem.total_charing_space == 0) {
				ll_park_file.setVisibility(View.GONE);
				tv_park_isready_build.setVisibility(View.GONE);
				tv_park_isready.setVisibility(View.VISIBLE);
			} else if (parkItem.total_charing_space == 0 || !BUILD_FINISHED.equals(parkItem.building_status)) {
				ll_park_file.setVisibility(View.GONE);
				tv_park_isready.setVisibility(View.GONE);
				tv_park_isready_build.setVisibility(View.VISIBLE);
			} else {
				tv_park_isready.setVisibility(View.GONE);
				tv_park_isready_build.setVisibility(View.GONE);
				ll_park_file.setVisibility(View.VISIBLE);
				lv_main.setVisibility(View.VISIBLE);
				tx_pile.setText("共" + parkItem.total_charing_space + "个");
				lv_main.setAdapter(adapterCar);
			}
			if (parkItem.total_charing_space >= 4) {
				rl_bottom.setVisibility(View.VISIBLE);
			} else {
				pile_parent.setMinimumHeight(UIUtils.dip2px(400));
			}

		}
	}

	/**
	 * Detaches the view only when its parent is a FrameLayout; other parents are left alone.
	 */
	private void checkParent(View rootView) {
		ViewParent parent = rootView.getParent();
		if (parent != null && parent instanceof FrameLayout) {
			((FrameLayout) parent).removeView(rootView);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs the lifecycle callbacks only while the fragment is resumed, so TCAgent page
		// tracking follows the pager's visible page.
		if (isVisibleToUser && isResumed()) {
			onResume();
		} else if (!isVisibleToUser && isResumed()) {
			onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start only while the fragment is visible to the user.
		if (getUserVisibleHint()) {
			TCAgent.onPageStart(getActivity(), "ZD_0031_page");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the page end on every pause, whether or not the fragment is visible.
		TCAgent.onPageEnd(getActivity(), "ZD_0031_page");
	}
}
