/*
 * A row of CheckView sort headers that sorts a bound list of ParkBatt.ParkItem in place and hands
 * it to an OnDataNotifyListener. init installs a hierarchy listener so each CheckView child gets
 * an id and a click handler. A click goes through check, which resets the previously selected
 * header, advances the tapped one and calls performClick to sort by that header's category and
 * direction. After inflation, and on bindData with reset, the first visible CheckView becomes the
 * selection. When the selection moves to a header whose category is not 2, the first eligible item
 * after sorting is flagged as recent.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.pelnodor.utils.CDLog;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CheckViewGroup extends LinearLayout {

    private OnDataNotifyListener dataListener;
    private PassThroughHierarchyChangeListener hierarchyChangeListener;
    private  CheckedStateTracker mChildItemClickListener;
    private List<ParkBatt.ParkItem> mParkList;
    /**
     * Id of the selected header; check treats -1 as no selection.
     */
    private int mCheckedId=0;
    /**
     * Child indexes of the two headers that inflateCheckView puts into a neutral-looking DOWN
     * state when resetting. The group needs at least five children, and these two must be
     * CheckViews.
     */
    private int mCHECKCHILDNEXTA=2;
    private int mCHECKCHILDNEXTB=4;
    private AbsListView mListView;
    private ParkBatt.ParkItem mRecent;
    /**
     * Set by setCheckedStateForView and inflateCheckView; performClick reads it to decide whether
     * to move the recent flag.
     */
    private boolean isResetRecent;


    public CheckViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CheckViewGroup(Context context){
        this(context, null);
    }
    public CheckViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Forgets the previous recent item, then sorts the new list again; with isResetRecent true the
     * default header is chosen again.
     */
    public void bindData(List<ParkBatt.ParkItem> parkList,boolean isResetRecent){
        mParkList = parkList;
        mRecent=null;
        inflateCheckView(isResetRecent);
    }
    public void bindData(List<ParkBatt.ParkItem> parkList){
        bindData(parkList,false);
    }
    public void bindView(AbsListView listView){
        mListView=listView;
    }
    public void check(){
        performClick(mCheckedId);
    }
    /**
     * Tapping the selected header again flips its direction. Tapping another header first resets
     * the old one to neutral, then advances the new one. Example: with header A selected, a tap on
     * B gives A refresh(true) and B refresh(false), and isResetRecent ends true unless B's
     * category is 2.
     */
    public void check(int viewId){
        if(viewId==-1){
            return;
        }
        if(viewId==mCheckedId){
            setCheckedStateForView(viewId,false);
            performClick(viewId);
        }else{
            if(mCheckedId!=-1) {
                setCheckedStateForView(mCheckedId, true);
                CDLog.e("重置============");
            }
                setCheckedStateForView(viewId, false);
                CDLog.e("刷新点击的视图============");
                performClick(viewId);

        }

    }

   /**
    * mode is passed to CheckView.refresh. isResetRecent compares against mCheckedId before
    * performClick updates it, so it is true only when a different header with a category other
    * than 2 is being advanced.
    */
   public void setCheckedStateForView(int viewId, boolean mode) {
       View checkedView = findViewById(viewId);
      if (checkedView != null && checkedView instanceof CheckView) {
          ((CheckView) checkedView).refresh(mode);
          isResetRecent=(((CheckView) checkedView).getSortcategory()!=2&&mCheckedId!=viewId);
         CDLog.e("isResetRecent--"+isResetRecent);
      }

    }

    /**
     * Sorts mParkList in place, so the list the caller passed to bindData is reordered. Nothing
     * happens for a missing or non-CheckView id, or for an empty list.
     */
    private void performClick(int checkid) {
        mCheckedId=checkid;
        View checkedView = findViewById(mCheckedId);
        if (checkedView != null && checkedView instanceof CheckView) {
            if (mParkList!=null&&mParkList.size()>0){
                Collections.sort(mParkList,new CompareParkAttror(((CheckView) checkedView).getSortcategory(),((CheckView) checkedView).getSortOrder()));
                CDLog.e("performClick--"+isResetRecent);
                if(isResetRecent) {
                    resetRecentPark();
                }
                if(dataListener!=null) {
                    dataListener.onDataChange(mParkList);
                }
            }
        }
    }
    /**
     * Category 1 headers show the distance computed from EdConstants.mLoacation; every other
     * category shows the item's stored park distance. Expects mCheckedId to name a CheckView.
     */
    public String getDistance(ParkBatt.ParkItem parkItem){
        CheckView view=(CheckView)findViewById(mCheckedId);
        if(view.getSortcategory()==1){
            return parkItem.getDistance(EdConstants.mLoacation);
        }else {
            return parkItem.getParkDistance();
        }
    }
    class CheckedStateTracker implements OnClickListener {
        @Override
        public void onClick(View view) {
          check(view.getId());
        }
    }
    /**
     * Category 2 sorts by score, descending when order is 1. Categories 1 and 0 sort by located
     * distance or current_distance, ascending when order is 1. Ties fall back to a second key in a
     * fixed direction: distance ascending for category 2, score ascending for categories 1 and 0.
     */
    class CompareParkAttror  implements Comparator<ParkBatt.ParkItem> {
        private int order=-1;
        private int cate;
        public CompareParkAttror(int category, int sortOrder) {
           cate=category;
           order=sortOrder;
        }

        @Override
        public int compare(ParkBatt.ParkItem o1,ParkBatt.ParkItem o2){
            int flag=1;
            if(cate==2){//按综合分排暑
               flag= order*Double.compare(o2.score,o1.score);
               if(flag==0){
                   flag=Double.compare(o1.getDistanceByLocate(EdConstants.mLoacation),o2.getDistanceByLocate(EdConstants.mLoacation));
               }
            }else if(cate==1){//按距离排序
                flag=order*Double.compare(o1.getDistanceByLocate(EdConstants.mLoacation),o2.getDistanceByLocate(EdConstants.mLoacation));
                if(flag==0){
                    flag=Double.compare(o1.score,o2.score);
                }
            }else if(cate==0){//按当前距离排序
                flag=order*Double.compare(o1.current_distance,o2.current_distance);
                if(flag==0){
                    flag=Double.compare(o1.score,o2.score);
                }
            }else{
                flag=order;
            }
            return flag;
        }
    }
    public void setonDataChangedListener(OnDataNotifyListener onDataListener) {
        dataListener = onDataListener;
    }

    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct CheckView children are wired; they need a real id because check and
            // findViewById work by id.
            if (parent == CheckViewGroup.this && child instanceof CheckView) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    id =View.generateViewId();
                    child.setId(id);
                }
                child.setOnClickListener(mChildItemClickListener);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == CheckViewGroup.this && child instanceof CheckView) {
               // Dropping the click handler stops a removed header from driving sorting.
               child.setOnClickListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * Runs from the constructor, before XML children are added, so every child added during
     * inflation passes through the hierarchy listener.
     */
    private void init() {
        mChildItemClickListener = new CheckedStateTracker();
        hierarchyChangeListener = new PassThroughHierarchyChangeListener();
        super.setOnHierarchyChangeListener(hierarchyChangeListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only from this point, so the default header can be picked here.
        inflateCheckView(true);

    }
    /**
     * With isReset, the first visible CheckView child becomes the selection in the UP state;
     * without it, the current selection is kept. Either way the list is sorted again.
     */
    private void inflateCheckView(boolean isReset) {
        if(isReset){
            isResetRecent=true;
            ((CheckView) getChildAt(mCHECKCHILDNEXTA)).setDefaultStyleNext();
            ((CheckView) getChildAt(mCHECKCHILDNEXTB)).setDefaultStyleNext();
           for (int i=0;i<getChildCount();i++){
               if (getChildAt(i).getVisibility()==View.VISIBLE&&getChildAt(i) instanceof CheckView){
                   ((CheckView) getChildAt(i)).setDefaultStyle();
                   mCheckedId=getChildAt(i).getId();
                   break;
               }
           }
        }
        performClick(mCheckedId);
    }
    /**
     * Walks the sorted list and flags the first item whose building_status differs from the fixed
     * status string, clearing the previously flagged item first. If every item matches, no flag
     * changes.
     */
    private void resetRecentPark() {
        for (int i=0;i<mParkList.size();i++) {
            if (StringUtils.isEquals("建设中", mParkList.get(i).building_status)) {
                continue;
            } else {
                if(mRecent!=null){
                    mRecent.isRecent=false;
                }
                mParkList.get(i).isRecent = true;
                mRecent=mParkList.get(i);
                break;
            }
        }
    }

    public  interface  OnDataNotifyListener{
        public  void onDataChange(List<ParkBatt.ParkItem> parkList);
    }
}
