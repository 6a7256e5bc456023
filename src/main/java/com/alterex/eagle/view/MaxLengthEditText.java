/*
 * EditText that caps input at the android:maxLength XML value, shows a clear button at its right
 * edge while it holds text, and reports whether the text is exactly 10 characters long. The
 * constructors set padding and register the widget as its own text and focus listener.
 * onTextChanged toggles the right compound drawable and notifies the listener, and
 * dispatchTouchEvent clears the text when a tap lands on that drawable. Focus changes show or hide
 * the soft keyboard and the clear button, and setText() hides the button while the field is
 * unfocused.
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
public class MaxLengthEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Optional; while it is null, checks are still computed but not reported.
     */
    private OnTextEmptyAndWrongListener listener;
    // 绘制图片的位置，左上右下
    private final int DRAWABLE_LEFT = 0;
    private final int DRAWABLE_TOP = 1;
    private final int DRAWABLE_RIGHT = 2;
    private final int DRAWABLE_BOTTOM = 3;

    /**
     * No AttributeSet here, so no length filter is installed.
     */
    public MaxLengthEditText(Context context) {
        super(context);
        init();
    }

    public MaxLengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initLength(attrs, context);

    }

    public MaxLengthEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initLength(attrs, context);
    }

    private void init() {
        // The 18dp right padding is subtracted, together with the drawable width, in the tap test
        // of dispatchTouchEvent.
        setPadding(UIUtils.dip2px(8.0), 0, UIUtils.dip2px(18.0), 0);
        addTextChangedListener(this);//添加文本变化监听
        setOnFocusChangeListener(this);//添加焦点变化监听
    }

    //限制最大输入长度
    private void initLength(AttributeSet attrs, Context context) {
        String namespace = "http://schemas.android.com/apk/res/android";
        // -1 means the attribute is absent, and then no filter is set. When it is present,
        // setFilters replaces the platform's own length filter with MyLengthFilter, which adds the
        // toast.
        int maxLength = attrs.getAttributeIntValue(namespace,"maxLength",-1);
        if(maxLength > -1) {
            setFilters(new InputFilter[] {new MyLengthFilter(maxLength,context)});
        }
    }
    /**
     * 限制最大输入长度过滤器
     */
    class MyLengthFilter implements InputFilter {
        private final int mMax;
        private Context context;

        public MyLengthFilter(int max,  Context context) {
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

            // keep is how many characters still fit once the replaced range is removed. Example:
            // max 10, dest 8 long, nothing selected, pasting 5 chars gives keep 2, so only the
            // first 2 are inserted. A dest already 10 long gives keep 0: the toast shows and
            // nothing is inserted.
            int keep = mMax - (dest.length() - (dend - dstart));
            CharSequence c ;

            if (keep <= 0) {
                // The toast appears only when no room is left at all; partial truncation is
                // silent.
                Toast.makeText(context, "最多不能超过" + mMax + "位", Toast.LENGTH_SHORT).show();
                c = "";
            }else if (keep >= end - start) {
                c = null; // keep original
            } else {
                keep += start;
                // Stepping back over a trailing high surrogate avoids splitting a surrogate pair.
                // If that leaves nothing, an empty insert is returned.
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
     * Runs on every edit, including each setText() call, so non-empty text adds the clear button
     * even without focus. The setText override removes it again for an unfocused field.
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
        // True only for exactly 10 characters; for example, 9 or 11 characters or an empty field
        // all report false.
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
    /**
    * 控件失去焦点，右侧删除键消失
     *
     */
    public void setNoFocuse() {
        if (!isFocused()) {
            this.setCompoundDrawablesWithIntrinsicBounds(this.getCompoundDrawables()[DRAWABLE_LEFT],
                    this.getCompoundDrawables()[DRAWABLE_TOP], null,
                    this.getCompoundDrawables()[DRAWABLE_BOTTOM]);
        }
    }
    /**
     * 重写setText方法，解决右侧删除键显示问题
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Runs after super.setText() because the text watcher has just added the clear button for
        // non-empty text.
        setNoFocuse();
    }

    /*
    *获取删除按钮
     */
    private Drawable getDrawable(int id) {
        return getContext().getResources().getDrawable(R.drawable.search_close_btn);
    }
    /**
     * 触摸事件获取
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // On finger-up, a tap whose x lies within the drawable width plus the right
                // padding from the right edge clears the text. Example: width 300, drawable 40,
                // padding 18 gives x ≥ 242.
                Drawable drawableRight = this.getCompoundDrawables()[DRAWABLE_RIGHT];// 获取输入框右侧图片
                if (null != drawableRight) {// 有图片
                    if (event.getX() >= (getWidth()
                            - drawableRight.getBounds().width() - this.getPaddingRight())) {// 判断点击触及坐标
                        clearText();
                    }
                }
                break;

            default:
                break;
        }
        // The event still reaches super, so normal tap handling such as focus and cursor placement
        // also runs.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 清除文本
     */
    private void clearText() {
        // setText("") fires onTextChanged, which removes the clear button and reports false to the
        // listener.
        setText("");
    }
    /**
     * 焦点变化事件回调
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            UIUtils.getInputManger(getContext()).showSoftInput(this,0);
        } else {
            UIUtils.getInputManger(getContext()).hideSoftInputFromWindow(getWindowToken(),0);
        }
        // Losing focus removes a shown clear button. Otherwise, including a focus loss with no
        // button shown, any text brings the button back.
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
     * onCheckInput receives the exactly-10-characters result after each text change.
     */
    public interface OnTextEmptyAndWrongListener{
        public void onCheckInput(boolean flag);

    }

}
