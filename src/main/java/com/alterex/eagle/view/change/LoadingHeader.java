/*
 * Shows one centred line of text and rewrites it from the PtrUIHandler callbacks. pulling gates
 * onUIPositionChange, so the pull hints change only between onUIRefreshPrepare and
 * onUIRefreshBegin. Position changes during loading or after completion leave "正在加载..." or "加载完成"
 * in place.
 */
package com.alterex.eagle.view.change;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * 下拉加载头: the header of a PtrFrameLayout that tells in words what the pull will do and when
 * the loading runs and ends.
 */
public class LoadingHeader extends FrameLayout implements PtrUIHandler {

    private final TextView stateText;
    /**
     * True from the start of a pull until the refresh begins.
     */
    private boolean pulling;

    public LoadingHeader(Context context) {
        super(context);
        // 18 dp of padding above and below sets the header height around the text.
        int pad = (int) (18 * getResources().getDisplayMetrics().density);
        stateText = new TextView(context);
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        stateText.setTextColor(Color.parseColor("#666666"));
        stateText.setGravity(Gravity.CENTER);
        stateText.setPadding(0, pad, 0, pad);
        addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stateText.setText("下拉刷新");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        pulling = false;
        stateText.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        pulling = true;
        stateText.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        pulling = false;
        stateText.setText("正在加载...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // pulling is already false here, so the finished text holds until onUIReset.
        stateText.setText("加载完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, float percent) {
        if (pulling) {
            // At percent 1 or more the hint asks for release; dropping back below 1 restores the
            // pull hint.
            stateText.setText(percent >= 1f ? "释放立即刷新" : "下拉刷新");
        }
    }
}
