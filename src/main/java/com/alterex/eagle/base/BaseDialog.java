/*
 * Builds a two-button message dialog. setViewContent stores the title, content and button labels,
 * marks them set, then calls setContentView, which inflates the layout, fills in the texts and
 * wires both buttons. Subclasses implement onCancel and onConfirm, run by the left and right
 * buttons after the dialog is dismissed. Calling setContentView directly without setViewContent
 * still inflates and wires the layout, but leaves its texts as the layout defines them.
 */
package com.alterex.eagle.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.view.FontsTextView;

/**
 * 基类弹窗
 */
public abstract class BaseDialog extends Dialog {
    /**
     * Set by setViewContent just before inflating, so setContentView knows the stored texts are
     * meant to be applied.
     */
    public boolean isCallInit = false;// 是否已设置内容
    public String title;
    public String content;
    public String leftBtn;
    public String rightBtn;

    /**
     * Uses the myDialogTheme2 style unless another theme is passed.
     */
    public BaseDialog(Context context) {
        super(context, R.style.myDialogTheme2);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public BaseDialog(Context context, boolean cancelable,
                      DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 加载内容
     */

    public void setViewContent(String title, String content, String leftBtn,
                               String rightBtn) {
        // Layout id 0 selects the default dialog_common layout.
        setViewContent(0, title, content, leftBtn, rightBtn);
    }

    public void setViewContent(int layoutResID, String title, String content,
                               String leftBtn, String rightBtn) {
        this.title = title;
        this.content = content;
        this.leftBtn = leftBtn;
        this.rightBtn = rightBtn;
        // Must be set before setContentView, which reads it to decide whether to apply the texts.
        this.isCallInit = true;
        setContentView(layoutResID);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (layoutResID == 0) {
            super.setContentView(R.layout.dialog_common);
        } else {
            super.setContentView(layoutResID);
        }
        // 将 layout 中的控件获取
        Button btn_waiting ;
        Button btn_instance;
        FontsTextView tv_content;
        FontsTextView tv_title;
        btn_waiting = (Button) findViewById(R.id.btn_waiting);// 等一等
        btn_instance = (Button) findViewById(R.id.btn_instance);// 马上办
        tv_content = (FontsTextView) findViewById(R.id.tv_content);// 弹窗中间的文字内容
        tv_title = (FontsTextView) findViewById(R.id.tv_title);// 标题


        // Texts are applied only after setViewContent has stored them.
        if (isCallInit) {// 初始化
            btn_waiting.setText(leftBtn);
            tv_content.setText(content);
            tv_title.setText(title);

            // An empty right label, as judged by StringUtils.isEmpty, hides the right button and
            // any divider and gives the left button the single-button background; otherwise both
            // buttons get paired backgrounds.
            if (StringUtils.isEmpty(rightBtn)) {
                btn_instance.setVisibility(View.GONE);
                if (findViewById(R.id.view_divide) != null) {
                    findViewById(R.id.view_divide).setVisibility(View.GONE);
                }
                btn_waiting.setBackgroundDrawable(getContext()
                        .getResources().getDrawable(R.drawable.dialog_bottom_btn));
            } else {
                btn_instance.setText(rightBtn);
                if (findViewById(R.id.view_divide) != null) {
                    findViewById(R.id.view_divide).setVisibility(View.VISIBLE);
                }
                btn_waiting.setBackgroundDrawable(getContext().getResources()
                        .getDrawable(R.drawable.dialog_gray));
                btn_instance.setBackgroundDrawable(getContext().getResources()
                        .getDrawable(R.drawable.dialog_blue));
            }
        }

        btn_waiting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed before the callback runs, for both buttons.
                dismiss();
                onCancel();
            }
        });
        btn_instance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
                onConfirm();
            }
        });

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Runs on every setContentView call; for example a 1080 px wide screen gives a 1060 px
        // dialog.
        lp.width = display.getWidth() - 20; // dialog宽度为屏幕宽度减20
        getWindow().setAttributes(lp);
    }

    public abstract void onCancel();

    public abstract void onConfirm();
}
