package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 姓名输入框: reports the input acceptable when it is a real name, Chinese characters or letters
 * with the middle dot of transcribed names. The text itself is not filtered, because the screen
 * also shows masked names ("张**") in it.
 */
public class LimitTextNameEditText extends XEditText {

    public LimitTextNameEditText(Context context) {
        super(context);
    }

    public LimitTextNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitTextNameEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean checkInput(String text) {
        return text.trim().matches("[\\u4e00-\\u9fa5A-Za-z\\u00b7]+");
    }
}
