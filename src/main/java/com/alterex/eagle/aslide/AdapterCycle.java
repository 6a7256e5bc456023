/*
 * Looping carousel of park cards: each park gets a card view built once up front. With two or more
 * parks the views are padded with a copy of the last park in front and a copy of the first at the
 * end. onPageSelected jumps from either padding copy to the real card without animation, so
 * swiping appears endless. Each card shows the name with a status badge and opening hours,
 * distance, address, charging-space counts and the fee for the current time. Its buttons open park
 * details, nearby pictures or navigation, or call the hide callback.
 */
package com.alterex.eagle.aslide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.R;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.arround.ArroundPicsAct;
import com.alterex.eagle.details.ParkDetailsAct;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.FileUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class AdapterCycle extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private SlideMenuAct mContext;
	/**
	 * Card views in pager order, kept for the adapter's lifetime and reattached rather than
	 * inflated again.
	 */
	public LinkedList<View> mViews;
	private ViewPager mViewPager;
	private LayoutInflater mInflater;
	private ParkBatt.ParkItem mCloudItem;
	private Drawable pageBg;
	/**
	 * Page index last selected, after the wrap-around in onPageSelected.
	 */
	public int currPosition;
	private List<ParkBatt.ParkItem> mList;
	/**
	 * Park that gets the "recent" badge in setParkName, matched by id.
	 */
	private ParkBatt.ParkItem recentPark;

	public AdapterCycle(SlideMenuAct mContext, ViewPager viewPager,
			List<ParkBatt.ParkItem> mList) {
		setmContext(mContext);
		this.mList = mList;
		mInflater = LayoutInflater.from(mContext);
		mViewPager = viewPager;
		if (mList != null) {
			recentPark = getRecentPark(mList);
			mViews = new LinkedList<View>();
			View mView = mInflater.inflate(R.layout.pager_park_item_map, null);
			// The first card shows the last park. For a single park num is 0, so this is its only
			// card. For parks A, B, C the views become C, A, B, C, A.
			int num = mList.size() - 1;
			mCloudItem = mList.get(num);
			ViewHolder mHolder = (ViewHolder) initView(mView).getTag();
			fillData(mHolder, mCloudItem);
			mViews.add(mView);
			// A single park gets no padding, so mViews holds one view and onPageSelected leaves
			// the position unchanged.
			if (mList.size() > 1) {
				for (ParkBatt.ParkItem bean : mList) {
					View mView1 = mInflater.inflate(
							R.layout.pager_park_item_map, null);
					ViewHolder mHolder1 = (ViewHolder) initView(mView1).getTag();
					fillData(mHolder1, bean);
					mViews.add(mView1);
				}
				View mViewlast = mInflater.inflate(
						R.layout.pager_park_item_map, null);
				ViewHolder mHolderlast = (ViewHolder) initView(mViewlast)
						.getTag();
				// Trailing copy of the first park, the page that onPageSelected sends forward to
				// page 1.
				fillData(mHolderlast, mList.get(0));
				mViews.add(mViewlast);
			}
		}
	}

	// 获取背景图
	private Drawable getPageBg() {
		return RemoteConfigHelper.getInstance().getNinePatchBypath(
				RemoteConfigHelper.RESOURCE_HOME + File.separator + "pager_bg" + ".9.png");
	}

	private boolean isShowPageBg() {
		return "true".equalsIgnoreCase(FileUtils.readProperties(
				RemoteConfigHelper.RESOURCE_PROPERTIES, "home_bg_show", "true"));
	}

	/**
	 * Returns the first non-null park not marked as under construction, so list order decides
	 * which park counts as recent. Returns null when every entry is null or under construction.
	 */
	private ParkBatt.ParkItem getRecentPark(List<ParkBatt.ParkItem> mList) {
		for (ParkBatt.ParkItem bean : mList) {
			if (bean != null
					&& !StringUtils.isEquals("建设中", bean.building_status)) {
				return bean;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Only detaches the view; it stays in mViews so instantiateItem can add it again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View mView = mViews.get(position);
		// A view can have only one parent, and a cached view may still be attached, so it is
		// detached first; adding a view that still has a parent throws.
		ViewGroup vp = (ViewGroup) mView.getParent();
		if (vp != null) {
			vp.removeView(mView);
		}
		container.addView(mView);
		return mViews.get(position);
	}

	/**
	 * Builds the holder, stores it as the view's tag and returns the view, so callers chain getTag
	 * to reach the holder.
	 */
	private View initView(View mView) {
		ViewHolder mParkHolder = new ViewHolder();
		mParkHolder.cashType = (FontsTextView) mView
				.findViewById(R.id.park_flag);
		mParkHolder.tv_charge_extra = (FontsTextView) mView
				.findViewById(R.id.tv_charge_extra);
		mParkHolder.navi = (LinearLayout) mView.findViewById(R.id.ll_navi);
		mParkHolder.parkName = (FontsTextView) mView
				.findViewById(R.id.tv_park_name);
		mParkHolder.parkAct = (LinearLayout) mView
				.findViewById(R.id.ll_park_detail);
		mParkHolder.parkDistance = (FontsTextView) mView
				.findViewById(R.id.tv_park_distance);
		mParkHolder.battCount = (FontsTextView) mView
				.findViewById(R.id.tv_charge_common);
		mParkHolder.parkCash = (FontsTextView) mView
				.findViewById(R.id.tv_park_cash);
		mParkHolder.parkAddress = (FontsTextView) mView
				.findViewById(R.id.tv_park_address);
		mParkHolder.tv_park_operator = (FontsTextView) mView
				.findViewById(R.id.tv_park_operator);
		mParkHolder.parkArround = (LinearLayout) mView
				.findViewById(R.id.tv_arround_pics);
		mParkHolder.hidePager = (ImageView) mView
				.findViewById(R.id.iv_hide_pager);
		mParkHolder.iv_charge_icon = (ImageView) mView
				.findViewById(R.id.iv_charge_icon);
		mParkHolder.park_state = (ImageView) mView
				.findViewById(R.id.tv_park_state);
		// With the property on (it defaults to "true"), the remote nine-patch is used when it
		// loads; otherwise the layout's own background stays. With the property off, the fixed
		// normal background is set.
		if (isShowPageBg()) {
			if ((pageBg = getPageBg()) != null) {
				mParkHolder.parkAct.setBackgroundDrawable(pageBg);
			}
		} else {
			mParkHolder.parkAct
					.setBackgroundResource(R.drawable.contact_park_normal);
		}
		mView.setTag(mParkHolder);
		return mView;
	}

	/**
	 * 获取带营业时间的停车场名字（带状态图标留白）
	 * 
	 * @param mCloudItem
	 * @param isPapper 是否建设中
	 */
	private CharSequence getParkName(ParkBatt.ParkItem mCloudItem, boolean isPapper) {
		int start = -1;
		StringBuffer mBuff = new StringBuffer();
		// The leading blank width leaves room for the status icon. The under-construction name
		// gets one full-width space and the recent name gets two.
		if (isPapper) {
			mBuff.append(" 　");
		} else {
			mBuff.append(" 　　");
		}
		mBuff.append(mCloudItem.name);
		if (!StringUtils.isEmpty(mCloudItem.open_range)) {
			// The span starts after the prefix and name. With the two-space prefix (3 chars), name
			// "AB" and open_range "8-20", start is 5 and "【8-20】" is styled up to length 11.
			start = mBuff.length();
			mBuff.append("【").append(mCloudItem.open_range).append("】");
		}
		SpannableString builder = new SpannableString(mBuff);
		if (start != -1) {
			builder.setSpan(new TextAppearanceSpan(mContext,
					R.style.styleInner), start, mBuff.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * 获取带营业时间的停车场名字
	 * 
	 * @param mCloudItem
	 */
	private SpannableString getParkName(ParkBatt.ParkItem mCloudItem) {
		int start = -1;
		StringBuffer	mBuff = new StringBuffer();
		mBuff.append(mCloudItem.name);
		if (!StringUtils.isEmpty(mCloudItem.open_range)) {
			// With no prefix the span starts right after the name. An empty open_range adds
			// nothing and sets no span.
			start = mBuff.length();
			mBuff.append("【").append(mCloudItem.open_range).append("】");
		}
		SpannableString builder = new SpannableString(mBuff);
		if (start != -1) {
			builder.setSpan(new TextAppearanceSpan(mContext,
					R.style.styleInner), start, mBuff.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * 设置停车场名字
	 * 
	 * @param mCloudItem
	 */
	private void setParkName(ViewHolder mParkHolder, ParkBatt.ParkItem mCloudItem) {
		// Badge order: under construction first, then the recent park by id, otherwise no badge
		// and a name without the leading blank width.
		boolean isPapper = StringUtils.isEquals("建设中", mCloudItem.building_status);
		if (isPapper) {
			mParkHolder.park_state
					.setBackgroundResource(R.drawable.list_construction);
			mParkHolder.park_state.setVisibility(View.VISIBLE);
			mParkHolder.parkName.setText(getParkName(mCloudItem, true),
					TextView.BufferType.SPANNABLE);
		} else if ((recentPark != null && recentPark.id == mCloudItem.id)) {// 最近的停车场
			mParkHolder.park_state
					.setBackgroundResource(R.drawable.list_recently);
			mParkHolder.park_state.setVisibility(View.VISIBLE);
			mParkHolder
					.parkName.setText(
					getParkName(mCloudItem, false), TextView.BufferType.SPANNABLE);
		} else {
			mParkHolder.park_state.setVisibility(View.GONE);
			mParkHolder.parkName
					.setText(getParkName(mCloudItem), TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * 填充数据
	 * 
	 * @param mCloudItem
	 */
	private void fillData(Object object, final ParkBatt.ParkItem mCloudItem) {
		ViewHolder mParkHolder = (ViewHolder) object;
		// One bundle per card is shared by the detail and nearby-pictures clicks. The detail click
		// adds keys to this same object, so a later pictures click sends them too.
		final Bundle bundle = new Bundle();
		bundle.putSerializable("edconstants.extra", mCloudItem);
		setParkName(mParkHolder, mCloudItem);
		mParkHolder.parkDistance.setText(mCloudItem.getCurrDistance());
		mParkHolder.parkAddress.setText(mCloudItem.street_address);
		// Space counts are set only for self-operated parks. With no operator or a third-party
		// one, these views keep their layout state.
		if (mCloudItem.current_display_operator != null
				&& !mCloudItem.current_display_operator.is_thirdparty) {
			mParkHolder.tv_park_operator.setText(R.string.self_operator);
			if (mCloudItem.is_has_pile) {
				mParkHolder.battCount.setVisibility(View.VISIBLE);
				mParkHolder.iv_charge_icon.setVisibility(View.VISIBLE);
				mParkHolder.tv_charge_extra.setVisibility(View.VISIBLE);
				// Under construction shows the default placeholder in red. Otherwise the free
				// count is shown, green when above zero; 0 free shows a red "0".
				if ("建设中".equals(mCloudItem.building_status)) {
					mParkHolder.tv_charge_extra
							.setText(R.string.default_num);
					mParkHolder.tv_charge_extra
							.setTextColor(getColor(R.color.map_red));
				} else {
					mParkHolder.tv_charge_extra
							.setText("" + mCloudItem.free_charing_space);
					mParkHolder.tv_charge_extra
							.setTextColor(mCloudItem.free_charing_space > 0 ? getColor(R.color.map_green)
									: getColor(R.color.map_red));
				}
			} else {
				mParkHolder.iv_charge_icon.setVisibility(View.INVISIBLE);
				mParkHolder.battCount.setVisibility(View.INVISIBLE);
				mParkHolder.tv_charge_extra.setVisibility(View.INVISIBLE);
			}
			mParkHolder.battCount.setText(" / "
					+ mCloudItem.total_charing_space);
		}
		Date date = new Date(System.currentTimeMillis());
		int hours = date.getHours();
		CDLog.debug("hours==>" + String.valueOf(hours));
		// Pile with a charging fee and a first period price shows the current charging fee; pile
		// without a charging fee shows free. No pile shows the current parking fee or free, by
		// is_fee. The last branch is reached only for a charging-fee park whose fee list is empty
		// or whose first price is null, and it shows unknown.
		if (mCloudItem.is_has_pile
				&& mCloudItem.pile_fees != null
				&& mCloudItem.pile_fees.size() > 0
				&& mCloudItem.pile_fees.get(0).total_price != null
				&& mCloudItem.is_charging_fee) {
			mParkHolder.cashType.setText(getContext().getResources()
					.getString(R.string.batt));
			mParkHolder.parkCash.setText(getFeeMode(mCloudItem.pile_fees));
		} else if (mCloudItem.is_has_pile && !mCloudItem.is_charging_fee) {
			mParkHolder.cashType.setText(getContext().getResources()
					.getString(R.string.batt));
			mParkHolder.parkCash.setText(getContext().getResources()
					.getString(R.string.free));
		} else if (!mCloudItem.is_has_pile && mCloudItem.is_fee) {
			mParkHolder.cashType.setText(getContext().getResources()
					.getString(R.string.park_car));
			mParkHolder.parkCash.setText(getParkFeeMode(mCloudItem));
		} else if (!mCloudItem.is_has_pile && !mCloudItem.is_fee) {
			mParkHolder.cashType.setText(getContext().getResources()
					.getString(R.string.park_car));
			mParkHolder.parkCash.setText(getContext().getResources()
					.getString(R.string.free));
		} else {
			mParkHolder.cashType.setText(getContext().getResources()
					.getString(R.string.batt));
			mParkHolder.parkCash.setText(getContext().getResources()
					.getString(R.string.unknow));
		}
		mParkHolder.parkAct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bundle.putInt("edconstants.extra.message.what", mCloudItem.id);
				bundle.putString("parkname", mCloudItem.name);
				bundle.putString("flags", "pager");
				// Read at click time, so the card passes the activity's current refresh flag, not
				// the value it had when the card was built.
				bundle.putBoolean("isrefresh", mContext.mIsRefreshList);
				CDLog.e("轮播图======" + mCloudItem.name);
				UIUtils.startActivity(getContext(), ParkDetailsAct.class, false,
						bundle);
			}
		});
		mParkHolder.parkArround.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.startActivity(getContext(), ArroundPicsAct.class,
						false, bundle);
			}
		});
		mParkHolder.hidePager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHidePagerListener != null) {
					mHidePagerListener.hidePager();
				}
			}
		});
		mParkHolder.navi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Coordinates come from the park's address when the button is clicked.
				LatLonPoint mMycar = new LatLonPoint(
						mCloudItem.address.latitude, mCloudItem.address.longitude);
				UIHelper.startNavi(getContext(), mMycar,
						mCloudItem);
			}
		});
	}

	/**
	 * 获取当前时段停车费用
	 * 
	 * @param mCloudItem
	 * @return
	 */
	private String getParkFeeMode(ParkBatt.ParkItem mCloudItem) {
		// Index 0 is the day window and 1 the night window. The three parallel arrays go to
		// StringUtils.getCurrTimeFee, and an empty result becomes the unknown string.
		String[] fee_starts = { mCloudItem.day_start, mCloudItem.night_start };
		String[] fee_ends = { mCloudItem.daily_end, mCloudItem.night_end };
		String[] total_price = { mCloudItem.day_fee_mode,
				mCloudItem.night_fee_mode };
		String currTimeFee = StringUtils.getCurrTimeFee(fee_starts, fee_ends,
				total_price);
		if (StringUtils.isEmpty(currTimeFee)) {
			currTimeFee = getContext().getResources().getString(R.string.unknow);
		}
		return currTimeFee;
	}

	/**
	 * 获取充电费用
	 * 
	 * @param list
	 */
	private String getFeeMode(List<ParkBatt.ParkItem.PileFee> list) {
		// Parallel arrays, one slot per pile fee period in list order. A non-empty result gets the
		// per-unit suffix; an empty one returns "" and leaves the fee text blank.
		String[] fee_starts = new String[list.size()];
		String[] fee_ends = new String[list.size()];
		String[] total_price = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			fee_starts[i] = list.get(i).fee_start;
			fee_ends[i] = list.get(i).fee_end;
			total_price[i] = list.get(i).total_price;
		}
		String currTimeFee = StringUtils.getCurrTimeFee(fee_starts, fee_ends,
				total_price);
		return StringUtils.isEmpty(currTimeFee) ? "" : currTimeFee + "盾/度";
	}

	private int getColor(int color) {
		return getContext().getResources().getColor(color);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Wrap-around for n parks in n+2 views: page 0 holds the last park's copy and jumps to
		// page n, and page n+1 holds the first park's copy and jumps to page 1. With 3 parks, page
		// 0 goes to 3 and page 4 goes to 1, without animation.
		if (mViews.size() > 1) {
			if (position < 1) {
				position = mList.size();
				mViewPager.setCurrentItem(position, false);
			} else if (position > mList.size()) {
				position = 1;
				mViewPager.setCurrentItem(position, false);
			}
		}
		currPosition = position;
	}

	/**
	 * Card view references, looked up once in initView and kept as the view's tag.
	 */
	public class ViewHolder {
		FontsTextView parkName;
		FontsTextView parkDistance;
		FontsTextView battCount;
		FontsTextView tv_charge_extra;
		LinearLayout parkAct;
		public LinearLayout navi;
		FontsTextView parkAddress;
		FontsTextView cashType;
		FontsTextView tv_park_operator;
		FontsTextView parkCash;
		LinearLayout parkArround;
		public ImageView hidePager;
		public ImageView iv_charge_icon;
		public ImageView park_state;
	}

	/**
	 * Lets the owner react to a card's hide button; a click does nothing while no listener is set.
	 */
	public interface OnHidePagerListener {
		void hidePager();
	}

	private OnHidePagerListener mHidePagerListener;

	public OnHidePagerListener getHidePagerListener() {
		return mHidePagerListener;
	}

	public void setOnHidePagerListener(
			OnHidePagerListener mHidePagerListener) {
		this.mHidePagerListener = mHidePagerListener;
	}

	public Context getContext() {
		return mContext;
	}

	public void setmContext(SlideMenuAct mContext) {
		this.mContext = mContext;
	}

}
