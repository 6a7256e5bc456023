package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Loading text ("...") that keeps playing an animation.
 */
public class CTextView extends TextView {

    public CTextView(Context context) {
        super(context);
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows text and plays animation over it, one run every duration ms, until another animation
     * replaces it.
     */
    public void setText(String text, Animation animation, int duration) {
        setText(text);
        if (animation != null) {
            animation.setDuration(duration);
            animation.setRepeatCount(Animation.INFINITE);
            startAnimation(animation);
        }
    }
}
