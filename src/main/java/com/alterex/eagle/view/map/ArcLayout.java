/*
 * Positions each child by angleOf and getRadius, and measures itself as a square of side 2 ×
 * (radius + childSize), whatever the parent offers. Layout uses radius 0 when collapsed, which
 * stacks all children at the centre, where drawChild skips them. switchState flips mExpanded and,
 * during an animated collapse, sets mCollapsing so layout keeps the children on the arc while
 * their translations carry them inwards. onSwitchEnd, posted from the last child's animation,
 * clears the animations and lays the children out at their final places.
 */
package com.alterex.eagle.view.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 弧形菜单: lays its children out on an arc around its centre, from mFromDegrees to mToDegrees
 * (0 to the right, 270 straight up), each childSize square. Collapsed, the children sit hidden at
 * the centre; switchState expands or collapses them, sliding along the radius when animated.
 */
public class ArcLayout extends ViewGroup {

    private static final float DEFAULT_FROM_DEGREES = 230f;
    private static final float DEFAULT_TO_DEGREES = 310f;
    private static final int MIN_RADIUS_DP = 80;
    private static final int CHILD_SIZE_DP = 40;
    private static final long ANIM_DURATION = 300;

    protected float mFromDegrees = DEFAULT_FROM_DEGREES;
    protected float mToDegrees = DEFAULT_TO_DEGREES;
    private int mChildSize;
    private boolean mExpanded;
    /**
     * True while the collapse animation runs, when the children still stand on the arc.
     */
    private boolean mCollapsing;

    public ArcLayout(Context context) {
        this(context, null);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChildSize = dp(CHILD_SIZE_DP);
    }

    /**
     * Truncates: at density 1.5, 4 dp is 6 px and 5 dp is 7 px.
     */
    protected int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setmExpanded(boolean expanded) {
        mExpanded = expanded;
        // Sets the state without animation and drops any collapse in progress, so layout follows
        // mExpanded alone.
        mCollapsing = false;
        requestLayout();
        invalidate();
    }

    public void setArc(float fromDegrees, float toDegrees) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        requestLayout();
    }

    public int getChildSize() {
        return mChildSize;
    }

    public void setChildSize(int childSize) {
        // Sizes of zero or less are ignored.
        if (childSize > 0) {
            mChildSize = childSize;
            requestLayout();
        }
    }

    /**
     * The angle of child index, in degrees.
     */
    protected float angleOf(int index) {
        int count = getChildCount();
        if (count <= 1) {
            return (mFromDegrees + mToDegrees) / 2;
        }
        // Evenly spaced with both ends included: five children from 230 to 310 stand at 230, 250,
        // 270, 290 and 310 degrees; a single child takes the middle, 270.
        return mFromDegrees + (mToDegrees - mFromDegrees) * index / (count - 1);
    }

    /**
     * The radius of the arc: large enough that neighbouring children do not overlap.
     */
    protected int getRadius() {
        int count = getChildCount();
        int radius = dp(MIN_RADIUS_DP);
        if (count > 1) {
            double half = Math.toRadians(Math.abs(mToDegrees - mFromDegrees) / (count - 1) / 2);
            // half is zero when both ends are equal, and skipping then avoids dividing by sin 0.
            if (half > 0) {
                // Example at density 1 with five 40 px children over 80 degrees: half is 10
                // degrees, 40 / sin 10° / 2 ≈ 115.2, plus 4 gives 119.2, rounded up to 120, which
                // beats the 80 px minimum.
                radius = Math.max(radius, (int) Math.ceil(mChildSize / Math.sin(half) / 2 + dp(4)));
            }
        }
        return radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = 2 * (getRadius() + mChildSize);
        setMeasuredDimension(size, size);
        int spec = MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = (r - l) / 2;
        int cy = (b - t) / 2;
        // While collapsing, children keep their arc places so that the running translations start
        // from there.
        int radius = mExpanded || mCollapsing ? getRadius() : 0;
        int half = mChildSize / 2;
        for (int i = 0; i < getChildCount(); i++) {
            double angle = Math.toRadians(angleOf(i));
            int x = cx + (int) Math.round(radius * Math.cos(angle));
            int y = cy + (int) Math.round(radius * Math.sin(angle));
            getChildAt(i).layout(x - half, y - half, x + half, y + half);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Collapsed children are hidden behind the centre.
        if (!mExpanded && !mCollapsing && child.getAnimation() == null) {
            // Returning false asks for no redraw; a collapsing or animating child is still drawn.
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Expands a collapsed arc or collapses an expanded one.
     */
    public void switchState(boolean showAnimation) {
        boolean expand = !mExpanded;
        mExpanded = expand;
        int count = getChildCount();
        if (!showAnimation || count == 0) {
            mCollapsing = false;
            requestLayout();
            invalidate();
            return;
        }
        // Only a collapse needs the children kept on the arc; an expand lays them out there at
        // once and slides them out from the centre offset.
        mCollapsing = !expand;
        int radius = getRadius();
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(angleOf(i));
            float toCenterX = (float) (-radius * Math.cos(angle));
            float toCenterY = (float) (-radius * Math.sin(angle));
            Animation animation = expand ? new TranslateAnimation(toCenterX, 0, toCenterY, 0)
                    : new TranslateAnimation(0, toCenterX, 0, toCenterY);
            animation.setDuration(ANIM_DURATION);
            animation.setInterpolator(new DecelerateInterpolator());
            // A collapse holds each child at the centre after its animation until onSwitchEnd lays
            // it out there; an expand ends at its laid-out place.
            animation.setFillAfter(!expand);
            // Only the last child's animation reports its end; all start in the same pass with one
            // duration, so it stands for all of them.
            if (i == count - 1) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posting moves onSwitchEnd out of the animation callback, so clearing the
                        // animations and the relayout run later from the message queue.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onSwitchEnd();
                            }
                        });
                    }
                });
            }
            getChildAt(i).startAnimation(animation);
        }
        // Relayout applies the new mExpanded and mCollapsing at once, before the first frame of
        // the animations.
        requestLayout();
        invalidate();
    }

    private void onSwitchEnd() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        mCollapsing = false;
        requestLayout();
        invalidate();
    }
}
