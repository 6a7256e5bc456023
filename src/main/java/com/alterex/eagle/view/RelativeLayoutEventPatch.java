/*
 * A RelativeLayout that catches a touch-down landing on a chosen view, set with setOnClickView,
 * and reports it through OnItemRightListener instead of passing that touch-down on to its
 * children.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alterex.eagle.tools.ViewUtils;

/**
 * 针对 relativelayout 设计的 右侧舍身图标的 点击事件
 */
public class RelativeLayoutEventPatch extends RelativeLayout {

    public RelativeLayoutEventPatch(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    public RelativeLayoutEventPatch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutEventPatch(Context context) {
        super(context);
    }

    private OnItemRightListener listener;

    public OnItemRightListener getListener() {
        return listener;
    }

    public void setOnItemRightListener(OnItemRightListener listener) {
        this.listener = listener;
    }

    private View onClickView;

    public View getOnClickView() {
        return onClickView;
    }

    public void setOnClickView(View onClickView) {
        this.onClickView = onClickView;
    }

    public interface OnItemRightListener {
        void onRightClick();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested: a hit with a listener set calls onRightClick and consumes
        // the event, while a miss falls through to default, so normal dispatch runs for it and for
        // all other actions.
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(ViewUtils.isTouchInView(event, getOnClickView())&&listener!=null){
                    listener.onRightClick();
                    return true;
                }
            default:
                result = super.dispatchTouchEvent(event);
                break;
        }
        return result;
    }
}
