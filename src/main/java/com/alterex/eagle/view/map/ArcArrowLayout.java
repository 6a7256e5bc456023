package com.alterex.eagle.view.map;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The arrows of the arc menu: an ArcLayout whose children (one per item of the paired ArcLayout,
 * given with setArcWidth) stand on the same angles just inside the items, each turned to point
 * outwards, towards its item.
 */
public class ArcArrowLayout extends ArcLayout {

    private static final int ARROW_SIZE_DP = 16;

    private ArcLayout arcLayout;

    public ArcArrowLayout(Context context) {
        this(context, null);
    }

    public ArcArrowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildSize(dp(ARROW_SIZE_DP));
    }

    /**
     * Places the arrows just inside the items of arcLayout.
     */
    public void setArcWidth(ArcLayout arcLayout) {
        this.arcLayout = arcLayout;
        requestLayout();
    }

    public float getmFromDegrees() {
        return mFromDegrees;
    }

    public float getmToDegrees() {
        return mToDegrees;
    }

    @Override
    protected int getRadius() {
        if (arcLayout == null) {
            return super.getRadius();
        }
        return Math.max(0, arcLayout.getRadius() - arcLayout.getChildSize() / 2 - getChildSize() / 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            // An arrow drawn pointing up points outwards at 270 degrees.
            getChildAt(i).setRotation(angleOf(i) + 90);
        }
    }
}
