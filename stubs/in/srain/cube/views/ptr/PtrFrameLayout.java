// Small replacement for ultra pull-to-refresh's PtrFrameLayout with the footer/load-more API: a pull down on the content refreshes, a pull up at its end loads more.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one content view (the child given in XML; with two children the first is the header) and
 * the header and footer views set in code. The header sits above the content and the footer below
 * it; a pull moves them into view. Released past the height of the header (or footer), or, in
 * pull-to-refresh mode, on reaching it, the handler's onRefreshBegin (or onLoadMoreBegin) runs;
 * refreshComplete moves everything back.
 */
public class PtrFrameLayout extends ViewGroup {
    private static final byte PTR_STATUS_INIT = 1;
    private static final byte PTR_STATUS_PREPARE = 2;
    private static final byte PTR_STATUS_LOADING = 3;
    private static final byte PTR_STATUS_COMPLETE = 4;

    /** The content moves by the finger's distance divided by this. */
    private static final float RESISTANCE = 1.7f;

    private View mHeaderView;
    private View mFooterView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mUIHandlers = new ArrayList<PtrUIHandler>();
    private boolean mKeepHeaderWhenRefresh = true;
    private boolean mDisableWhenHorizontalMove;
    private boolean mPullToRefresh;
    private byte mStatus = PTR_STATUS_INIT;

    /** Positive while the header is pulled into view, negative for the footer. */
    private int mOffset;
    private float mPosition;
    private boolean mPullDown = true;
    private boolean mPulling;
    private boolean mHorizontalMove;
    private boolean mDirectionDecided;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private final int mTouchSlop;
    private final int mDefaultDistance;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        if (count == 1) {
            mContent = getChildAt(0);
        } else if (count >= 2) {
            if (mHeaderView == null) {
                mHeaderView = getChildAt(0);
            }
            mContent = getChildAt(1);
        }
    }

    public void setHeaderView(View header) {
        mHeaderView = replaceEdgeView(mHeaderView, header);
    }

    public void setFooterView(View footer) {
        mFooterView = replaceEdgeView(mFooterView, footer);
    }

    private View replaceEdgeView(View old, View view) {
        if (old != null && old != view) {
            removeView(old);
        }
        if (view != null && view.getParent() != this) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            addView(view);
        }
        return view;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !mUIHandlers.contains(handler)) {
            mUIHandlers.add(handler);
        }
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        mKeepHeaderWhenRefresh = keep;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    /** true: the refresh starts as soon as the pull reaches its distance; false: on release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    /** Starts a refresh as a pull down would, without a touch. */
    public void autoRefresh() {
        if (mStatus != PTR_STATUS_INIT || mPtrHandler == null) {
            return;
        }
        mPullDown = true;
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshPrepare(this);
        }
        beginRefresh();
        settle();
    }

    /** Ends a refresh or load-more and moves the header or footer out of view. */
    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshComplete(this);
        }
        mPulling = false;
        // The content, header and footer go back in one step and onUIReset follows straight away;
        // the library's PtrFrameLayout animates this return and resets its UI handlers only once
        // that scroll has ended.
        setOffset(0);
        reset();
    }

    private void reset() {
        if (mStatus != PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_INIT;
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIReset(this);
            }
        }
    }

    private void beginRefresh() {
        mStatus = PTR_STATUS_LOADING;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshBegin(this);
        }
        if (mPullDown) {
            mPtrHandler.onRefreshBegin(this);
        } else {
            ((PtrDefaultHandler2) mPtrHandler).onLoadMoreBegin(this);
        }
    }

    /** After a release or an automatic start: keeps the header (footer) in view while loading. */
    private void settle() {
        // The offset is set in one step here, so the header or footer jumps into place or out of
        // view; the library's PtrFrameLayout scrolls it there over a set duration instead.
        if (mStatus == PTR_STATUS_LOADING) {
            View edge = mPullDown ? mHeaderView : mFooterView;
            int height = mKeepHeaderWhenRefresh && edge != null ? edge.getMeasuredHeight() : 0;
            setOffset(mPullDown ? height : -height);
        } else {
            setOffset(0);
            reset();
        }
    }

    private int refreshDistance() {
        View edge = mPullDown ? mHeaderView : mFooterView;
        int height = edge == null ? 0 : edge.getMeasuredHeight();
        return height > 0 ? height : mDefaultDistance;
    }

    private void setOffset(int offset) {
        int change = offset - mOffset;
        mOffset = offset;
        mPosition = offset;
        if (change != 0) {
            for (View child : new View[] {mHeaderView, mContent, mFooterView}) {
                if (child != null) {
                    child.offsetTopAndBottom(change);
                }
            }
            invalidate();
        }
    }

    private void movePosition(float delta) {
        float target = mPosition + delta;
        target = mPullDown ? Math.max(0, target) : Math.min(0, target);
        setOffset((int) target);
        mPosition = target;
        float percent = Math.abs(target) / refreshDistance();
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIPositionChange(this, percent);
        }
        if (mPullToRefresh && mStatus == PTR_STATUS_PREPARE && percent >= 1) {
            beginRefresh();
        }
    }

    private boolean startPull(float dy) {
        if (mStatus != PTR_STATUS_INIT || Math.abs(mLastY - mDownY) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && mHeaderView != null && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
            mPullDown = true;
        } else if (dy < 0 && mFooterView != null && mPtrHandler instanceof PtrDefaultHandler2
                && ((PtrDefaultHandler2) mPtrHandler).checkCanDoLoadMore(this, mContent, mFooterView)) {
            mPullDown = false;
        } else {
            return false;
        }
        mPulling = true;
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshPrepare(this);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mContent == null || mPtrHandler == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mPulling = false;
                mHorizontalMove = false;
                mDirectionDecided = false;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                if (!mPulling) {
                    if (mDisableWhenHorizontalMove && !mDirectionDecided) {
                        float ax = Math.abs(ev.getX() - mDownX);
                        float ay = Math.abs(ev.getY() - mDownY);
                        if (ax > mTouchSlop || ay > mTouchSlop) {
                            mDirectionDecided = true;
                            mHorizontalMove = ax > ay;
                        }
                    }
                    if (mHorizontalMove || !startPull(dy)) {
                        return super.dispatchTouchEvent(ev);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    dy = ev.getY() - mDownY;
                }
                movePosition(dy / RESISTANCE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (mStatus == PTR_STATUS_PREPARE && Math.abs(mOffset) >= refreshDistance()) {
                        beginRefresh();
                    }
                    settle();
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    private View content() {
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView && child != mFooterView) {
                    mContent = child;
                    break;
                }
            }
        }
        return mContent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            if (child == content()) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                height = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentBottom = top;
        View content = content();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int ct = top + lp.topMargin + mOffset;
            content.layout(left + lp.leftMargin, ct, left + lp.leftMargin + content.getMeasuredWidth(),
                    ct + content.getMeasuredHeight());
            contentBottom = top + lp.topMargin + content.getMeasuredHeight() + lp.bottomMargin;
        }
        if (mHeaderView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            int hb = top + mOffset - lp.bottomMargin;
            mHeaderView.layout(left + lp.leftMargin, hb - mHeaderView.getMeasuredHeight(),
                    left + lp.leftMargin + mHeaderView.getMeasuredWidth(), hb);
        }
        if (mFooterView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mFooterView.getLayoutParams();
            int ft = contentBottom + mOffset + lp.topMargin;
            mFooterView.layout(left + lp.leftMargin, ft, left + lp.leftMargin + mFooterView.getMeasuredWidth(),
                    ft + mFooterView.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
