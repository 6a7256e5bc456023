/*
 * TextView that swaps any typeface set with a style argument for one loaded from the
 * unidreamled.ttf asset, falling back to the requested typeface and style if loading throws.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontStyleTextView extends TextView {

	public FontStyleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FontStyleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontStyleTextView(Context context) {
		super(context);
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		try {
			// The asset is read again on each call, and the requested style is not applied to it.
			super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "unidreamled.ttf"));
		} catch (Exception e) {
			super.setTypeface(tf, style);
		}
	}

	/**
	 * Only delegates, so text handling is plain TextView behaviour.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}
}
