/*
 * A row of CheckViewNew tabs that sorts a bound list of park items. Each CheckViewNew child added
 * gets an id, generated if it has none, and a shared click tracker. A click refreshes the old and
 * new tabs, records the selected id, and sorts the list in place using the tab's category and
 * order. It can also mark the first park not under construction as recent, then passes the list to
 * the data listener. bindData stores a new list and reapplies the current sort; a city change also
 * resets tab styles and selects the first visible tab.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.pelnodor.utils.CDLog;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.view.map.CheckViewNew;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CheckViewGroupNew extends LinearLayout {

	/**
	 * Id of the selected tab; check treats -1 as no selection.
	 */
	private int mCheckedId = 0;

	private FrameLayout frameLayout;

	/**
	 * Child indexes whose tabs get setDefaultStyleNext on a city change; index 4 is wrapped in a
	 * try because it may not exist or may not be a CheckViewNew.
	 */
	private int mCHECKCHILDNEXTA = 2;
	private int mCHECKCHILDNEXTB = 4;

	private List<ParkBatt.ParkItem> mParkList;

	private ParkBatt.ParkItem mRecent;

	private AbsListView mListView;

	private boolean isClick;

	private View view;
	private RadioGroup group;

	/**
	 * Set true on a city change and recomputed by setCheckedStateForView; performClick re-marks
	 * the recent park only when it is true.
	 */
	private boolean isResetRecent;

	public CheckViewGroupNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CheckViewGroupNew(Context context) {
		this(context, null);
	}

	public CheckViewGroupNew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void bindData(List<ParkBatt.ParkItem> parkList, boolean isChangeCity) {
		// The list is sorted in place later, so the caller's list object is reordered. Clearing
		// mRecent means an item from the earlier list keeps its isRecent flag untouched.
		mParkList = parkList;
		mRecent = null;
		inflateCheckView(isChangeCity);
	}

	public void setIsClick(boolean isClick) {
		this.isClick = isClick;
	}

	public boolean getIsClick() {
		return isClick;
	}

	public void bindData(List<ParkBatt.ParkItem> parkList) {
		bindData(parkList, false);
	}

	public void bindView(AbsListView mListView) {
		this.mListView = mListView;

	}

	public void check() {
		performClick(mCheckedId);
	}

	/**
	 * Choosing the selected tab again refreshes it and re-sorts. A new tab first resets the old
	 * one, then refreshes the new one and sorts by it.
	 */
	public void check(int id) {
		if (id != -1)
			if (id == mCheckedId) {
				setCheckedStateForView(id, false);
				performClick(id);
			} else {
				if (mCheckedId != -1) {
					setCheckedStateForView(mCheckedId, true);
					CDLog.e("重置============");
				}
				setCheckedStateForView(id, false);
				CDLog.e("刷新点击的视图============");
				performClick(id);
			}
	}

	public void setCheckedStateForView(int viewId, boolean reset) {

		View checkedView = findViewById(viewId);
		if (checkedView != null && checkedView instanceof CheckViewNew) {
			((CheckViewNew) checkedView).refresh(reset);
			// True unless the tab sorts by category 2 or is already selected. In check(5) with 3
			// selected, the reset of 3 yields false and the refresh of category-1 tab 5 yields
			// true, so the last call decides.
			isResetRecent = !(((CheckViewNew) checkedView).getSortcategory() == 2 || this.mCheckedId == viewId);
			CDLog.e("isResetRecent--" + isResetRecent);
		}
	}

	private void performClick(int id) {
		// The id is recorded even when no CheckViewNew with that id exists; sorting and notifying
		// need a non-empty list.
		mCheckedId = id;
		View checkedView = findViewById(mCheckedId);
		if (checkedView != null && checkedView instanceof CheckViewNew)
			if (mParkList != null && mParkList.size() > 0) {
				Collections.sort(mParkList, new CompareParkAttror(
						((CheckViewNew) checkedView).getSortcategory(), ((CheckViewNew) checkedView).getSortOrder()));
				
				if (isResetRecent)
					resetRecentPark();
				if (dataListener != null) {
					dataListener.onDataChange(mParkList);
				}
			}
	}

	public String getDistance(ParkBatt.ParkItem mPark) {
		// The cast needs the selected view to be a CheckViewNew. Category 1 computes distance from
		// the stored location, and other categories use the park's own distance string.
		int category = ((CheckViewNew) findViewById(mCheckedId)).getSortcategory();
		if (category == 1)
			return mPark.getDistance(EdConstants.mLoacation);
		else
			return mPark.getParkDistance();
	}

	private void resetRecentPark() {
		// Only the first park not under construction becomes recent, replacing the previous one;
		// if every park is under construction, the earlier mark stays.
		int size = mParkList.size();
		for (int i = 0; i < size; i++) {
			// parks still under construction are skipped
			if (StringUtils.isEquals("建设中", mParkList.get(i).building_status)) {
				continue;
			} else {
				if (mRecent != null) {
					mRecent.isRecent = false;
				}
				mParkList.get(i).isRecent = true;
				mRecent = mParkList.get(i);
				break;
			}
		}
	}

	public void setonDataChangedListener(OnDataNotifyListener listener) {
		dataListener = listener;
	}

	private OnDataNotifyListener dataListener;
	public interface OnDataNotifyListener {
		public void onDataChange(List<ParkBatt.ParkItem> newPark);
	}

	/**
	 * Sorts by the primary key, with order as the sign of the result. For category 1 with order 1,
	 * distances 5 and 3 give compare = 1, so 3 sorts first. Ties fall back to distance (category
	 * 2) or score (categories 0 and 1), always ascending whatever the order.
	 */
	class CompareParkAttror implements Comparator<ParkBatt.ParkItem> {

		private int cate;
		private int order = -1;

		public CompareParkAttror(int cate, int order) {
			this.cate = cate;
			this.order = order;
		}

		@Override
		public int compare(ParkBatt.ParkItem last, ParkBatt.ParkItem next) {
			int result = 1;
			if (cate == 2) {
				if (last.score < next.score) {
					result = order;
				} else if (last.score == next.score) {
					if ((last.getDistanceByLocate(EdConstants.mLoacation) > next.getDistanceByLocate(EdConstants.mLoacation))) {
						result = 1;
					} else if (last.getDistanceByLocate(EdConstants.mLoacation) < next.getDistanceByLocate(EdConstants.mLoacation)) {
						result = -1;
					} else {
						result = 0;
					}
				} else {
					result = -order;
				}
			} else if (cate == 1) {
				if (last.getDistanceByLocate(EdConstants.mLoacation) > next.getDistanceByLocate(EdConstants.mLoacation)) {
					result = order;
				} else if (last.getDistanceByLocate(EdConstants.mLoacation) == next.getDistanceByLocate(EdConstants.mLoacation)) {
					if (last.score > next.score) {
						result = 1;
					} else if (last.score < next.score) {
						result = -1;
					} else {
						result = 0;
					}
				} else {
					result = -order;
				}
			} else if (cate == 0) {
				if (last.current_distance > next.current_distance) {
					result = order;
				} else if (last.current_distance == next.current_distance) {
					if (last.score > next.score) {
						result = 1;
					} else if (last.score < next.score) {
						result = -1;
					} else {
						result = 0;
					}
				} else {
					result = -order;
				}
			} else {
				result = order;
			}
			return result;
		}
	}

	private OnClickShileListener onClickShileListener;

	public interface OnClickShileListener {
		void onClick(int id);
	}

	public void setOnClickShileListener(OnClickShileListener listener) {
		onClickShileListener = listener;
	}



	/**
	 * The hierarchy listener is installed before inflation adds children, so each child tab gets
	 * the click tracker as it arrives.
	 */
	private void init() {
		mChildItemClickListener = new CheckedStateTracker();
		hierarchyChangeListener = new PassThroughHierarchyChangeListener();
		super.setOnHierarchyChangeListener(hierarchyChangeListener);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children exist only after inflation, so the first visible tab is chosen and sorted here.
		inflateCheckView(true);
	}

	private void inflateCheckView(boolean isChangeCity) {
		if (isChangeCity == true) {
			isResetRecent = true;
			((CheckViewNew) getChildAt(mCHECKCHILDNEXTA)).setDefaultStyleNext();
			try {
				((CheckViewNew) getChildAt(mCHECKCHILDNEXTB)).setDefaultStyleNext();
			} catch (Exception e) {
			}
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i).getVisibility() == View.VISIBLE && (getChildAt(i) instanceof CheckViewNew)) {
					((CheckViewNew) getChildAt(i)).setDefaultStyle();
					mCheckedId = getChildAt(i).getId();
					break;
				}
			}
		}
		// Without a city change this re-sorts with the current selection.
		performClick(mCheckedId);
	}

	private PassThroughHierarchyChangeListener hierarchyChangeListener;

	private class PassThroughHierarchyChangeListener implements OnHierarchyChangeListener {
		private OnHierarchyChangeListener mOnHierarchyChangeListener;

		public void onChildViewAdded(View parent, View child) {
			if (parent == CheckViewGroupNew.this && child instanceof CheckViewNew) {
				// A generated id lets findViewById in check and performClick locate the tab.
				if (child.getId() == View.NO_ID) {
					int id = View.generateViewId();
					child.setId(id);
				}
				child.setOnClickListener(mChildItemClickListener);
			}

			if (mOnHierarchyChangeListener != null) {
				mOnHierarchyChangeListener.onChildViewAdded(parent, child);
			}
		}

		public void onChildViewRemoved(View parent, View child) {
			// Removing any child, tab or not, clears the click flag.
			isClick = false;

			if (parent == CheckViewGroupNew.this && child instanceof CheckViewNew) {
				child.setOnClickListener(null);
			}
			if (mOnHierarchyChangeListener != null) {
				mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
			}
		}
	}

	private CheckedStateTracker mChildItemClickListener;

	class CheckedStateTracker implements View.OnClickListener {
		public void onClick(View v) {
			// The flag is set and the sort applied before the outside listener hears of the click.
			setIsClick(true);
			check(v.getId());
			if (onClickShileListener != null) {
				onClickShileListener.onClick(v.getId());
			}
		}
	}

}
