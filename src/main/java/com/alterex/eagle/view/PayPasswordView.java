/*
 * A payment-password panel built on a FrameLayout, with six dot images, a hidden EditText that
 * takes soft-keyboard input, a close icon and a forgot-password link. Each typed character passes
 * through mTextWatcher into builder one at a time, and setTextValue shows the matching dot. On the
 * sixth digit, setTextValue notifies SecurityEditCompleListener, closes the keyboard and hands the
 * MD5 of the digits to onConfirm. The delete key removes the last digit on key up. showPopView and
 * hidePopView slide the panel in and out, and hidePopView also clears every entered digit.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.personal.pay.FindPayPwdAct;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;

/**
 * 自定义安全键盘--支付安全键盘
 */
public class PayPasswordView extends FrameLayout implements View.OnClickListener {

    private ImageView iv_close;
    private Context mContext;
    //外部密码框
    public ImageView[] imageViews;
    //弹出框布局
    private LinearLayout ll_whole_parent, ll_loading_check;
    private LinearLayout ll_layout_chose;
    /**
     * 动画对象
     */
    private Animation animation;
    //密码输入完成的回调监听
    public SecurityEditCompleListener mListener;
    private GridView gv_key_board;
    private StringBuilder mPayPwd = new StringBuilder();

    private ImageView iv_check;
    private TextView tv_check;

    //输入密码控件
    public EditText mEdtPwd;
    /**
     * Only store of the entered digits, capped at six by afterTextChanged; the EditText is emptied
     * after every change, so the dots and the listener work from this buffer alone.
     */
    public StringBuilder builder;

    public TextView tv_forget_pay_pwd;//忘记支付密码

    public PayPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    public PayPasswordView(Context context) {
        super(context);
        this.init(context);
    }

    public PayPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        mContext = context;

        View mPayView = UIUtils.inflate(R.layout.view_pay_key_new);

        this.builder = new StringBuilder();

        initPwdImgs(mPayView);
        tv_forget_pay_pwd = (TextView) mPayView.findViewById(R.id.tv_forget_pay_pwd);
        ll_layout_chose = (LinearLayout) mPayView.findViewById(R.id.ll_layout_chose);
        ll_whole_parent = (LinearLayout) mPayView.findViewById(R.id.ll_whole_parent);

        ll_loading_check = (LinearLayout) mPayView.findViewById(R.id.ll_loading_check);
        tv_check = (TextView) mPayView.findViewById(R.id.tv_check);
        iv_check = (ImageView) mPayView.findViewById(R.id.iv_check);

        // The panel starts hidden, which lets showPopView's VISIBLE check pass and play the
        // slide-in on the first show.
        ll_whole_parent.setVisibility(GONE);

