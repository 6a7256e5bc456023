/*
 * Picks each GIF frame from elapsed uptime modulo the movie length and keeps redrawing while the
 * view is visible. setMovieResource fills at most one of movie and still, and the measure and draw
 * passes use whichever is set. With neither set, the view measures to its padding alone and draws
 * nothing. movieStart is reset with each resource, so a new GIF starts from its first frame.
 */
package com.pelnodor.view.loadlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF resource with android.graphics.Movie, looping and scaled to fit the view. A
 * resource that Movie cannot decode (a still image, or no Movie support on the host) is shown as
 * a still drawable instead; a missing resource leaves the view empty.
 * It also serves com.alterex.eagle.view.ProgressTask, which builds one with new GifMovieView(Context).
 */
public class GifMovieView extends View {

    /**
     * Loop length in ms used when the GIF reports a zero duration, so the modulo in onDraw never
     * divides by zero.
     */
    private static final int DEFAULT_DURATION = 1000;

    private Movie movie;
    private Drawable still;
    private long movieStart;

    public GifMovieView(Context context) {
        super(context);
        init();
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Movie draws only on a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        movie = null;
        still = null;
        movieStart = 0;
        try {
            InputStream is = getResources().openRawResource(resId);
            try {
                movie = Movie.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception | LinkageError e) {
            movie = null;
        }
        // A movie that decodes with a zero size is dropped too, which keeps the scale in onDraw
        // from dividing by zero.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            movie = null;
            try {
                still = getResources().getDrawable(resId);
            } catch (Exception e) {
                still = null;
            }
        }
        // The new content changes what onMeasure reports, so a layout pass is requested along with
        // the redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        if (movie != null) {
            w = movie.width();
            h = movie.height();
        } else if (still != null) {
            // Drawables without an intrinsic size report -1, which is clamped to zero here.
            w = Math.max(still.getIntrinsicWidth(), 0);
            h = Math.max(still.getIntrinsicHeight(), 0);
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            // Zero means no frame has been drawn since the resource was set.
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_DURATION;
            movie.setTime((int) ((now - movieStart) % duration));
            // For example, a 100x50 movie in a 300x300 area scales by min(3, 6) = 3, giving
            // 300x150 drawn with a vertical offset of (300 - 150) / 2 = 75 px plus the top
            // padding.
            float scale = Math.min(w / (float) movie.width(), h / (float) movie.height());
            canvas.save();
            canvas.translate(getPaddingLeft() + (w - movie.width() * scale) / 2f,
                    getPaddingTop() + (h - movie.height() * scale) / 2f);
            canvas.scale(scale, scale);
            movie.draw(canvas, 0, 0);
            canvas.restore();
            // The next frame is requested only while the view is visible, so a hidden view stops
            // animating until something draws it again.
            if (getVisibility() == View.VISIBLE) {
                postInvalidateOnAnimation();
            }
        } else if (still != null) {
            still.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
            still.draw(canvas);
        }
    }
}
