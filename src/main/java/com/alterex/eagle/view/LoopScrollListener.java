package com.alterex.eagle.view;

/**
 * Callback for the item a scrolling view settles on.
 */
public interface LoopScrollListener {
    /**
     * 滚动视图选中到第position个条目回调方法
     *
     * @param position 当前选中的条目位置
     */
    public void onItemSelect(int position);
}
