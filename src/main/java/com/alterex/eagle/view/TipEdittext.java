/*
 * An EditText that logs, through CDLog, every text passed to setText(CharSequence, BufferType)
 * before the normal EditText behaviour runs.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnodor.utils.CDLog;

public class TipEdittext extends EditText{
    public TipEdittext(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public TipEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TipEdittext(Context context) {
		super(context);
	}
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		CDLog.e("text==>"+text);
		super.setText(text, type);
	}
}
