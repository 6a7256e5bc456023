package com.alterex.eagle.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 图形验证码输入框: the boxes under the captcha picture of the login dialog, where the user types
 * the characters the picture shows; the dialog sends them with the picture's key to the server,
 * which checks them. A MessageCodeView for CODE_LENGTH letters or digits;
 * CaptachCodeView.InputCompleteListener is MessageCodeView.InputCompleteListener.
 */
public class CaptachCodeView extends MessageCodeView {

    private static final int CODE_LENGTH = 4;

    public CaptachCodeView(Context context) {
        super(context);
    }

    public CaptachCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getCodeLength() {
        return CODE_LENGTH;
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }
}
