/*
 * Clips the image's drawing to a rounded rectangle inside the padding, rebuilding the path on
 * every draw so that changes to size or padding take effect.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片: an ImageView that shows its image with rounded corners (coupon pictures).
 */
public class RoundImageview extends ImageView {

    /**
     * Corner radius in dp.
     */
    private static final float RADIUS_DP = 5;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundImageview(Context context) {
        super(context);
    }

    public RoundImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius in pixels: at density 3 the 5 dp give 15 px.
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        // The rounded area is the content box, so the padding stays outside the corners.
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Save and restore limit the clip to the superclass drawing, so the canvas is handed back
        // unclipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
