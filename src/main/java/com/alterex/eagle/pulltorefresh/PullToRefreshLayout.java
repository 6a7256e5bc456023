/*
 * Turns vertical drags into two offsets: pullDownY for the header side and pullUpY for the footer
 * side. applyOffset moves the header, the footer and the content by translation only, so the
 * layout itself never changes. dispatchTouchEvent feeds the offsets and the state while the finger
 * moves, release decides on finger up whether to start refreshing or loading, and animateBack
 * slides an offset to a resting target. The state field drives the header and footer texts through
 * showState and blocks the other direction while a refresh, a load or a result is showing. One
 * ValueAnimator is shared and replaced by each slide.
 */
package com.alterex.eagle.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.pulltorefresh.pullableview.Pullable;

/**
 * 下拉刷新、上拉加载: wraps a content view (the first child that is Pullable, else the first
 * child). Pulled down while the content is at its top, it shows a header; released past the
 * header's height it starts refreshing and calls OnRefreshListener.onRefresh. Pulled up while a
 * Pullable content is at its bottom, a footer likewise starts onLoadMore. The caller ends them
 * with refreshFinish / loadmoreFinish: SUCCEED (0) or FAIL (1); the result shows for a moment,
 * then the header or footer slides away. onRefreshTime is called as a pull begins, so the caller
 * can show its last refresh time with setRefreshTime. The header and footer are built here; the
 * layout holds only the content.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * Any result other than SUCCEED shows the failure text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * States of the gesture. DONE means a result text is showing: it blocks new pulls in both
     * directions until a slide back to 0 resets the state to INIT.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /**
     * The finger moves this many times as far as the content.
     */
    private static final float RESISTANCE = 2f;
    /**
     * The result text stays this long before the slide back starts; the slide itself lasts
     * BACK_MS.
     */
    private static final long SHOW_RESULT_MS = 800;
    private static final long BACK_MS = 250;

    private int state = INIT;
    private OnRefreshListener mListener;
    /**
     * How far the content is pulled down (>= 0) or up (<= 0).
     */
    private float pullDownY;
    /**
     * Kept at or below 0 by Math.min in the move handler. Its size, compared with footHeight,
     * decides RELEASE_TO_LOAD.
     */
    private float pullUpY;
    /**
     * Y of the previous event, so each move adds only its own delta. Pointer changes reset it so
     * the offset does not jump.
     */
    private float lastY;
    /**
     * True from the first pulling move until up or cancel. It makes startPull act once per gesture
     * and sends up or cancel to release instead of the children.
     */
    private boolean pulling;
    /**
     * Both flags only gate the start of a new pull; an offset that is already non-zero keeps
     * following the finger.
     */
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private final int headHeight;
    private final int footHeight;
    private final LinearLayout headView;
    private final LinearLayout footView;
    private final TextView headStateText;
    private final TextView headTimeText;
    private final TextView footStateText;
    /**
     * The only slide in flight. A new animateBack cancels it, and moves during it change nothing
     * but lastY.
     */
    private ValueAnimator backAnimator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 60 dp in pixels, e.g. 180 px at density 3. At rest the header and footer sit exactly one
        // height outside the view.
        headHeight = (int) (60 * getResources().getDisplayMetrics().density);
        footHeight = headHeight;

        headView = newBar(context);
        headStateText = newText(context, 14, "#666666");
        headTimeText = newText(context, 12, "#999999");
        headTimeText.setVisibility(GONE);
        headView.addView(headStateText);
        headView.addView(headTimeText);
        LayoutParams headParams = new LayoutParams(LayoutParams.MATCH_PARENT, headHeight);
        headParams.addRule(ALIGN_PARENT_TOP);
        addView(headView, headParams);

        footView = newBar(context);
        footStateText = newText(context, 14, "#666666");
        footView.addView(footStateText);
        LayoutParams footParams = new LayoutParams(LayoutParams.MATCH_PARENT, footHeight);
        footParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(footView, footParams);

        // Sets the idle texts and hides the header above and the footer below before any other
        // child is added.
        showState(INIT);
        applyOffset();
    }

    private static LinearLayout newBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setGravity(Gravity.CENTER);
        return bar;
    }

    private static TextView newText(Context context, int sp, String color) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(Color.parseColor(color));
        text.setGravity(Gravity.CENTER);
        return text;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Shows time as the last refresh time in the header.
     */
    public void setRefreshTime(String time) {
        if (time == null || time.length() == 0) {
            headTimeText.setVisibility(GONE);
        } else {
            headTimeText.setText("上次更新：" + time);
            headTimeText.setVisibility(VISIBLE);
        }
    }

    /**
     * Whether a pull down may start a refresh and a pull up a load from now on.
     */
    public void releasePull(boolean canRefresh, boolean canLoadMore) {
        this.canRefresh = canRefresh;
        this.canLoadMore = canLoadMore;
    }

    /**
     * Ends a refresh: 0 (SUCCEED) or 1 (FAIL).
     */
    public void refreshFinish(int result) {
        // No refresh is running and the header is at rest, so there is nothing to finish. The
        // state is reset only if the footer side is idle too, so a running or pulled load keeps
        // its state.
        if (state != REFRESHING && pullDownY == 0) {
            if (state != RELEASE_TO_LOAD && state != LOADING && pullUpY == 0) {
                showState(INIT);
            }
            return;
        }
        headStateText.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
        // DONE freezes the text and blocks new pulls until the delayed slide back ends.
        state = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Target 0 hides the header; the slide's end listener then sets INIT, because the
                // state is DONE.
                animateBack(true, 0);
            }
        }, SHOW_RESULT_MS);
    }

    /**
     * Ends a load: 0 (SUCCEED) or 1 (FAIL).
     */
    public void loadmoreFinish(int result) {
        // Mirror of refreshFinish for the footer: it returns early when no load runs and the
        // footer is at rest.
        if (state != LOADING && pullUpY == 0) {
            if (state != RELEASE_TO_REFRESH && state != REFRESHING && pullDownY == 0) {
                showState(INIT);
            }
            return;
        }
        footStateText.setText(result == SUCCEED ? "加载成功" : "加载失败");
        state = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateBack(false, 0);
            }
        }, SHOW_RESULT_MS);
    }

    /**
     * INIT resets both texts. DONE and unknown values change no text, so a result text stays
     * visible.
     */
    private void showState(int newState) {
        state = newState;
        switch (newState) {
            case INIT:
                headStateText.setText("下拉刷新");
                footStateText.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headStateText.setText("释放立即刷新");
                break;
            case REFRESHING:
                headStateText.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                footStateText.setText("释放立即加载");
                break;
            case LOADING:
                footStateText.setText("正在加载...");
                break;
            default:
                break;
        }
    }

    /**
     * The content: the first child that is Pullable, else the first child of the layout.
     */
    private View getContentView() {
        View first = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header and footer are children too, but never the content.
            if (child == headView || child == footView) {
                continue;
            }
            if (child instanceof Pullable) {
                return child;
            }
            if (first == null) {
                first = child;
            }
        }
        // Null when the layout holds only the header and footer.
        return first;
    }

    /**
     * A Pullable decides for itself. Any other view can be pulled down when it cannot scroll
     * further up, and an empty layout always can.
     */
    private boolean contentCanPullDown() {
        View content = getContentView();
        if (content instanceof Pullable) {
            return ((Pullable) content).canPullDown();
        }
        return content == null || !content.canScrollVertically(-1);
    }

    /**
     * Only Pullable content can load more; other content never pulls up.
     */
    private boolean contentCanPullUp() {
        View content = getContentView();
        return content instanceof Pullable && ((Pullable) content).canPullUp();
    }

    /**
     * Example with headHeight 180 and pullDownY 90: the header moves to -90 (half shown), the
     * content to +90, and the footer stays at +180, hidden below.
     */
    private void applyOffset() {
        float offset = pullDownY + pullUpY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headView) {
                child.setTranslationY(pullDownY - headHeight);
            } else if (child == footView) {
                child.setTranslationY(footHeight + pullUpY);
            } else {
                child.setTranslationY(offset);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Children added later, such as content inflated from XML after construction, get the
        // current offset at once. The check skips any call made before the header exists.
        if (headView != null) {
            applyOffset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts untaken; the children get it until a pull begins.
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastY = ev.getY(0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When pointer 0 lifts, the other finger becomes index 0 on the next move, so
                // lastY takes its Y to avoid a jump.
                lastY = ev.getY(ev.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                // While a slide back runs, a drag moves nothing. lastY still follows the finger,
                // so the first move after the slide does not jump.
                if (backAnimator != null && backAnimator.isRunning()) {
                    lastY = ev.getY();
                    break;
                }
                // Example: a finger move of 40 px down gives dy 20.
                float dy = (ev.getY() - lastY) / RESISTANCE;
                lastY = ev.getY();
                // A pull down that has begun continues while pullDownY > 0. A new one needs all of
                // these: a downward move, no footer offset, refresh allowed, no load or result
                // showing, and content at its top.
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && canRefresh && state != LOADING
                        && state != DONE && contentCanPullDown())) {
                    startPull(ev);
                    // Clamped at 0: moving back up past the start ends the pull down instead of
                    // going negative.
                    pullDownY = Math.max(0, pullDownY + dy);
                    if (state != REFRESHING && state != DONE) {
                        // Example with headHeight 180: pullDownY 200 shows RELEASE_TO_REFRESH, 150
                        // shows INIT. While refreshing or showing a result the text stays as it
                        // is.
                        showState(pullDownY >= headHeight ? RELEASE_TO_REFRESH : INIT);
                    }
                    applyOffset();
                    // Returning true keeps the move from the children.
                    return true;
                }
                // Mirror of the pull-down test: it needs an upward move, no header offset, load
                // allowed, no refresh or result showing, and content at its bottom.
                if (pullUpY < 0 || (dy < 0 && pullDownY == 0 && canLoadMore && state != REFRESHING
                        && state != DONE && contentCanPullUp())) {
                    startPull(ev);
                    pullUpY = Math.min(0, pullUpY + dy);
                    if (state != LOADING && state != DONE) {
                        showState(-pullUpY >= footHeight ? RELEASE_TO_LOAD : INIT);
                    }
                    applyOffset();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pull ends in release. Up or cancel is kept from the children, which already
                // got a cancel from startPull.
                if (pulling) {
                    pulling = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        // Moves that pull nothing, and all other actions, reach the children as usual.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The first move of a pull takes the gesture from the children and lets the caller show its
     * refresh time.
     */
    private void startPull(MotionEvent ev) {
        if (pulling) {
            return;
        }
        pulling = true;
        // The children get a copy of this move turned into a cancel, so they drop their press or
        // scroll. The copy is recycled after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        // No refresh-time callback while a refresh or load is already running.
        if (mListener != null && state != REFRESHING && state != LOADING) {
            mListener.onRefreshTime(this);
        }
    }

    private void release() {
        // Released past the threshold: the header rests fully shown at headHeight, and onRefresh
        // fires after the slide starts. Otherwise, while already refreshing, the header returns to
        // at most headHeight (pullDownY 250 → 180, 90 → 90); in any other state it slides to 0.
        if (pullDownY > 0) {
            if (state == RELEASE_TO_REFRESH) {
                showState(REFRESHING);
                animateBack(true, headHeight);
                if (mListener != null) {
                    mListener.onRefresh(this);
                }
            } else {
                animateBack(true, state == REFRESHING ? Math.min(pullDownY, headHeight) : 0);
            }
        } else if (pullUpY < 0) {
            if (state == RELEASE_TO_LOAD) {
                showState(LOADING);
                animateBack(false, -footHeight);
                if (mListener != null) {
                    mListener.onLoadMore(this);
                }
            } else {
                animateBack(false, state == LOADING ? Math.max(pullUpY, -footHeight) : 0);
            }
        }
    }

    /**
     * Slides the header (or footer) to target; at 0 the layout is back at rest.
     */
    private void animateBack(final boolean header, final float target) {
        // Listeners are removed before cancel, so the old slide's end listener cannot reset the
        // state.
        if (backAnimator != null) {
            backAnimator.removeAllListeners();
            backAnimator.cancel();
        }
        // Starts from the current offset, so an interrupted slide continues smoothly.
        float from = header ? pullDownY : pullUpY;
        backAnimator = ValueAnimator.ofFloat(from, target);
        backAnimator.setDuration(BACK_MS);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (header) {
                    pullDownY = (Float) animation.getAnimatedValue();
                } else {
                    pullUpY = (Float) animation.getAnimatedValue();
                }
                applyOffset();
            }
        });
        backAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A slide to 0 ends at rest and resets to INIT, unless a refresh or load is
                // running at that moment.
                if (target == 0 && state != REFRESHING && state != LOADING) {
                    showState(INIT);
                }
            }
        });
        backAnimator.start();
    }

    /**
     * Called on the UI thread from touch handling. onRefresh and onLoadMore come once per release
     * past the threshold and expect refreshFinish or loadmoreFinish later.
     */
    public interface OnRefreshListener {
        /**
         * 刷新操作
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /**
         * 加载操作
         */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);

        /**
         * A pull begins: the caller may show its last refresh time with setRefreshTime.
         */
        void onRefreshTime(PullToRefreshLayout pullToRefreshLayout);
    }
}
