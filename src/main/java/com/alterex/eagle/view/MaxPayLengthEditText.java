/*
 * Input box for pay fields that limits length to its android:maxLength attribute, shows a clear
 * button at the right while text is present, and tells a listener whether exactly 10 characters
 * have been entered. Its constructors add padding and register the view as its own TextWatcher and
 * focus listener. Text changes toggle the right compound drawable and fire the check, and a
 * finger-up over that drawable empties the field. Focus changes toggle the soft keyboard and the
 * button, and the setText override drops the button when the field has no focus.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;

/*
 *限制最大输入长度，并提供右侧删除功能
 */
public class MaxPayLengthEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Null is allowed; results are then simply not delivered.
     */
    private OnTextEmptyAndWrongListener listener;
    private final int DRAWABLE_LEFT = 0;
    private final int DRAWABLE_TOP = 1;
    private final int DRAWABLE_RIGHT = 2;
    private final int DRAWABLE_BOTTOM = 3;

    /**
     * Built without attributes, so input length is not capped here.
     */
    public MaxPayLengthEditText(Context context) {
        super(context);
        init();
    }

    public MaxPayLengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initLength(attrs, context);
    }

    public MaxPayLengthEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initLength(attrs, context);
    }

    private void init() {
        // The 18dp right padding also widens the tap zone checked in dispatchTouchEvent.
        setPadding(UIUtils.dip2px(8.0), 0, UIUtils.dip2px(18.0), 0);
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
    }
    /**
     * 初始化最大输入字符数
     *
     * @param attrs
     * @param context
     */
    private void initLength(AttributeSet attrs, Context context) {
        String namespace = "http://schemas.android.com/apk/res/android";
        // -1 signals a missing attribute and leaves the filters as they are. A value replaces the
        // platform's length filter with MyLengthFilter, which also shows a toast.
        int maxLength = attrs.getAttributeIntValue(namespace, "maxLength", -1);
        if (maxLength > -1) {
            setFilters(new InputFilter[]{new MaxPayLengthEditText.MyLengthFilter(maxLength, context)});
        }
    }

    class MyLengthFilter implements InputFilter {
        private final int mMax;
        private Context context;

        public MyLengthFilter(int max, Context context) {
            mMax = max;
            this.context = context;
        }

        @Override
        public CharSequence filter(CharSequence source,
                                   int start,
                                   int end,
                                   Spanned dest,
                                   int dstart,
                                   int dend) {

            // Free room equals the cap minus dest length outside the replaced span. Example: max
            // 6, dest "1234" with "34" selected, typing "789" gives keep 6-(4-2)=4, so all 3
            // characters fit and null accepts them unchanged.
            int keep = mMax - (dest.length() - (dend - dstart));
            CharSequence c;

            // Only a full field triggers the toast; a cut-down insert is silent.
            if (keep <= 0) {
                Toast.makeText(context, "最多不能超过" + mMax + "位", Toast.LENGTH_SHORT).show();
                c = "";
            } else if (keep >= end - start) {
                c = null; // keep original
            } else {
                keep += start;
                // Moving the cut before a high surrogate keeps pairs whole. An insert reduced to
                // nothing returns "".
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                c = source.subSequence(start, keep);
            }
            return c;
        }

        public int getMax() {
            return mMax;
        }

    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Called for every change, setText included; non-empty text adds the clear button regardless
     * of focus, and the setText override clears it again when unfocused.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (StringUtils.isEmpty(text.toString())) {
            this.setCompoundDrawablesWithIntrinsicBounds(this.getCompoundDrawables()[DRAWABLE_LEFT],
                    this.getCompoundDrawables()[DRAWABLE_TOP], null,
                    this.getCompoundDrawables()[DRAWABLE_BOTTOM]);
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(this.getCompoundDrawables()[DRAWABLE_LEFT],
                    this.getCompoundDrawables()[DRAWABLE_TOP],
                    getDrawable(R.drawable.search_close_btn),
                    this.getCompoundDrawables()[DRAWABLE_BOTTOM]);
        }
        // Reports true only at exactly 10 characters; empty, shorter or longer text reports false.
        if (StringUtils.isEmpty(text.toString()) || text.toString().length() != 10) {
            if (listener != null) {
                listener.onCheckInput(false);
            }
        } else {
            if (listener != null) {
                listener.onCheckInput(true);
            }
        }
    }

    public void setNoFocuse() {
        if (!isFocused()) {
            this.setCompoundDrawablesWithIntrinsicBounds(this.getCompoundDrawables()[DRAWABLE_LEFT],
                    this.getCompoundDrawables()[DRAWABLE_TOP], null,
                    this.getCompoundDrawables()[DRAWABLE_BOTTOM]);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Must follow super.setText(), after the watcher has added the button for non-empty text.
        setNoFocuse();
    }
    /*
  *获取删除按钮
   */
    private Drawable getDrawable(int id) {
        return getContext().getResources().getDrawable(R.drawable.search_close_btn);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                Drawable drawableRight = this.getCompoundDrawables()[DRAWABLE_RIGHT];
                if (null != drawableRight) {// 有图片
                    // A finger-up counts as a clear tap when x ≥ width − drawable width − right
                    // padding; for example width 200, drawable 32 and padding 18 give x ≥ 150.
                    if (event.getX() >= (getWidth()
                            - drawableRight.getBounds().width() - this.getPaddingRight())) {// 判断点击触及坐标
                        clearText();
                    }
                }
                break;

            default:
                break;
        }
        // Passing the event on keeps normal focus and cursor handling.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 清除文本
     **/
    private void clearText() {
        // Fires onTextChanged with empty text, which hides the button and reports false.
        setText("");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            UIUtils.getInputManger(getContext()).showSoftInput(this, 0);
        } else {
            UIUtils.getInputManger(getContext()).hideSoftInputFromWindow(getWindowToken(), 0);
        }
        // The button is removed when focus leaves while it shows. In every other case, a focus
        // loss without the button included, non-empty text restores it.
        if (!hasFocus && this.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
            this.setCompoundDrawablesWithIntrinsicBounds(this.getCompoundDrawables()[DRAWABLE_LEFT],
                    this.getCompoundDrawables()[DRAWABLE_TOP], null,
                    this.getCompoundDrawables()[DRAWABLE_BOTTOM]);

        } else if (getText().toString().length() > 0) {
            this.setCompoundDrawablesWithIntrinsicBounds(this.getCompoundDrawables()[DRAWABLE_LEFT],
                    this.getCompoundDrawables()[DRAWABLE_TOP],
                    getDrawable(R.drawable.search_close_btn),
                    this.getCompoundDrawables()[DRAWABLE_BOTTOM]);
        }
    }

    public OnTextEmptyAndWrongListener getListener() {
        return listener;
    }

    public void setOnCheckInputListener(OnTextEmptyAndWrongListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the result of the exactly-10-characters check on each change.
     */
    public interface OnTextEmptyAndWrongListener {
        public void onCheckInput(boolean flag);

    }

}
