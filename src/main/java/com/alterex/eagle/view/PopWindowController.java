/*
 * Shows and hides an overlay view on an Activity, fading the overlay and sliding its single child.
 * init must run first: it takes the view from DiaplayOptionsPop, hides it, captures its only child
 * and builds the animations for the chosen direction. showPop fades the overlay in and slides the
 * child in; hidePop slides the child out and sets the overlay GONE 300 ms later. In share mode,
 * touch events passed to dispatchTouchEvent start a share of the URL given to showPop(String) to
 * one of two targets, or hide the overlay when the touch falls outside the child.
 */
package com.alterex.eagle.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 1.popwindow pop弹框
 * 2.anim 入口动画
 */
public class PopWindowController {
    private Animation entrePopAnim;
    private Animation exitPopAnim;
    private Animation entreChildAnim;
    private Animation exitChildAnim;
    private View mPopView;
    private Activity mContext;
    private long animDuration;
    private boolean isShowing;
    private View mPopViewChild;
    /**
     * Direction codes for DiaplayOptionsPop.animType, read by createAnim.
     */
    public static final int ANIMATION_LEFT = 0;
    public static final int ANIMATION_TOP = 1;
    public static final int ANIMATION_RIGHT = 2;
    public static final int ANIMATION_BOTTOM = 3;
    private DiaplayOptionsPop options;

    public PopWindowController(Activity context) {
        this.mContext = context;
    }

    public PopWindowController init(DiaplayOptionsPop options) {
        this.options = options;
        mPopView = options.popView;
        if (mPopView != null) {
            mPopView.setVisibility(View.GONE);
            if (mPopView instanceof ViewGroup) {
                // Only a pop view with exactly one child gets that child captured here; otherwise
                // setmPopViewChild must supply it before showPop or hidePop is called.
                if (((ViewGroup) mPopView).getChildCount() == 1) {
                    setmPopViewChild(((ViewGroup) mPopView).getChildAt(0));
                }
            }
        }
        createAnim(options.animType);
        return this;
    }


    public void showPop() {
        this.isShowing = true;
        this.mPopView.setVisibility(View.VISIBLE);
        this.mPopView.startAnimation(entrePopAnim);
        getmPopViewChild().startAnimation(entreChildAnim);
    }

    private String battUrl;

    public void showPop(String battUrl) {
        // Remembers the URL that the share buttons in dispatchTouchEvent send.
        this.battUrl=battUrl;
        this.isShowing = true;
        this.mPopView.setVisibility(View.VISIBLE);
        this.mPopView.startAnimation(entrePopAnim);
        getmPopViewChild().startAnimation(entreChildAnim);
    }

    public void hidePop() {
        this.isShowing = false;
        // isShowing turns false at once, but the overlay stays visible for 300 ms while the
        // child's exit animation runs; then clearAnimation drops the fill-after alpha from showPop
        // and the view is set GONE.
        mPopView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPopView.clearAnimation();
                mPopView.setVisibility(View.GONE);
            }
        }, 300);
        getmPopViewChild().startAnimation(exitChildAnim);
    }

    private void createAnim(int type) {
        // Left and bottom use XML animations, while top and right build slides through
        // createSlideAnim; an animType outside 0 to 3 leaves both child animations unset.
        switch (type) {
            case ANIMATION_LEFT:
                entreChildAnim = AnimationUtils.loadAnimation(mContext, R.anim.left_visible);
                exitChildAnim = AnimationUtils.loadAnimation(mContext, R.anim.left_gone);
                break;
            case ANIMATION_TOP:
                // Values are fractions of the child's own size: top enters from one full height
                // above (Y -1 to 0) and leaves back up, and right enters from one width to the
                // right (X 1 to 0).
                entreChildAnim = createSlideAnim(0, 0, -1, 0);
                exitChildAnim = createSlideAnim(0, 0, 0, -1);
                break;
            case ANIMATION_RIGHT:
                entreChildAnim = createSlideAnim(1, 0, 0, 0);
                exitChildAnim = createSlideAnim(0, 1, 0, 0);
                break;
            case ANIMATION_BOTTOM:
                entreChildAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
                exitChildAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
                break;
        }
        animDuration = exitChildAnim.getDuration();
        // The overlay fades in over 100 ms, and fillAfter keeps it opaque until hidePop clears the
        // animation.
        entrePopAnim = new AlphaAnimation(0, 1);
        exitPopAnim = new AlphaAnimation(1, 0);
        entrePopAnim.setDuration(100);
        entrePopAnim.setFillAfter(true);
        exitPopAnim.setDuration(500);
        exitPopAnim.setFillAfter(true);
    }

    private Animation createSlideAnim(float fromX, float toX, float fromY, float toY) {
        // A 300 ms translation with all four values relative to the animated view's own width or
        // height.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(300);
        return anim;
    }

    //==================GETTTTTTTTTTTTTTTTTTTTT
    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    public View getmPopViewChild() {
        return mPopViewChild;
    }

    public void setmPopViewChild(View mPopViewChild) {
        this.mPopViewChild = mPopViewChild;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // Share handling runs only in share mode, and the action is not checked, so down, move and
        // up events all run these hit tests; every event returns true.
        if(options.isWxShare()){
        if (ViewUtils.isTouchInView(event, mPopView.findViewById(R.id.tv_weixin_share_friend))) {
            // If the messaging app's package is not installed, a toast shows, the overlay stays
            // open and the share is skipped.
            if (!UIUtils.isAvailable(mContext, "com.tencent.mm")) {
                UIUtils.showToastSafe(R.string.weixin_uninstall);
                return true;
            }
            UIHelper.showShareOption(mContext, battUrl, SHARE_MEDIA.WEIXIN);
            hidePop();
        } else if (ViewUtils.isTouchInView(event, mPopView.findViewById(R.id.tv_weixin_share_friend_circle))) {
            if (!UIUtils.isAvailable(mContext, "com.tencent.mm")) {
                UIUtils.showToastSafe(R.string.weixin_uninstall);
                return true;
            }
            UIHelper.showShareOption(mContext, battUrl, SHARE_MEDIA.WEIXIN_CIRCLE);
            hidePop();
        } else if (!ViewUtils.isTouchInView(event, ((ViewGroup) mPopView).getChildAt(0))) {
            hidePop();
        }}
        return true;
    }
}
