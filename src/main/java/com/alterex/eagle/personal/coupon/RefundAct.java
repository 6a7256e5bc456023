/*
 * Runs the refund application screen for one purchased item. On creation it reads ids and flags
 * from the extras, shows a loading view in place of the form, and fetches COUPON_REFUND for that
 * id; the first returned item fills the image, title, consumer code, prices and phone. The user
 * picks a reason in ChooseReasonAct, and the other-reason choice opens a free-text box. Submitting
 * validates the phone and the reason, then posts SUBMIT_APPLICATION. A reply carrying a message
 * and a false result opens a retry dialog; any other reply finishes this screen and opens
 * RefunddetailsAct. TCAgent page timing runs between onResume and onPause.
 */
package com.alterex.eagle.personal.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.CouponRefund;
import com.alterex.eagle.personal.scancharge.DialogCharge;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MyScrollView;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundAct extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = "RefundAct";
    private Intent intent;
    /**
     * Sent with the reason picker request, but onActivityResult checks only the result code (1),
     * not this value.
     */
    private final int REQUESTCODE = 1;
    private RelativeLayout rb_refund_reason;
    private LinearLayout lv_other_reason;
    private ImageView iv_refund;
    private FontsTextView tv_refund, tv_consumercode, tv_money_num, tv_promo_price, tv_required;
    private FontsTextView tv_choose_otherreason;
    private Button btn_submit;
    private FontsTextView tv_submit;
    /**
     * strchoose and telnum are read again from the form by isValid on each submit tap.
     */
    public String strchoose;
    public int id;
    /**
     * Null until the refund fetch parses. Its first item supplies the reason list for
     * ChooseReasonAct and the id passed to the details screen after a submit.
     */
    public CouponRefund couponrefund;
    public String telnum;
    private XEditText et_refund_tel, et_refund_write;
    private MyScrollView scrollview;
    private LinearLayout ll_refund;
    private int pid;
    /**
     * state and myflags come from the extras and are only passed on to RefunddetailsAct.
     */
    private String state, myflags;
    private ImageButton gl_right;
    /**
     * Created on the first failure and reused after that; each showFailureDialog call replaces its
     * listener.
     */
    private DialogCharge dialog;
    private RequestParams params;
    private String promo_price;
    /**
     * Loading view placed in ll_refund while the fetch runs; every fetch callback removes it and
     * shows scrollview.
     */
    private View loading;

    @Override
    public void getBundle() {
        super.getBundle();
        // This id extra is sent as "id" in the fetch request and as "pid" in the submit request.
        id = getIntent().getExtras().getInt("edconstants.extra.message.what");
        pid = getIntent().getExtras().getInt("extra.coupon.what");
        state = getIntent().getExtras().getString("state");
        myflags = getIntent().getExtras().getString("myflags");
        promo_price = getIntent().getExtras().getString("promo_price");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_refund;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, R.drawable.call_btn_nav, getResources().getString(R.string.redund_title));
        gl_right = (ImageButton) mLoadedView.findViewById(R.id.gl_right);
        gl_right.setOnClickListener(this);
        ll_refund = (LinearLayout) mLoadedView.findViewById(R.id.ll_refund);
        scrollview = (MyScrollView) mLoadedView.findViewById(R.id.scrollview);
        tv_submit = (FontsTextView) mLoadedView.findViewById(R.id.tv_submit);
        iv_refund = (ImageView) mLoadedView.findViewById(R.id.iv_refund);
        tv_choose_otherreason = (FontsTextView) mLoadedView.findViewById(R.id.tv_choose_otherreason);
        lv_other_reason = (LinearLayout) mLoadedView.findViewById(R.id.lv_other_reason);
        tv_refund = (FontsTextView) mLoadedView.findViewById(R.id.tv_refund);
        tv_consumercode = (FontsTextView) mLoadedView.findViewById(R.id.tv_consumercode);
        tv_money_num = (FontsTextView) findViewById(R.id.tv_money_num);
        tv_promo_price = (FontsTextView) findViewById(R.id.tv_promo_price);
        rb_refund_reason = (RelativeLayout) mLoadedView.findViewById(R.id.rb_refund_reason);
        et_refund_tel = (XEditText) mLoadedView.findViewById(R.id.et_refund_tel);
        et_refund_write = (XEditText) mLoadedView.findViewById(R.id.et_refund_write);
        btn_submit = (Button) mLoadedView.findViewById(R.id.btn_submit);
        tv_required = (FontsTextView) mLoadedView.findViewById(R.id.tv_required);
        et_refund_tel.requestFocus();
        // This local layout params object is separate from the RequestParams field that is also
        // named params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        ll_refund.addView(loading, params);
        // The form stays hidden until a fetch callback runs, so the user first sees only the
        // loading view.
        scrollview.setVisibility(View.GONE);
        rb_refund_reason.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        et_refund_write.addTextChangedListener(this);
        // The fetch result decides the page state through refreshPage, while load() always reports
        // success at once.
        startCardTask(PageViewURL.COUPON_REFUND);
        setMethodState(et_refund_tel);
        return mLoadedView;
    }

    private void startCardTask(PageViewURL pvu) {
        RequestParams request = new RequestParams();
        request.put("id", id);
        // Every callback swaps the loading view for the form before reporting the result to
        // refreshPage; the network-error and server-error paths also set the title text again.
        TaskMgr.doGet(this, pvu, request, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                scrollview.setVisibility(View.VISIBLE);
                ll_refund.removeView(loading);
                try {
                    couponrefund = new Gson().fromJson(response, CouponRefund.class);
                    // Only the first item is shown. An empty list leaves the fields blank but
                    // still reports SUCCEED, while a parse exception reports ERROR.
                    if (couponrefund != null && couponrefund.getItems().size() > 0) {
                        initData(couponrefund.getItems().get(0));
                    }
                    refreshPage(LoadingPage.LoadResult.SUCCEED);
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshPage(LoadingPage.LoadResult.ERROR);
                }
            }

            @Override
            public void onNetworkError(Context ctx, ErrorType errorType) {
                super.onNetworkError(ctx, errorType);
                ll_refund.removeView(loading);
                scrollview.setVisibility(View.VISIBLE);
                refreshPage(LoadingPage.LoadResult.ERROR);
                mContentView.initTitleText(getResources().getString(R.string.redund_title));
            }

            @Override
            public void onServerError() {
                super.onServerError();
                ll_refund.removeView(loading);
                scrollview.setVisibility(View.VISIBLE);
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                mContentView.initTitleText(getResources().getString(R.string.redund_title));
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                ll_refund.removeView(loading);
                scrollview.setVisibility(View.VISIBLE);
                refreshPage(LoadingPage.LoadResult.ERROR);
            }
        });
    }

    /**
     * Only the avatar is checked for null before use. For a real price of 25 the amount reads
     * "￥25", and the promo price from the extras goes through the coupon_price format string.
     */
    private void initData(CouponRefund.ItemsBean itemsBean) {
        if (itemsBean.getAvatar() != null) {
            ImageLoader.getInstance().displayImage(itemsBean.getAvatar().getOrg_url(), iv_refund, EdConstants.OPTIONS);
        }
        tv_refund.setText(itemsBean.getTitle());
        tv_consumercode.setText(itemsBean.getConsumer_code());
        tv_money_num.setText("￥" + itemsBean.getReal_price());
        tv_promo_price.setText(getString(R.string.coupon_price, promo_price));
        // setFlags replaces all paint flags, so anti-aliasing is set again together with the
        // strike-through.
        tv_promo_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        et_refund_tel.setText(itemsBean.getPhone());
        et_refund_tel.setTextColor(getResources().getColor(R.color.text_common));
        et_refund_write.setTextColor(getResources().getColor(R.color.text_common));
        UIUtils.moveCurseEnd(et_refund_tel);
    }

    @Override
    public void netErrorListener() {
        // Retrying from the error page repeats the same fetch with the same id.
        startCardTask(PageViewURL.COUPON_REFUND);
    }

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    /**
     * Builds a new request on each call, so a retry from the failure dialog sends the form values
     * as they are then. The comment is the typed text when the chosen label is the other-reason
     * entry, and otherwise the chosen label itself.
     */
    private void starttask() {
        params = new RequestParams();
        params.put("pid", id);
        params.put("phone", et_refund_tel.getText());
        if (tv_choose_otherreason.getText().equals("其他原因")) {
            params.put("comment", et_refund_write.getText());
        } else {
            params.put("comment", tv_choose_otherreason.getText());
        }
        TaskMgr.doPost(this, PageViewURL.SUBMIT_APPLICATION, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply with a message and a false result opens the failure dialog. Anything
                // else counts as success, including a body that fails to parse, which leaves jo
                // null.
                if (jo != null && jo.has("message") && !jo.optBoolean("result")) {
                    showFailureDialog(jo);
                } else {
                    Bundle bundle = new Bundle();
                    // The details screen gets the first fetched item's id, pid, state, myflags and
                    // a "refund" flags marker, and this activity finishes before starting it.
                    bundle.putInt("edconstants.extra.message.what", couponrefund.getItems().get(0).getId());
                    bundle.putInt("extra.coupon.what", pid);
                    bundle.putString("flags", "refund");
                    bundle.putString("myflags", myflags);
                    bundle.putString("state", state);
                    finish();
                    UIUtils.startActivity(RefundAct.this, RefunddetailsAct.class, false, bundle);
                }
            }
        });
    }

    /**
     * The right button submits again and the left does nothing. The dialog can't be closed by the
     * back key or an outside touch, and it appears only when it isn't already showing and the
     * activity is visible.
     */
    public void showFailureDialog(JSONObject jo) {
        if (dialog == null) {
            dialog = new DialogCharge(this);
        }
        dialog.setDialogListener(new DialogCharge.DialogListener() {
            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {
                starttask();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (!dialog.isShowing() && isActVisible) {
            dialog.setContent(getString(R.string.tips), jo.optString("message"), "确定", "").show();
        }
    }

    /**
     * 点击输入框外部时隐藏软键盘．
     *
     * @param event event
     * @return 是否已处理
     */
    @Override
    public boolean reInputState(MotionEvent event) {
        // The phone field is checked first, so one event hides at most one keyboard. The method
        // returns true after hiding one and otherwise returns the base class result.
        boolean havaView = true;
        if (et_refund_tel != null && !ViewUtils.isTouchInView(event, et_refund_tel)
                && inputManager.isActive(et_refund_tel)) {
            inputManager.hideSoftInputFromWindow(et_refund_tel.getWindowToken(), 0);
        } else if (et_refund_write != null && !ViewUtils.isTouchInView(event, et_refund_write)
                && inputManager.isActive(et_refund_write)) {
            inputManager.hideSoftInputFromWindow(et_refund_write.getWindowToken(), 0);
        } else {
            havaView = super.reInputState(event);
        }
        return havaView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl_left:
                finish();
                break;
            case R.id.gl_right:
                DialogUtils.showCallTelDialog(RefundAct.this, "4000000000", getResources()
                        .getString(R.string.call_phone_content), getResources().getString(R.string.cancel), getResources()
                        .getString(R.string.call), 1);
                break;
            case R.id.rb_refund_reason:
                // Without fetched items there is no reason list, so the tap is ignored, and no
                // reason can be chosen until the fetch succeeds.
                if (couponrefund == null || couponrefund.getItems() == null || couponrefund.getItems().isEmpty()) {
                    break;
                }
                intent = new Intent(RefundAct.this, ChooseReasonAct.class);
                intent.putStringArrayListExtra("reason", couponrefund.getItems().get(0).getRefund_reason());
                // The chosen reason comes back through onActivityResult.
                startActivityForResult(intent, REQUESTCODE);
                break;
            case R.id.btn_submit:
                isValid();
                break;
            default:
                break;
        }
    }

    private boolean isValid() {
        boolean valid = false;
        // The checks run in order and stop at the first failure, each with its own toast: an empty
        // phone or one equal to the prompt text, then fewer than 11 characters, then no reason or
        // the prompt label. For example "1380013" (7 characters) gets telnum_error, and only a
        // passing form calls starttask.
        telnum = et_refund_tel.getText().toString().trim();
        strchoose = tv_choose_otherreason.getText().toString().trim();
        if (StringUtils.isEmpty(telnum) || telnum.equals("请输入手机号码")) {
            UIUtils.showToastSafe(R.string.telnum_none);
        } else if (telnum.length() < 11) {
            UIUtils.showToastSafe(R.string.telnum_error);
        } else if (StringUtils.isEmpty(strchoose) || strchoose.equals("选择退款原因")) {
            UIUtils.showToastSafe(R.string.please_select_refund);
        } else {
            valid = true;
            starttask();
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled, and data is then read without a null check. The
        // other-reason entry shows the free-text box, and any other choice hides it again.
        if (resultCode == 1) {
            String chooseStr = data.getStringExtra("result");
            tv_choose_otherreason.setText(chooseStr);
            if (tv_choose_otherreason.getText().equals("其他原因")) {
                lv_other_reason.setVisibility(View.VISIBLE);
            } else {
                lv_other_reason.setVisibility(View.GONE);
            }
            if ("选择退款原因" == tv_choose_otherreason.getText()) {
                tv_required.setVisibility(View.VISIBLE);
            } else {
                tv_required.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics timing covers only the time the
        // screen is in the foreground.
        TCAgent.onPageStart(this, "WD_0200_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "WD_0200_page");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only warns and does not cut the text; every edit while the length is 20 or more shows
        // the toast again.
        if (et_refund_write.getText().toString().length() >= 20) {
            UIUtils.showToastSafe("原因不能超过20个字");
        }
    }
}
