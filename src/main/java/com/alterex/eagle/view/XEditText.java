/*
 * Keeps the right compound drawable in step with focus and text: init, focus changes and each text
 * change call showClear, which swaps only the right slot and keeps the other three drawables. The
 * field is its own TextWatcher, so the listener is asked after every edit, including the clear
 * button's setText(""). A release inside the right-hand strip as wide as the shown icon empties
 * the text.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alterex.eagle.R;

/**
 * 带删除按钮的输入框: while it has focus and text, a clear button shows on the right; a tap on it
 * empties the field. After every change the OnTextEmptyAndWrongListener hears whether the input
 * is acceptable (checkInput: not blank).
 */
public class XEditText extends EditText implements TextWatcher {

    private static final int DRAWABLE_LEFT = 0;
    private static final int DRAWABLE_TOP = 1;
    private static final int DRAWABLE_RIGHT = 2;
    private static final int DRAWABLE_BOTTOM = 3;

    private OnTextEmptyAndWrongListener listener;
    private Drawable clearDrawable;

    public XEditText(Context context) {
        super(context);
        init();
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // init runs after the superclass constructor, so a field that starts focused with text
        // shows the icon at once.
        clearDrawable = getResources().getDrawable(R.drawable.search_close_btn);
        addTextChangedListener(this);
        showClear(isFocused() && length() > 0);
    }

    public void setOnCheckInputListener(OnTextEmptyAndWrongListener listener) {
        this.listener = listener;
    }

    /**
     * 控件失去焦点时，右侧删除键消失
     */
    public void setNoFocuse() {
        if (!isFocused()) {
            showClear(false);
        }
    }

    /**
     * Whether text is acceptable input; here any text that is not blank.
     */
    protected boolean checkInput(String text) {
        // Blank means only whitespace: "  " fails and " a " passes.
        return text.trim().length() > 0;
    }

    private void showClear(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = show ? clearDrawable : null;
        // The drawables are reset only when the slot differs, not on every keystroke; intrinsic
        // bounds give the icon the width that onTouchEvent measures.
        if (drawables[DRAWABLE_RIGHT] != right) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[DRAWABLE_LEFT], drawables[DRAWABLE_TOP], right,
                    drawables[DRAWABLE_BOTTOM]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showClear(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[DRAWABLE_RIGHT];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            // Clearing passes through onTextChanged, which hides the icon and reports false to the
            // listener.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Uses s, the new text; focus is required, so an unfocused field filled in code shows no
        // icon.
        showClear(isFocused() && s.length() > 0);
        if (listener != null) {
            listener.onCheckInput(checkInput(s.toString()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public interface OnTextEmptyAndWrongListener {
        void onCheckInput(boolean flag);
    }
}
