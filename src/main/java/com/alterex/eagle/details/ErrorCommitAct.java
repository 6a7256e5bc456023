/*
 * Shows an error-report screen for the park passed in the intent, with a picture-source panel
 * (camera, photo, cancel) laid over the whole layout. initView builds the panel, adds it on top of
 * the root RelativeLayout and hides it. Taps on the pick-image view toggle the panel with slide
 * animations, and the cancel button closes it. dispatchTouchEvent closes it when a touch lands
 * outside the panel's inner layout. initView reads parkItem, so it relies on getBundle having
 * filled it first.
 */
package com.alterex.eagle.details;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.model.Park;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;

public class ErrorCommitAct extends BaseActivity {
    private Park parkItem;
    /**
     * ll_whole_view is the full-screen container of the panel and its visibility is the panel's
     * open or closed state. ll_layout_chose is the inner block that slides and counts as "inside"
     * for touches.
     */
    private LinearLayout ll_whole_view, ll_layout_chose;

    @Override
    public void getBundle() {
        super.getBundle();
        // The "edconstants.extra" key must hold a Park here. With no extras at all, getExtras()
        // returns null and this line throws.
        parkItem = (Park) getIntent().getExtras().getSerializable("edconstants.extra");
    }

    @Override
    protected LoadingPage.LoadResult load() {
        // Nothing is fetched, so the page always reports success.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_error_commit;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_icon, 0, parkItem.getParkName());
        RelativeLayout rl_whole_parent = (RelativeLayout) mLoadedView.findViewById(R.id.rl_whole_parent);
        ImageView iv_chose_pics = (ImageView) mLoadedView.findViewById(R.id.iv_chose_pics);
        Button btn_commit_error = (Button) mLoadedView.findViewById(R.id.btn_commit_error);

        View picView = UIUtils.inflate(R.layout.view_chose_pics);
        ll_whole_view = (LinearLayout) picView.findViewById(R.id.ll_whole_view);
        ll_layout_chose = (LinearLayout) picView.findViewById(R.id.ll_layout_chose);
        Button btn_camare = (Button) picView.findViewById(R.id.btn_camare);
        Button btn_cancel = (Button) picView.findViewById(R.id.btn_cancel);
        Button btn_photo = (Button) picView.findViewById(R.id.btn_photo);
        // The panel is added last and at MATCH_PARENT size, so it is drawn above every earlier
        // child of rl_whole_parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl_whole_parent.addView(picView, params);
        // onClick below acts only on the pick-image view and cancel. Taps on camera, photo and
        // commit reach only super.onClick.
        btn_photo.setOnClickListener(this);
        btn_camare.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        iv_chose_pics.setOnClickListener(this);
        btn_commit_error.setOnClickListener(this);

        // The panel starts hidden, so the first tap on iv_chose_pics goes to the show branch of
        // refreshPop.
        ll_whole_view.setVisibility(View.GONE);
        return mLoadedView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_chose_pics:
                refreshPop();
                break;
            case R.id.btn_cancel:
                hidePopView(ll_whole_view);
                break;
        }
    }

    private void refreshPop() {
        if (ll_whole_view.getVisibility() == View.VISIBLE) {
            hidePopView(ll_whole_view);
        } else {
            showPopView(ll_whole_view);
        }
    }

    /**
     * Only the inner block is animated out. The passed container is set to GONE in onAnimationEnd,
     * so it keeps covering the screen until the slide finishes.
     */
    private void hidePopView(final View view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        ll_layout_chose.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The container is made visible first, because an animation on a child of a GONE view would
     * not be drawn. The duration is forced to 300 ms whatever the resource says, and fillAfter
     * keeps the final frame.
     */
    private void showPopView(View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        animation.setDuration(300);
        animation.setFillAfter(true);
        ll_layout_chose.startAnimation(animation);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        boolean b;
        // While the panel is open, a touch outside the inner block is consumed by returning true
        // and never reaches the views below.
        if (ll_whole_view.getVisibility() == View.VISIBLE && !ViewUtils.isTouchInView(ev, ll_layout_chose)) {
            // Only ACTION_DOWN starts the hide, so the MOVE and UP events of the same gesture do
            // not restart the animation.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                hidePopView(ll_whole_view);
            }
            b = true;
        } else {
            b = super.dispatchTouchEvent(ev);
        }
        return b;
    }
}