        tv_forget_pay_pwd.setOnClickListener(this);
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mPayView, lParams);
    }

    public void loading() {
    }

    /**
     * Stops the check icon's animation, hides the check area and brings the panel back with the
     * keyboard so the user can type again.
     */
    public void loadingError() {
        iv_check.clearAnimation();
        ll_loading_check.setVisibility(View.INVISIBLE);
        showPopView();
    }

    /**
     * Hiding the panel also empties the entered digits through clearSecurityEdit.
     */
    public void loaded(boolean suc) {
        iv_check.clearAnimation();
        hidePopView();
    }

    private void initPwdImgs(View mPayView) {
        this.iv_close = (ImageView) mPayView.findViewById(R.id.iv_close);
        ImageView iv_pwd_one = (ImageView) mPayView.findViewById(R.id.iv_pwd_one);

        ImageView iv_pwd_two = (ImageView) mPayView.findViewById(R.id.iv_pwd_two);

        ImageView iv_pwd_three = (ImageView) mPayView.findViewById(R.id.iv_pwd_three);

        ImageView iv_pwd_four = (ImageView) mPayView.findViewById(R.id.iv_pwd_four);

        ImageView iv_pwd_five = (ImageView) mPayView.findViewById(R.id.iv_pwd_five);

        ImageView iv_pwd_six = (ImageView) mPayView.findViewById(R.id.iv_pwd_six);

        this.mEdtPwd = (EditText) mPayView.findViewById(R.id.edt_pwd_edit_simple);
        this.mEdtPwd.addTextChangedListener(mTextWatcher);
        this.mEdtPwd.setOnKeyListener(keyListener);
        // Array order is digit order: the dot at index i stands for digit i+1, which setTextValue
        // and delTextValue rely on when they index by length.
        this.imageViews = new ImageView[]{iv_pwd_one, iv_pwd_two, iv_pwd_three, iv_pwd_four, iv_pwd_five, iv_pwd_six};

        iv_close.setOnClickListener(this);

    }

    private void setTextValue() {
        //1.设置密码个数
        String str = builder.toString();
        // Called once per appended character, so len is the new length from 1 to 6 and index len-1
        // is the dot for the digit just added; for example, the third digit gives len 3 and shows
        // imageViews[2].
        int len = str.length();
        if (len <= 6) {
            imageViews[len - 1].setVisibility(View.VISIBLE);
            // The forgot-password link stays usable while fewer than six digits are in.
            tv_forget_pay_pwd.setFocusable(true);
            tv_forget_pay_pwd.setClickable(true);
        }
        //2.完成密码输入回调
        if (len == 6) {
            // The listener gets the plain digits first; then the keyboard closes and onConfirm
            // receives the MD5 form.
            if (mListener != null) {
                mListener.onNumCompleted(str);
            }
            closeKey();
        }

        //3.锁定密码不能输入
        if (len >= 6) {
            // 转化为md5
            onConfirm(StringUtils.getMD5(builder.toString()));
            // With all six digits in, the forgot-password link is locked until showPopView enables
            // it again.
            tv_forget_pay_pwd.setFocusable(false);
            tv_forget_pay_pwd.setClickable(false);

        }

    }

    public void closeKey() {
        closeInputMethod(getContext(), mEdtPwd);
    }

    private void delTextValue() {
        // Removes the last digit and hides its dot; an empty buffer is left untouched. For
        // example, with len 4 it deletes index 3 and hides imageViews[3].
        String str = builder.toString();
        int len = str.length();
        if (len != 0) {
            if (len > 0 && len <= 6) {
                builder.delete(len - 1, len);
            }
            imageViews[len - 1].setVisibility(View.INVISIBLE);
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The s.delete call below fires afterTextChanged again with empty text; this empty
            // branch turns that second call into a no-op.
            if (s.toString().length() == 0) {
            } else {
                if (builder.length() < 6) {
                    String input = s.toString();
                    // Takes only as many characters as fit: with 4 digits stored and a pasted
                    // "123", count is 2, so "12" is kept and the "3" is dropped.
                    int count = Math.min(input.length(), 6 - builder.length());
                    for (int i = 0; i < count; i++) {
                        builder.append(input.charAt(i));
                        // Running setTextValue per character shows each dot in turn and fires the
                        // completion step exactly when the length reaches 6.
                        setTextValue();
                    }
                }
                // Clearing the field keeps it empty, so each keystroke arrives on its own and the
                // digits live only in builder.
                s.delete(0, s.length());
            }


        }
    };

    // 删除键的监听
    OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Because the field is kept empty, a deletion is read from the key event instead; it
            // is acted on once, at key up, and that event is consumed.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                delTextValue();
                return true;
            }
            return false;
        }
    };

    /**
     * 设置安全键盘密码输入监听
     *
     * @param listener
     */
    public void setSecurityEditCompleListener(SecurityEditCompleListener listener) {
        this.mListener = listener;

    }

    /**
     * 清空安全键盘内容
     */
    public void clearSecurityEdit() {
        // builder never holds more than six characters, so deleting 0 to 6 empties it; every dot
        // is hidden even when the buffer was already empty.
        if (builder != null && builder.length() > 0) {
            builder.delete(0, 6);
        }
        for (ImageView imageView : imageViews) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    public EditText getSecurityEdit() {
        return mEdtPwd;
    }

    //3.安全键盘监听返回的接口
    public interface SecurityEditCompleListener {
        void onNumCompleted(String num);
    }

    private Bundle bundle;

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void onClick(View v) {
        // The close icon hides the panel; the forgot link opens FindPayPwdAct with the bundle from
        // setBundle, which is null if setBundle was never called.
        if (v.getId() == R.id.iv_close) {
            onClose();
        } else if (v.getId() == R.id.tv_forget_pay_pwd) {
            UIUtils.startActivity(mContext, FindPayPwdAct.class, false, this.bundle);
        }
    }

    public void onClose() {
        hidePopView();
    }

    /**
     * Does nothing in this class; setTextValue calls it with StringUtils.getMD5 of the six digits.
     */
    public void onConfirm(String pwd) {

    }

    public void hidePopView() {
        // Digits are cleared before the visibility check, so even a call while the panel is
        // already GONE empties the input.
        clearSecurityEdit();
        if (ll_whole_parent.getVisibility() == View.GONE) {
            return;
        }
        // fillAfter holds the slid-out position; the 300 ms delay lets the slide play before the
        // whole panel is set GONE.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
        animation.setFillAfter(true);
        ll_layout_chose.startAnimation(animation);
        ll_layout_chose.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_whole_parent.setVisibility(GONE);
            }
        }, 300);
        payTipShow();
    }

    public void payTipShow() {
    }

    public void showPopView() {
        // Re-enabling the forgot link undoes the lock that setTextValue sets after six digits.
        tv_forget_pay_pwd.setFocusable(true);
        tv_forget_pay_pwd.setClickable(true);
        if (ll_whole_parent.getVisibility() == VISIBLE)
            return;
        this.ll_whole_parent.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
        animation.setDuration(300);
        animation.setFillAfter(true);
        ll_layout_chose.startAnimation(animation);
        // Focus moves to the hidden field so keystrokes reach mTextWatcher.
        openInputMethod(mEdtPwd);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On finger up while the panel shows, a touch outside ll_layout_chose or on the close icon
        // hides the panel and keyboard and consumes the event; otherwise ACTION_UP falls through
        // to default dispatch like every other action.
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (ll_whole_parent.getVisibility() == View.VISIBLE
                        && (!ViewUtils.isTouchInView(event, ll_layout_chose)
                        || ViewUtils.isTouchInView(event, iv_close))) {
                    // 点击弹框外部或关闭按钮时收起
                    hidePopView();
                    closeKey();
                    return true;
                }
            default:
                result = super.dispatchTouchEvent(event);
                break;
        }
        return result;
    }


    public boolean isShow() {
        if (ll_whole_parent.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    /***
     * 关闭软键盘
     *
     * @param context  上下文对象
     * @param editText 文本输入框控件对象
     */

    public void closeInputMethod(Context context, View editText) {
        try {
            // Any exception from the input method service is swallowed, so closing the keyboard
            // never throws to the caller.
            InputMethodManager im = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im.isActive()) {
                im.hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            //don't care
        }
    }

    /**
     * 打开软键盘
     *
     * @param edt 打开软键盘的EditText
     */
    public void openInputMethod(EditText edt) {
        edt.requestFocus();
        InputMethodManager imm = (InputMethodManager) edt.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling it while the keyboard is already up
        // can hide it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


}
