/*
 * Shows a code typed into a hidden EditText, one character per box. The EditText lies on top of
 * the box row and fills the view; its text is transparent and it has no cursor, so it takes the
 * taps and the typing while the boxes show what it holds. Every text change goes through showCode.
 * showCode refills the boxes, redraws their borders, and compares the new length with shownLength
 * to report a deletion or a full code.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 短信验证码输入框: a row of boxes, one character each, over a hidden EditText that takes the
 * typing. Once every box is filled the InputCompleteListener hears the code; a deletion is
 * reported with deleteContent(true).
 */
public class MessageCodeView extends RelativeLayout {

    private static final int COLOR_BOX = Color.parseColor("#dddddd");
    private static final int COLOR_BOX_CURRENT = Color.parseColor("#ff8800");
    private static final int COLOR_TEXT = Color.parseColor("#333333");

    private final TextView[] boxes;
    private final EditText editText;
    private InputCompleteListener inputCompleteListener;
    /**
     * How many characters the boxes showed before the last change.
     */
    private int shownLength;

    public MessageCodeView(Context context) {
        this(context, null);
    }

    public MessageCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // getCodeLength and getInputType are called here in the constructor, so an override must
        // not depend on its own subclass's fields, which are not set yet.
        int count = getCodeLength();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        boxes = new TextView[count];
        // Each box is 44dp square with 10dp between neighbours, and the row is centred in the
        // view.
        int size = (int) (44 * density);
        for (int i = 0; i < count; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(COLOR_TEXT);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            if (i > 0) {
                lp.leftMargin = (int) (10 * density);
            }
            row.addView(box, lp);
            boxes[i] = box;
        }
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.addRule(CENTER_IN_PARENT);
        addView(row, rowParams);

        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(getInputType());
        // The length filter caps the text at the box count, so showCode never gets more characters
        // than there are boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(editText, editParams);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCode(s.toString());
            }
        });
        // Draws the empty boxes with the first one highlighted; no listener is set yet, so nothing
        // is reported.
        showCode("");
    }

    /**
     * How many characters the code has.
     */
    protected int getCodeLength() {
        return 6;
    }

    protected int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    private void showCode(String code) {
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            // The highlighted box is the next one to fill, or the last once all are full. With 6
            // boxes, "123" marks index 3 and "123456" marks index 5. The stroke is at least 1px.
            border.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density),
                    i == Math.min(code.length(), boxes.length - 1) ? COLOR_BOX_CURRENT : COLOR_BOX);
            boxes[i].setBackground(border);
        }
        // Any shorter text counts as a deletion. A change that keeps the code at full length
        // without shortening it reports inputComplete again.
        boolean deleted = code.length() < shownLength;
        shownLength = code.length();
        if (inputCompleteListener != null) {
            if (deleted) {
                inputCompleteListener.deleteContent(true);
            } else if (code.length() == boxes.length) {
                inputCompleteListener.inputComplete(code);
            }
        }
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * Empties every box.
     */
    public void clearEditText() {
        // Goes through afterTextChanged, so if any box was filled the listener gets
        // deleteContent(true).
        editText.setText("");
    }

    /**
     * Focuses the input and brings up the soft keyboard.
     */
    public void showPopView() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public interface InputCompleteListener {
        void inputComplete(String code);

        void deleteContent(boolean isDelete);
    }
}
