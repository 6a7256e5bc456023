/*
 * Binds parking and charging-station items to list rows and pages a full result list into a
 * growing visible slice. setmDatas resets paging to the first page, and loadNext, called from a
 * pull-to-refresh layout, appends the next page through getCurrPageData. mPageDatas is only a
 * scratch buffer: both callers copy it into mVisibleData or drop its contents, then clear it.
 * getView reads rows through getmDatas, which returns the visible slice or the full list depending
 * on isPageLoad, and fills a cached ViewHolder with name, distance, occupancy, fee and operator
 * details. Taps on a row's detail, surroundings and navigation areas open other screens with that
 * row's item.
 */
package com.alterex.eagle.findpark;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.R;
import com.alterex.eagle.arround.ArroundPicsAct;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.BaseApplication;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.details.ParkDetailsAct;
import com.alterex.eagle.model.ParkBatt.ParkItem;
import com.alterex.eagle.model.ParkBatt.ParkItem.PileFee;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.Date;
import java.util.List;

/**
 * 寻找停车的适配器
 * 
 */
public class FindParkAdapter extends DefaultAdapter<ParkItem> {

	private boolean mSetFlag;

	public static double searchDis;

	private int sortDistance = 0;

	/**
	 * Owning activity: it starts the detail, picture and navigation screens, its sort_flag formats
	 * the distance text, and it is the context for the name spans.
	 */
	private SlideMenuAct mContext;

	private AbsListView mListView;

	/**
	 * Current position, set by the second constructor or by setLocation.
	 */
	private LatLng mLocation;

	/**
	 * Created on the first navigation tap and then kept for the adapter's lifetime.
	 */
	private MAMapNaviListener listener;

	public FindParkAdapter(SlideMenuAct activity, AbsListView absListView, List<ParkItem> mDatas) {
		super(absListView, mDatas);
		this.mContext = activity;
		this.mListView = absListView;
	}

	/**
	 * Uses the inner list of the pullable wrapper. locate must not be null, because its longitude
	 * and latitude are read for the log line.
	 */
	public FindParkAdapter(SlideMenuAct activity, PullableListView mXListView, List<ParkItem> findBackParkList,
			LatLng locate) {
		super(mXListView, findBackParkList);
		this.mLocation = locate;
		this.mContext = activity;
		mListView = mXListView.getListView();
		CDLog.e("locate==" + locate.longitude + "," + locate.latitude);
	}

	/**
	 * ListView子项被点击的回调
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void setLocation(LatLng mLocation) {
		this.mLocation = mLocation;
	}

	/**
	 * Appends the next page of mDatas to mVisibleData. With 25 items and a page size of 10, after
	 * setmDatas currPage is 1 and 10 rows are visible. The calls then add rows 10–19 (currPage 2)
	 * and rows 20–24 (currPage 3). The next call finds 25 of 25 visible and shows the toast
	 * instead.
	 */
	public void loadNext(PullToRefreshLayout pullToRefreshLayout) {
		if (mDatas != null && mDatas.size() > 0) {
			int nextIndex = currPage + 1;
			getCurrPageData(nextIndex);
			if (mVisibleData.size() < mDatas.size()) {
				mVisibleData.addAll(mPageDatas);
				currPage++;
			} else {
				UIUtils.showToastSafe("没有数据了");
			}
		}
		// Cleared on every path, so a page computed when everything was already visible is thrown
		// away and never appended later as duplicates.
		mPageDatas.clear();
		notifyDataSetChanged();
		// Called even when nothing was added, so the pull-to-refresh layout always learns that the
		// load finished.
		pullToRefreshLayout.loadmoreFinish(0);
	}

	/**
	 * Adds mDatas items from index currPage*offset up to, but not including, nextIndex*offset,
	 * stopping early at the end of the list. With offset 10, currPage 1 and nextIndex 2, it adds
	 * items 10–19. If the start index is already past the end, nothing is added.
	 */
	protected List<ParkItem> getCurrPageData(int nextIndex) {
		for (int i = (currPage * getOffset()); i < mDatas.size(); i++) {
			if (getOffset() * nextIndex != i) {
				mPageDatas.add(mDatas.get(i));
			} else {
				break;
			}
		}
		return mPageDatas;
	}

