/*
 * Makes a LinearLayout act as a single-choice group of CheckViewNew sort headers. As each direct
 * CheckViewNew child is added, a hierarchy listener gives it an id if needed and attaches one
 * shared click tracker. A click sets isClick, runs check with the child's id, then passes the id
 * to the OnClickShileListener. check resets the previously checked child to default and toggles
 * the clicked one, and mCheckedId records the choice. After inflation the children at indices 1
 * and 2 get their default-next style and the first visible CheckViewNew becomes checked.
 */
package com.alterex.eagle.view.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class FilterCheckViewGroupNew extends LinearLayout {

    /**
     * Id of the checked child; 0 until inflateCheckView picks one.
     */
    private int mCheckedId = 0;
    private int mCHECKCHILDNEXTA = 1;
    private int mCHECKCHILDNEXTB = 2;
    private OnClickShileListener onClickShileListener;

    private CheckedStateTracker mChildItemClickListener;

    private PassThroughHierarchyChangeListener hierarchyChangeListener;

    private boolean isResetRecent;
    private boolean isClick = false;



    public FilterCheckViewGroupNew(Context context) {
        this(context, null);
    }

    public FilterCheckViewGroupNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterCheckViewGroupNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 设置视图点击状态标识
     */
    public void setIsClick(boolean click){
        isClick = click;
    }

    /**
     * 获得视图点击状态标识
     */
    public boolean getIsClick(){
        return isClick;
    }

    /**
     * 处理单条目选中后切换逻辑
     */
    public void check(int id){
        // An id of -1 is ignored. Clicking the checked child again only toggles its direction;
        // clicking another first resets the old one. For example, with A checked, clicking B
        // (default) sets A to default and B to ascending, and clicking B again makes it
        // descending.
        if(id != -1){
            if(id == mCheckedId){
                //再次切换状态
                setCheckedStateForView(id,false);
                performClick(id);
            }else{
                //切换视图
                if(mCheckedId != -1){
                    //已经有选中条目了,需要将其余的条目切换到默认状态不变的视图下面
                    setCheckedStateForView(mCheckedId,true);
                }
                setCheckedStateForView(id,false);
                performClick(id);
            }
        }
    }

    /**
     * 切换条目视图状态
     */
    public void setCheckedStateForView(int checkedId, boolean isDefault) {
        View checkedView = findViewById(checkedId);
        if (checkedView != null && checkedView instanceof CheckViewNew) {
            ((CheckViewNew) checkedView).refresh(isDefault);
            // Computed before performClick updates mCheckedId: true only for a view whose sort
            // category is not 2 and that is not the currently checked one.
            isResetRecent = ((((CheckViewNew) checkedView).getSortcategory() != 2) && mCheckedId != checkedId) ?
                    true : false;
        }
    }



    /**
     * 记录选中的条目
     */
    private void performClick(int id) {
        mCheckedId = id;
        findViewById(mCheckedId);
    }

    public void setOnClickShileListener(OnClickShileListener onClickShileListener) {
        this.onClickShileListener = onClickShileListener;
    }

    private void init(){
        mChildItemClickListener = new CheckedStateTracker();
        hierarchyChangeListener = new PassThroughHierarchyChangeListener();
        super.setOnHierarchyChangeListener(hierarchyChangeListener);
    }


    /**
     * Runs after the XML children are added, by which time the hierarchy listener set in the
     * constructor has already wired their clicks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflateCheckView(true);
    }

    /**
     * 初始化各个item状态，以及第一进入的选中状态，以及默认的加载状态的变换
     */
    private void inflateCheckView(boolean isDefault){
        if (isDefault){
            // Index 1 is cast without a guard, so it must be a CheckViewNew; a missing or
            // different child at index 2 is absorbed by the catch.
            isResetRecent = true;
            ((CheckViewNew)getChildAt(mCHECKCHILDNEXTA)).setDefaultStyleNext();
           try {
               ((CheckViewNew)getChildAt(mCHECKCHILDNEXTB)).setDefaultStyleNext();
           }catch (Exception e){}
            // Only the first visible CheckViewNew is selected; if none is visible, mCheckedId
            // keeps its previous value.
            for (int i = 0;i < getChildCount();i++){
                if (getChildAt(i).getVisibility() ==VISIBLE && getChildAt(i) instanceof CheckViewNew){
                    ((CheckViewNew)getChildAt(i)).setDefaultStyle();
                    mCheckedId = getChildAt(i).getId();
                    break;
                }
            }
        }

        performClick(mCheckedId);
    }

    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {

        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        /**
         * {@inheritDoc}
         */
        public void onChildViewAdded(View parent, View child) {
            if (parent == FilterCheckViewGroupNew.this && child instanceof CheckViewNew) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // check identifies children by id, so each one needs an id that findViewById
                    // can resolve.
                    id = View.generateViewId();
                    child.setId(id);
                }
                ((CheckViewNew) child)
                        .setOnClickListener(mChildItemClickListener);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void onChildViewRemoved(View parent, View child) {
            // Any removal, of any child, clears the click flag.
            isClick = false;
            if (parent == FilterCheckViewGroupNew.this && child instanceof CheckViewNew) {
                ((CheckViewNew) child).setOnClickListener(null);
            }
            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }

    class CheckedStateTracker implements OnClickListener {

        public CheckedStateTracker() {}

        /**
         * {@inheritDoc}
         */
        public void onClick(View v) {
            // The flag is set before check and the outer listener run, so both see the click
            // marked, and the listener sees the updated state.
            setIsClick(true);
            check(v.getId());
            if (onClickShileListener != null){
                onClickShileListener.onClick(v.getId());
            }
        }
    }

    public interface OnClickShileListener{
        void onClick(int id);
    }
}
