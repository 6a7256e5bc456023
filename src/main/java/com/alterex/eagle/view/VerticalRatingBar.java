/*
 * Measures a column of five equal square cells and sizes each star to its cell. It paints every
 * star grey first, then repaints the part below a fill line in the filled colour through a clip.
 * setRating is the only input: it clamps the value and redraws, and onDraw derives the fill line
 * from it.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rating bar standing upright: STAR_COUNT stars one above another, filled from the bottom up to
 * the rating. The rating is a fraction, 0 (empty) to 1 (all stars filled), as the resource
 * download reports its progress.
 */
public class VerticalRatingBar extends View {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_EMPTY = Color.parseColor("#dddddd");
    private static final int COLOR_FILLED = Color.parseColor("#ffb400");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public VerticalRatingBar(Context context) {
        super(context);
    }

    public VerticalRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRating(float rating) {
        // Out-of-range ratings are clamped: 1.5 shows all stars, -0.2 none.
        this.rating = Math.max(0f, Math.min(1f, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 16 dp wide and five times that tall, plus padding; resolveSize
        // lets an exact or smaller parent size win.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size * STAR_COUNT + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Cells stay square, limited by the width or by a fifth of the height, whichever is
        // smaller; spare height is split evenly above and below.
        float cell = Math.min(w, h / (float) STAR_COUNT);
        // Nothing is drawn when padding leaves no room.
        if (cell <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float top = getPaddingTop() + (h - cell * STAR_COUNT) / 2f;
        // Everything below this line is filled.
        float fillTop = top + cell * STAR_COUNT * (1 - rating);
        for (int i = 0; i < STAR_COUNT; i++) {
            float cellTop = top + cell * i;
            buildStar(cx, cellTop + cell / 2f, cell * 0.48f);
            paint.setColor(COLOR_EMPTY);
            canvas.drawPath(star, paint);
            // Example with top 0, cell 32 and rating 0.3: fillTop is 160 × 0.7 = 112, so the
            // bottom star (128..160) is filled whole and the fourth (96..128) from 112 down, about
            // half of it.
            if (fillTop < cellTop + cell) {
                canvas.save();
                // The clip reaches a full cell either side of the centre, wider than the star, so
                // only its top edge cuts.
                canvas.clipRect(cx - cell, Math.max(fillTop, cellTop), cx + cell, cellTop + cell);
                paint.setColor(COLOR_FILLED);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    /**
     * A five-pointed star with its top point up, centred on (cx, cy).
     */
    private void buildStar(float cx, float cy, float outer) {
        float inner = outer * 0.4f;
        star.reset();
        // Ten vertices 36 degrees apart alternate between the outer and inner radius; starting at
        // -90 degrees puts the first point straight up, since y grows downwards.
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
