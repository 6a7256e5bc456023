package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 身份证号输入框: reports the input acceptable when it is an 18-character ID number, 17 digits
 * and a digit or X. The text itself is not filtered, because the screen also shows masked numbers
 * in it.
 */
public class LimitTextNumberEditText extends XEditText {

    public LimitTextNumberEditText(Context context) {
        super(context);
    }

    public LimitTextNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitTextNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean checkInput(String text) {
        return text.trim().matches("\\d{17}[\\dXx]");
    }
}
