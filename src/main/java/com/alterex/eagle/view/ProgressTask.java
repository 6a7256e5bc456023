/*
 * A full-size RelativeLayout overlay that holds a centred animated GIF loading indicator and stays
 * hidden until show is called.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.pelnodor.view.loadlistview.GifMovieView;

public class ProgressTask extends RelativeLayout {

    private Context mContext;

    public ProgressTask(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.init();
    }

    public ProgressTask(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.init();
    }

    public ProgressTask(Context context) {
        super(context);
        this.mContext = context;
        this.init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // Builds the GIF view, asks for MATCH_PARENT on this layout so it covers its parent, and
        // centres the indicator at wrap-content size.
        GifMovieView gifMovieView = new GifMovieView(mContext);
        gifMovieView.setMovieResource(R.drawable.linking);

        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp1);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        this.addView(gifMovieView, lp);
        this.setVisibility(View.GONE);
    }

    public void show() {
        // show acts only from GONE and dismiss only from VISIBLE, so a view set INVISIBLE
        // elsewhere is left as it is by both.
        if (this.getVisibility() == View.GONE) {
            this.setVisibility(View.VISIBLE);
        }
    }

    public void dismiss() {
        if (this.getVisibility() == View.VISIBLE) {
            this.setVisibility(View.GONE);
        }
    }
}
