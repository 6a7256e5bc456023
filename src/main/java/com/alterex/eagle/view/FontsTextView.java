/*
 * TextView subclass whose constructors and setTypeface override only delegate to TextView, so it
 * behaves exactly like one.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontsTextView extends TextView {

	public FontsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FontsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontsTextView(Context context) {
		super(context);
	}

	/**
	 * Passes the typeface and style through unchanged.
	 */
	@Override
	public void setTypeface(Typeface tf, int style) {
		super.setTypeface(tf, style);
	}
}
