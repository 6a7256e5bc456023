/*
 * Builds the park cards for a looping ViewPager on the search result screen and also listens to
 * that pager's page changes. For a non-null list, the constructor inflates a card for the last
 * item. When there is more than one item, it adds one card per item and then a card for the first
 * item, filling each card through initView and then fillData. onPageSelected jumps from the two
 * edge copies to the matching real card without animation, so swiping appears endless. fillData
 * sets the name badge, operator row, charge counts and fee text, and wires the detail,
 * nearby-pictures, hide and navigation clicks. The hosting SearchResultAct supplies the context
 * and a refresh flag.
 */
package com.alterex.eagle.aslide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView.BufferType;

import com.amap.api.services.core.LatLonPoint;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.R;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.amap.SearchResultAct;
import com.alterex.eagle.arround.ArroundPicsAct;
import com.alterex.eagle.details.ParkDetailsAct;
import com.alterex.eagle.model.ParkBatt.ParkItem;
import com.alterex.eagle.model.ParkBatt.ParkItem.PileFee;
import com.alterex.eagle.tools.FileUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SlideMenuAdapterCycle extends PagerAdapter implements
		OnPageChangeListener {
	private LayoutInflater mInflater;
	/**
	 * Pages in ViewPager order. With N > 1 items this holds N+2 views: index 0 repeats the last
	 * item, index N+1 repeats the first, and positions 1..N are the real items.
	 */
	public LinkedList<View> mViews;
	private ViewPager mViewPager;
	/**
	 * Set by onPageSelected after any wrap-around jump, so with more than one page it stays within
	 * 1..N.
	 */
	public int currPosition;
	private List<ParkItem> mList;
	private SearchResultAct mContext;
	private OnHidePagerListener mHidePagerListener;
	/**
	 * mCloudItem keeps the last list item; recentPark is found once here and compared by id in
	 * setParkName to choose the recent badge.
	 */
	private ParkItem mCloudItem, recentPark;
	/**
	 * Holds the drawable from the latest getPageBg call made in initView.
	 */
	private Drawable pageBg;

	public SlideMenuAdapterCycle(SearchResultAct context, ViewPager viewPager,
			List<ParkItem> list) {
		super();
		setmContext(context);
		mList = list;
		mInflater = LayoutInflater.from(context);
		mViewPager = viewPager;
		if (mList != null) {
			recentPark = getRecentPark(mList);
			mViews = new LinkedList<View>();
			View view = mInflater.inflate(R.layout.pager_park_item_map, null);
			// Page 0 is the last item; with a single item it is the only page.
			mCloudItem = list.get(list.size() - 1);
			fillData(initView(view).getTag(), mCloudItem);
			mViews.add(view);

			// Example with items A, B, C: the pages are C, A, B, C, A, five in all, with the real
			// cards at 1..3.
			if (list.size() > 1) {
				// The loop variable shadows the field, so the field still holds the last item
				// after the loop.
				for (ParkItem mCloudItem : list) {
					View view3 = mInflater.inflate(
							R.layout.pager_park_item_map, null);
					fillData(initView(view3).getTag(), mCloudItem);
					mViews.add(view3);
				}
				View mView = mInflater.inflate(R.layout.pager_park_item_map,
						null);
				fillData(initView(mView).getTag(), list.get(0));
				mViews.add(mView);
			}
		}
	}
	
	/**
	 * Loads the nine-patch pager_bg.9.png under RemoteConfigHelper's home resource folder;
	 * initView treats a null result as no override.
	 */
	private Drawable getPageBg(){
		return RemoteConfigHelper.getInstance().getNinePatchBypath(RemoteConfigHelper.RESOURCE_HOME + File.separator + "pager_bg.9.png");
	}
	
	/**
	 * Reads home_bg_show from the remote properties file with "true" as the default, so a missing
	 * key still tries the remote background.
	 */
	private boolean isShowPageBg(){
		return "true".equalsIgnoreCase(FileUtils.readProperties(RemoteConfigHelper.RESOURCE_PROPERTIES, "home_bg_show", "true"));		
	}
	

	/**
	 * Returns the first non-null item whose building_status differs from the construction literal,
	 * or null if every item is null or under construction; list order decides which park counts as
	 * recent.
	 */
	private ParkItem getRecentPark(List<ParkItem> parkList) {
		for (ParkItem item : parkList) {
			if (item != null && !StringUtils.isEquals("建设中", item.building_status)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * Only detaches the page; the view stays in mViews so instantiateItem can attach it again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View mView = mViews.get(position);
		/** 首先应该判断该mView对象是否已经有了父控件,如果有就需要将其从其原来的父控件中移除 */
		ViewGroup mParent = (ViewGroup) mView.getParent();
		// A View can have only one parent, and addView on a view that is still attached elsewhere
		// throws, so the page is taken off that old parent alone.
		if (mParent != null) {
			mParent.removeView(mView);
		}
		container.addView(mView);
		return mView;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Wrapping happens only with more than one page. With 3 items, selecting 0 (the copy of C)
		// jumps to 3 (the real C), and selecting 4 (the copy of A) jumps to 1. The false argument
		// makes the jump instant so the swap is not visible.
		if (mViews.size() > 1) {
			if (arg0 < 1) {
				arg0 = mList.size();
				mViewPager.setCurrentItem(arg0, false);
			} else if (arg0 > mList.size()) {
				arg0 = 1;
				mViewPager.setCurrentItem(arg0, false);
			}
		}

		currPosition = arg0;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Looks up each widget of a pager_park_item_map card once and stores them in a ViewHolder set
	 * as the view's tag, which fillData casts back.
	 */
	private View initView(View parkItemView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.cashType = (FontsTextView) parkItemView
				.findViewById(R.id.park_flag);
		viewHolder.tv_charge_extra = (FontsTextView) parkItemView
				.findViewById(R.id.tv_charge_extra);

		viewHolder.navi = (LinearLayout) parkItemView.findViewById(R.id.ll_navi);
		viewHolder.parkName = (FontsTextView) parkItemView
				.findViewById(R.id.tv_park_name);
		viewHolder.parkAct = (LinearLayout) parkItemView.findViewById(R.id.ll_park_detail);
		viewHolder.parkDistance = (FontsTextView) parkItemView
				.findViewById(R.id.tv_park_distance);
		viewHolder.battCount = (FontsTextView) parkItemView
				.findViewById(R.id.tv_charge_common);
		viewHolder.parkCash = (FontsTextView) parkItemView
				.findViewById(R.id.tv_park_cash);
		viewHolder.parkAddress = (FontsTextView) parkItemView
				.findViewById(R.id.tv_park_address);
		viewHolder.tv_park_operator = (FontsTextView) parkItemView
				.findViewById(R.id.tv_park_operator);
		viewHolder.tv_total_operator = (FontsTextView) parkItemView
				.findViewById(R.id.tv_total_operator);

		viewHolder.parkArround = (LinearLayout) parkItemView
				.findViewById(R.id.tv_arround_pics);

		// operator
		viewHolder.ll_charge = (LinearLayout) parkItemView
				.findViewById(R.id.ll_charge);
		viewHolder.ll_self_operator = (LinearLayout) parkItemView
				.findViewById(R.id.ll_self_operator);
		viewHolder.ll_operator = (LinearLayout) parkItemView
				.findViewById(R.id.ll_operator);

		viewHolder.hidePager = (ImageView) parkItemView
				.findViewById(R.id.iv_hide_pager);

		viewHolder.iv_charge_icon = (ImageView) parkItemView
				.findViewById(R.id.iv_charge_icon);

		viewHolder.park_state = (ImageView) parkItemView
				.findViewById(R.id.tv_park_state);

		// When home_bg_show is not "true", the fixed contact_park_normal drawable is used.
		// Otherwise the remote nine-patch is applied if it loaded; if it did not, the layout's own
		// background stays.
		if(!isShowPageBg())
			viewHolder.parkAct.setBackgroundResource(R.drawable.contact_park_normal);
		else if((pageBg = getPageBg()) != null)
			viewHolder.parkAct.setBackgroundDrawable(pageBg);

		parkItemView.setTag(viewHolder);
		return parkItemView;
	}

	/**
	 * Like the one-argument version, but the name is prefixed with a space plus one U+3000 for
	 * construction parks or two for the recent park. Example: construction, name "P", open_range
	 * "24h" gives space, U+3000, "P" (length 3), so the span covers 3..8, the bracketed part.
	 */
	private CharSequence getParkName(ParkItem mCloudItem, boolean isBuilding) {
		int size = -1;
		StringBuffer buffer = new StringBuffer();
		if (isBuilding) {
			buffer.append(" \u3000");
		} else {
			buffer.append(" \u3000\u3000");
		}
		buffer.append(mCloudItem.name);
		// size marks where the bracketed open_range starts; -1 means there is no part to style.
		if (!StringUtils.isEmpty(mCloudItem.open_range)) {
			size = buffer.length();
			buffer.append("【").append(mCloudItem.open_range).append("】");
		}
		SpannableString spanText = new SpannableString(buffer);
		if (size != -1) {
			spanText.setSpan(new TextAppearanceSpan(mContext,
					R.style.styleInner), size, buffer.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanText;
	}

	/**
	 * Plain form with no prefix. For example, "P" with open_range "24h" styles characters 1..6.
	 */
	private SpannableString getParkName(ParkItem mCloudItem) {
		int size = -1;
		StringBuffer buffer = new StringBuffer();
		buffer.append(mCloudItem.name);

		if (!StringUtils.isEmpty(mCloudItem.open_range)) {
			size = buffer.length();
			buffer.append("【").append(mCloudItem.open_range).append("】");
		}
		SpannableString spanText = new SpannableString(buffer);

		if (size != -1) {
			spanText.setSpan(new TextAppearanceSpan(mContext,
					R.style.styleInner), size, buffer.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanText;
	}

	/**
	 * Badge precedence is construction first, then the recent park by id, otherwise no badge; each
	 * case uses the matching name form.
	 */
	private void setParkName(ViewHolder mParkHolder, ParkItem mCloudItem) {
		if (StringUtils.isEquals("建设中", mCloudItem.building_status)) {
			mParkHolder.park_state
					.setBackgroundResource(R.drawable.list_construction);
			mParkHolder.park_state.setVisibility(View.VISIBLE);
			mParkHolder.parkName.setText(getParkName(mCloudItem, true),
					BufferType.SPANNABLE);
		} else if (recentPark != null && recentPark.id == mCloudItem.id) {
			mParkHolder.park_state
					.setBackgroundResource(R.drawable.list_recently);
			mParkHolder.park_state.setVisibility(View.VISIBLE);
			mParkHolder.parkName.setText(getParkName(mCloudItem, false),
					BufferType.SPANNABLE);
		} else {
			mParkHolder.park_state.setVisibility(View.GONE);
			mParkHolder.parkName.setText(getParkName(mCloudItem),
					BufferType.SPANNABLE);
		}
	}

	/**
	 * object is the ViewHolder tag from initView. The Bundle carries the item under
	 * "edconstants.extra" and is shared by the detail and nearby-pictures listeners, so keys added
	 * on a detail click also go with any later nearby-pictures click from the same card.
	 */
	private void fillData(Object object, final ParkItem mCloudItem) {
		ViewHolder mParkHolder = (ViewHolder) object;
		final Bundle bundle = new Bundle();
		bundle.putSerializable("edconstants.extra", mCloudItem);

		setParkName(mParkHolder, mCloudItem);

		mParkHolder.parkDistance.setText(mCloudItem.getCurrDistance());
		mParkHolder.parkAddress.setText(mCloudItem.street_address);

		// With no current_display_operator, or a non-thirdparty one, the self-operated row shows
		// free/total charge counts; a third-party operator shows its name and only the total.
		// Without piles, ll_charge becomes INVISIBLE and keeps its space.
		if (mCloudItem.current_display_operator != null) {
			if (!mCloudItem.current_display_operator.is_thirdparty) {
				// 自营
				mParkHolder.tv_park_operator.setText(R.string.self_operator);
				mParkHolder.ll_charge.setVisibility(View.VISIBLE);
				mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
				mParkHolder.ll_operator.setVisibility(View.GONE);
				if (mCloudItem.is_has_pile) {
					// Construction parks show default_num in red instead of a free count;
					// otherwise the free count is green when above zero and red at zero or below.
					if ("建设中"
							.equals(mCloudItem.building_status)) {
						mParkHolder.tv_charge_extra
								.setText(R.string.default_num);
						mParkHolder.tv_charge_extra
								.setTextColor(getColor(R.color.map_red));
					} else {
						mParkHolder.tv_charge_extra
								.setText(mCloudItem.free_charing_space + "");
						mParkHolder.tv_charge_extra
								.setTextColor(getColor(mCloudItem.free_charing_space > 0 ? R.color.map_green
										: R.color.map_red));
					}
					mParkHolder.battCount.setText("/"
							+ mCloudItem.total_charing_space);
				} else {
					// 有停车场无充电桩
					mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
				}
			} else {
				// 第三方运营商
				mParkHolder.tv_park_operator
						.setText(mCloudItem.current_display_operator.name);
				mParkHolder.ll_charge.setVisibility(View.VISIBLE);
				mParkHolder.ll_self_operator.setVisibility(View.GONE);
				mParkHolder.ll_operator.setVisibility(View.VISIBLE);

				if (mCloudItem.is_has_pile) {
					mParkHolder.tv_total_operator.setText(mCloudItem.total_charing_space
							+ "");
				} else {
					// 有停车场无充电桩
					mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			mParkHolder.ll_charge.setVisibility(View.VISIBLE);
			mParkHolder.tv_park_operator.setText(R.string.self_operator);
			mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
			mParkHolder.ll_operator.setVisibility(View.GONE);
			if (mCloudItem.is_has_pile) {
				if ("建设中".equals(mCloudItem.building_status)) {
					mParkHolder.tv_charge_extra.setText(R.string.default_num);
					mParkHolder.tv_charge_extra
							.setTextColor(getColor(R.color.map_red));
				} else {
					mParkHolder.ll_charge.setVisibility(View.VISIBLE);
					mParkHolder.tv_charge_extra
							.setText(mCloudItem.free_charing_space + "");
					mParkHolder.tv_charge_extra
							.setTextColor(getColor(mCloudItem.free_charing_space > 0 ? R.color.map_green
									: R.color.map_red));
				}
				mParkHolder.battCount.setText("/"
						+ mCloudItem.total_charing_space);
			} else {
				// 有停车场无充电桩
				mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
			}
		}

		Date today = new Date(System.currentTimeMillis());
		int hours = today.getHours();
		CDLog.debug("hours==>" + hours);

		// Fee label order: charging piles with a first total_price use getFeeMode; piles not
		// charging show free; parks without piles use getParkFeeMode when is_fee, and free
		// otherwise. The remaining case, charging piles lacking fee data, shows unknow.
		if (mCloudItem.is_has_pile && mCloudItem.pile_fees != null
				&& mCloudItem.pile_fees.size() > 0
				&& mCloudItem.pile_fees.get(0).total_price != null
				&& mCloudItem.is_charging_fee) {
			mParkHolder.cashType.setText(getContext().getResources().getString(
					R.string.batt));
			mParkHolder.parkCash.setText(getFeeMode(mCloudItem.pile_fees));
		} else if (mCloudItem.is_has_pile && !mCloudItem.is_charging_fee) {
			mParkHolder.cashType.setText(getContext().getResources().getString(
					R.string.batt));
			mParkHolder.parkCash.setText(getContext().getResources().getString(
					R.string.free));
		} else if (!mCloudItem.is_has_pile && mCloudItem.is_fee) {
			mParkHolder.cashType.setText(getContext().getResources().getString(
					R.string.park_car));
			mParkHolder.parkCash.setText(getParkFeeMode(mCloudItem));
		} else if (!mCloudItem.is_has_pile && !mCloudItem.is_fee) {
			mParkHolder.cashType.setText(getContext().getResources().getString(
					R.string.park_car));
			mParkHolder.parkCash.setText(getContext().getResources().getString(
					R.string.free));
		} else {
			mParkHolder.cashType.setText(getContext().getResources().getString(
					R.string.batt));
			mParkHolder.parkCash.setText(getContext().getResources().getString(
					R.string.unknow));
		}

		mParkHolder.parkAct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// These extras are written at click time, so mIsRefreshList has the activity's
				// value at the moment the card is tapped.
				bundle.putInt("edconstants.extra.message.what", mCloudItem.id);
				bundle.putString("parkname", mCloudItem.name);
				bundle.putString("flags", "pager");
				bundle.putBoolean("isrefresh",
						mContext.mIsRefreshList);
				bundle.putInt("isRefreshLayout", 1);
				CDLog.e("轮播图======" + mCloudItem.name);
				UIUtils.startActivity(getContext(), ParkDetailsAct.class,
						false, bundle);

			}
		});

		mParkHolder.parkArround.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtils.startActivity(getContext(), ArroundPicsAct.class,
						false, bundle);
			}
		});

		mParkHolder.hidePager.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a registered listener, the hide button does nothing.
				if (mHidePagerListener != null) {
					mHidePagerListener.hidePager();
				}
			}
		});

		mParkHolder.navi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LatLonPoint endPoint = new LatLonPoint(
						mCloudItem.address.latitude,
						mCloudItem.address.longitude);
				UIHelper.startNavi(getContext(), endPoint, mCloudItem);
			}
		});
	}

	/**
	 * Passes day and night start, end and fee mode to StringUtils.getCurrTimeFee as index-aligned
	 * two-entry arrays; an empty result becomes the unknow string.
	 */
	private String getParkFeeMode(final ParkItem item) {
		String result = StringUtils
				.getCurrTimeFee(new String[] { item.day_start, item.night_start },
						new String[] { item.daily_end, item.night_end },
						new String[] { item.day_fee_mode,
								item.night_fee_mode });
		if (StringUtils.isEmpty(result)) {
			result = getContext().getResources()
					.getString(R.string.unknow);
		}
		return result;
	}

	/**
	 * Copies each PileFee's fee_start, fee_end and total_price into index-aligned arrays for
	 * StringUtils.getCurrTimeFee and appends the unit suffix to a non-empty result. An empty
	 * result yields "", unlike getParkFeeMode's unknow fallback.
	 */
	private String getFeeMode(List<PileFee> mPileFee) {
		String fee = null;
		String[] fee_start = new String[mPileFee.size()];
		String[] fee_end = new String[mPileFee.size()];
		String[] fee_mode = new String[mPileFee.size()];
		for (int i = 0; i < mPileFee.size(); i++) {
			fee_start[i] = mPileFee.get(i).fee_start;
			fee_end[i] = mPileFee.get(i).fee_end;
			fee_mode[i] = mPileFee.get(i).total_price;
		}
		String temp = StringUtils.getCurrTimeFee(fee_start, fee_end, fee_mode);
		if (!StringUtils.isEmpty(temp)) {
			fee = temp + "盾/度";
		} else {
			fee = "";
		}
		return fee;
	}

	/**
	 * Resolves a colour resource through the SearchResultAct's resources.
	 */
	private int getColor(int i) {
		return getContext().getResources().getColor(i);
	}

	public OnHidePagerListener getHidePagerListener() {
		return mHidePagerListener;
	}

	public void setOnHidePagerListener(OnHidePagerListener mHidePagerListener) {
		this.mHidePagerListener = mHidePagerListener;
	}

	/**
	 * Returns the SearchResultAct given to the constructor; it serves as the Context for
	 * resources, activity starts and the name spans.
	 */
	public Context getContext() {
		return mContext;
	}

	public void setmContext(SearchResultAct mContext) {
		this.mContext = mContext;
	}

	/**
	 * Called from each card's hide button once set through setOnHidePagerListener.
	 */
	public interface OnHidePagerListener {
		public void hidePager();
	}

	/**
	 * Widget references for one card, kept as that card view's tag.
	 */
	public class ViewHolder {
		public ImageView park_state;
		FontsTextView cashType;
		FontsTextView parkDistance;
		FontsTextView battCount;
		FontsTextView tv_charge_extra;
		FontsTextView parkCash;
		FontsTextView parkName;
		FontsTextView parkAddress;
		FontsTextView tv_park_operator;
		FontsTextView tv_total_operator;
		LinearLayout parkAct;
		LinearLayout parkArround;
		public LinearLayout ll_charge;
		public LinearLayout navi;
		public LinearLayout ll_self_operator;
		public LinearLayout ll_operator;
		public ImageView iv_charge_icon, hidePager;
	}
}