	@Override
	public List<ParkItem> getmDatas() {
		// In paging mode, row positions index the visible slice; otherwise they index the whole
		// list.
		return isPageLoad() ? mVisibleData : mDatas;
	}

	public List<ParkItem> getAllmDatas() {
		return mDatas;
	}

	@Override
	public void setmDatas(List<ParkItem> mDatas) {
		setmDatas(mDatas, false);
	}

	/**
	 * Replaces the data set and shows only the first page. With 25 items and offset 10, rows 0–9
	 * become visible and currPage becomes 1. The adapter is not notified here.
	 */
	public void setmDatas(List<ParkItem> mDatas, boolean refresh) {
		this.mDatas = mDatas;
		this.currPage = 0;
		this.mVisibleData.clear();
		if (mDatas != null && mDatas.size() > 0) {
			getCurrPageData(currPage + 1);
			// currPage advances only when the first page did not take every item. If it did,
			// currPage stays 0, and a later loadNext recomputes page 0, finds all rows visible and
			// shows the toast.
			if (this.mPageDatas.size() < this.mDatas.size()) {
				this.currPage++;
			}
		}
		this.mVisibleData.addAll(mPageDatas);
		this.mPageDatas.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mParkHolder = null;
		// Child views are looked up only when a row is inflated; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			mParkHolder = new ViewHolder();
			convertView = UIUtils.inflate(R.layout.pager_park_item);
			mParkHolder.tv_park_extra = (FontsTextView) convertView.findViewById(R.id.tv_park_extra);
			mParkHolder.cashType = (FontsTextView) convertView.findViewById(R.id.tv_cash_type);
			mParkHolder.tv_charge_extra = (FontsTextView) convertView.findViewById(R.id.tv_charge_extra);
			mParkHolder.parkNavi = (LinearLayout) convertView.findViewById(R.id.ll_navi);
			mParkHolder.ll_park = (LinearLayout) convertView.findViewById(R.id.ll_park);
			mParkHolder.parkName = (FontsTextView) convertView.findViewById(R.id.tv_park_name);
			mParkHolder.parkCount = (FontsTextView) convertView.findViewById(R.id.tv_park_common);
			mParkHolder.parkDistance = (FontsTextView) convertView.findViewById(R.id.tv_park_distance);
			mParkHolder.parkComment = (RatingBar) convertView.findViewById(R.id.tv_park_comment);
			mParkHolder.parkCommCount = (TextView) convertView.findViewById(R.id.tv_comm_count);
			mParkHolder.parkArround = (LinearLayout) convertView.findViewById(R.id.tv_arround_pics);
			mParkHolder.ll_charge = (LinearLayout) convertView.findViewById(R.id.ll_charge);
			mParkHolder.ll_self_operator = (LinearLayout) convertView.findViewById(R.id.ll_self_operator);
			mParkHolder.ll_operator = (LinearLayout) convertView.findViewById(R.id.ll_operator);
			mParkHolder.battCount = (FontsTextView) convertView.findViewById(R.id.tv_charge_common);
			mParkHolder.parkAddress = (FontsTextView) convertView.findViewById(R.id.tv_park_address);
			mParkHolder.parkCash = (FontsTextView) convertView.findViewById(R.id.tv_park_cash);
			mParkHolder.parkDetail = (LinearLayout) convertView.findViewById(R.id.ll_park_detail);
			mParkHolder.iv_charge_icon = (ImageView) convertView.findViewById(R.id.iv_charge_icon);
			mParkHolder.iv_park_icon = (ImageView) convertView.findViewById(R.id.iv_park_icon);
			mParkHolder.park_state = (ImageView) convertView.findViewById(R.id.tv_park_state);
			mParkHolder.tv_park_operator = (FontsTextView) convertView.findViewById(R.id.tv_park_operator);
			mParkHolder.tv_total_operator = (FontsTextView) convertView.findViewById(R.id.tv_total_operator);
			convertView.setTag(mParkHolder);
		} else {
			mParkHolder = (ViewHolder) convertView.getTag();
		}
		// Position is resolved against getmDatas, so it matches whichever list paging currently
		// exposes.
		final ParkItem mCloudItem = getmDatas().get(position);
		setParkName(mParkHolder, mCloudItem);
		mParkHolder.parkDistance.setText(mContext.sort_flag.getDistance(mCloudItem));
		CDLog.e("mSetFlag==" + mSetFlag);
		mParkHolder.parkCommCount.setText("(" + mCloudItem.comment_sum + ")");
		mParkHolder.parkAddress.setText(mCloudItem.address.street);
		mParkHolder.parkCount.setText("/" + mCloudItem.total_parking_space);
		int parkcount = mCloudItem.total_parking_space;
		// A zero parking total hides the parking block for charging stations; for any other type
		// it shows the unknown label with an empty free count.
		if (parkcount == 0) {
			if ("ChargingStation".equals(mCloudItem.type)) {
				mParkHolder.ll_park.setVisibility(View.GONE);
			} else {
				mParkHolder.ll_park.setVisibility(View.VISIBLE);
				mParkHolder.tv_park_extra.setText("");
				mParkHolder.parkCount.setText(getContext().getResources().getString(R.string.unknow));
			}
		} else {
			mParkHolder.ll_park.setVisibility(View.VISIBLE);
			mParkHolder.tv_park_extra.setText("" + mCloudItem.free_parking_space);
			// Free spaces above zero show green, exactly zero gray, and negative values red.
			mParkHolder.tv_park_extra.setTextColor(getColor(mCloudItem.free_parking_space > 0 ? R.color.map_green
					: mCloudItem.free_parking_space == 0 ? R.color.map_gray : R.color.map_red));
		}
		Date date = new Date(System.currentTimeMillis());
		int hours = date.getHours();
		CDLog.debug("hours==>" + hours);
		// Picks the fee label and text. A pile with a charging fee and a first pile fee with a
		// non-null price gets the time-based pile fee. A pile without a charging fee, or a site
		// without a pile and without a parking fee, shows free. A site without a pile but with a
		// parking fee gets the day or night parking fee.
		if (mCloudItem.is_has_pile && mCloudItem.pile_fees != null && mCloudItem.pile_fees.size() > 0
				&& mCloudItem.pile_fees.get(0).total_price != null && mCloudItem.is_charging_fee) {
			mParkHolder.cashType.setText(getContext().getResources().getString(R.string.batt));
			mParkHolder.parkCash.setText(getFeeMode(mCloudItem.pile_fees));
		} else if (mCloudItem.is_has_pile && !mCloudItem.is_charging_fee) {
			mParkHolder.cashType.setText(getContext().getResources().getString(R.string.batt));
			mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.free));
		} else if (!mCloudItem.is_has_pile && mCloudItem.is_fee) {
			mParkHolder.cashType.setText(getContext().getResources().getString(R.string.park_car));
			mParkHolder.parkCash.setText(getParkFeeMode(mCloudItem));
		} else if (!mCloudItem.is_has_pile && !mCloudItem.is_fee) {
			mParkHolder.cashType.setText(getContext().getResources().getString(R.string.park_car));
			mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.free));
		} else {
			mParkHolder.cashType.setText(getContext().getResources().getString(R.string.batt));
			mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.unknow));
		}
		// Listeners are reattached on every bind, so a recycled row acts on the item it currently
		// shows, not the one it was inflated for.
		mParkHolder.parkDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putInt("edconstants.extra.message.what", mCloudItem.id);
				bundle.putString("parkname", mCloudItem.name);
				bundle.putString("flags", "parklist");
				bundle.putBoolean("isrefresh", SlideMenuAct.mIsRefreshList);
				bundle.putSerializable("edconstants.extra", mCloudItem);
				// Passes the item both as its id and name and as a serializable extra, together
				// with the activity's current refresh flag.
				UIUtils.startActivity(mContext, ParkDetailsAct.class, false, bundle);
			}
		});
		mParkHolder.parkArround.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("edconstants.extra", mCloudItem);
				UIUtils.startActivity(mContext, ArroundPicsAct.class, false, bundle);
			}
		});
		mParkHolder.parkNavi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LatLonPoint latLonPoint = mCloudItem.getLatLonPoint();
				// The listener is created once and reused on later taps; navigation itself is
				// started by UIHelper with the item's coordinates.
				if (listener == null)
					listener = new MAMapNaviListener(getContext());
				UIHelper.startNavi(mContext, latLonPoint,mCloudItem);
			}
		});
		mParkHolder.parkComment.setRating(mCloudItem.score);
		// Self-operated sites show free/total charging counts. Third-party sites show the operator
		// name and only the total count. A null operator is treated like a self-operated one.
		if (mCloudItem.current_display_operator != null) {
			if (!mCloudItem.current_display_operator.is_thirdparty) {
				mParkHolder.tv_park_operator.setText(R.string.self_operator);
				mParkHolder.ll_charge.setVisibility(View.VISIBLE);
				mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
				mParkHolder.ll_operator.setVisibility(View.GONE);
				if (mCloudItem.is_has_pile) {
					// A pile still under construction shows the default placeholder in red instead
					// of a free count.
					if ("建设中".equals(mCloudItem.building_status)) {
						mParkHolder.tv_charge_extra.setText(R.string.default_num);
						mParkHolder.tv_charge_extra.setTextColor(getColor(R.color.map_red));
					} else {
						mParkHolder.tv_charge_extra.setText("" + mCloudItem.free_charing_space);
						mParkHolder.tv_charge_extra
						.setTextColor(getColor(mCloudItem.free_charing_space > 0 ? R.color.map_green
								: R.color.map_red));
					}
					mParkHolder.battCount.setText("/" + mCloudItem.total_charing_space);
				} else {
					// INVISIBLE rather than GONE keeps the charging block's space, so rows without
					// piles keep the same layout.
					mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
				}
			} else {
				mParkHolder.tv_park_operator.setText(mCloudItem.current_display_operator.name);
				mParkHolder.ll_charge.setVisibility(View.VISIBLE);
				mParkHolder.ll_self_operator.setVisibility(View.GONE);
				mParkHolder.ll_operator.setVisibility(View.VISIBLE);
				if (mCloudItem.is_has_pile) {
					mParkHolder.tv_total_operator.setText(mCloudItem.total_charing_space + "");
				} else {
					mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// Visibility is set back explicitly because a recycled row may have had this block
			// hidden for an earlier item.
			mParkHolder.ll_charge.setVisibility(View.VISIBLE);
			mParkHolder.tv_park_operator.setText(R.string.self_operator);
			mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
			mParkHolder.ll_operator.setVisibility(View.GONE);
			if (mCloudItem.is_has_pile) {
				if ("建设中".equals(mCloudItem.building_status)) {
					mParkHolder.tv_charge_extra.setText(R.string.default_num);
					mParkHolder.tv_charge_extra.setTextColor(getColor(R.color.map_red));
				} else {
					mParkHolder.ll_charge.setVisibility(View.VISIBLE);
					mParkHolder.tv_charge_extra.setText("" + mCloudItem.free_charing_space);
					mParkHolder.tv_charge_extra.setTextColor(getColor(mCloudItem.free_charing_space > 0 ? R.color.map_green
							: R.color.map_red));
				}
				mParkHolder.battCount.setText("/" + mCloudItem.total_charing_space);
			} else {
				mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * The construction status takes priority over the recent flag: an item that is both gets only
	 * the construction badge. Items with neither hide the badge and use the unpadded name.
	 */
	private void setParkName(ViewHolder mParkHolder, ParkItem mCloudItem) {
		boolean showBuilding = StringUtils.isEquals("建设中", mCloudItem.building_status);
		if (showBuilding) {
			mParkHolder.park_state.setBackgroundResource(R.drawable.list_construction);
			mParkHolder.park_state.setVisibility(View.VISIBLE);
			mParkHolder.parkName.setText(getParkName(mCloudItem, true), BufferType.SPANNABLE);
		} else if (mCloudItem.isRecent) {
			CDLog.e(mCloudItem.name+"--"+mCloudItem.isRecent);
			mParkHolder.park_state.setBackgroundResource(R.drawable.list_recently);
			mParkHolder.park_state.setVisibility(View.VISIBLE);
			mParkHolder.parkName.setText(getParkName(mCloudItem, false), BufferType.SPANNABLE);
		} else {
			mParkHolder.park_state.setVisibility(View.GONE);
			mParkHolder.parkName.setText(getParkName(mCloudItem), BufferType.SPANNABLE);
		}
	}

	/**
	 * Prefixes the name with a space and one ideographic space for construction items, or two for
	 * recent ones, then appends the open range in brackets. For name "A" and range "24h" under
	 * construction, the buffer is three characters before the bracket, so the styled span covers
	 * indices 3 to 8.
	 */
	private CharSequence getParkName(ParkItem mCloudItem, boolean isBuilding) {
		int innerStartIndex = -1;
		StringBuffer buffer = new StringBuffer();
		if (isBuilding) {
			buffer.append(" \u3000");
		} else {
			buffer.append(" \u3000\u3000");
		}
		buffer.append(mCloudItem.name);
		if (!StringUtils.isEmpty(mCloudItem.open_range)) {
			innerStartIndex = buffer.length();
			buffer.append("【").append(mCloudItem.open_range).append("】");
		}
		SpannableString styledText = new SpannableString(buffer);
		if (innerStartIndex != -1) {
			// The exclusive-exclusive flag keeps text inserted at either edge of the bracketed
			// range outside the style.
			styledText.setSpan(new TextAppearanceSpan(mContext, R.style.styleInner), innerStartIndex, buffer.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return styledText;
	}

	/**
	 * Same bracket styling as the padded variant, but with no leading spaces, so innerStartIndex
	 * equals the name length.
	 */
	private SpannableString getParkName(ParkItem mCloudItem) {
		int innerStartIndex = -1;
		StringBuffer buffer = new StringBuffer();
		buffer.append(mCloudItem.name);
		if (!StringUtils.isEmpty(mCloudItem.open_range)) {
			innerStartIndex = buffer.length();
			buffer.append("【").append(mCloudItem.open_range).append("】");
		}
		SpannableString styledText = new SpannableString(buffer);
		if (innerStartIndex != -1) {
			styledText.setSpan(new TextAppearanceSpan(mContext, R.style.styleInner), innerStartIndex, buffer.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return styledText;
	}

	/**
	 * Passes parallel arrays to getCurrTimeFee, with index 0 for day and index 1 for night (start,
	 * end and fee mode). An empty result falls back to the unknown label.
	 */
	private String getParkFeeMode(ParkItem mCloudItem) {
		String parkFeeMode = StringUtils.getCurrTimeFee(new String[] { mCloudItem.day_start, mCloudItem.night_start },
				new String[] { mCloudItem.daily_end, mCloudItem.night_end }, new String[] { mCloudItem.day_fee_mode,
						mCloudItem.night_fee_mode });
		if (StringUtils.isEmpty(parkFeeMode)) {
			parkFeeMode = getContext().getResources().getString(R.string.unknow);
		}
		return parkFeeMode;
	}

	/**
	 * Turns the pile fee list into parallel start, end and price arrays, one slot per fee, for
	 * getCurrTimeFee. A non-empty result gets a unit suffix; an empty one gives an empty string
	 * rather than the unknown label.
	 */
	private String getFeeMode(List<PileFee> pile_fees) {
		String[] start = new String[pile_fees.size()];
		String[] end = new String[pile_fees.size()];
		String[] price = new String[pile_fees.size()];
		for (int i = 0; i < pile_fees.size(); i++) {
			start[i] = pile_fees.get(i).fee_start;
			end[i] = pile_fees.get(i).fee_end;
			price[i] = pile_fees.get(i).total_price;
		}
		String freeMode = StringUtils.getCurrTimeFee(start, end, price);
		return StringUtils.isEmpty(freeMode) ? "" : freeMode + "盾/度";
	}

	/**
	 * Caches the row's child views in the convertView tag, so rebinding a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		LinearLayout parkArround;
		FontsTextView cashType;
		FontsTextView parkCount;
		LinearLayout parkNavi;
		LinearLayout ll_charge;
		LinearLayout parkDetail;
		LinearLayout ll_self_operator;
		LinearLayout ll_operator;
		public LinearLayout ll_park;
		public ImageView iv_park_icon;
		public ImageView iv_charge_icon;
		public ImageView park_state;
		public ImageView park_construction;
		public ImageView park_rencently;
		RatingBar parkComment;
		TextView parkCommCount;
		FontsTextView parkDistance;
		FontsTextView parkName;
		FontsTextView parkCash;
		FontsTextView parkAddress;
		FontsTextView battCount;
		FontsTextView tv_park_extra;
		FontsTextView tv_charge_extra;
		FontsTextView tv_park_operator;
		FontsTextView tv_total_operator;
		FontsTextView park_range;
	}

	/**
	 * Resolves colors through the application's resources, not the activity's.
	 */
	private int getColor(int resId) {
		return BaseApplication.getApplication().getResources().getColor(resId);
	}
}
