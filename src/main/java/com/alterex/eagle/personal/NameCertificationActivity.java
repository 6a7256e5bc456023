/*
 * Runs the real-name certification screen. On open and on each re-entry it loads the user's
 * current certification record. With no record it shows the entry form; with a record, changeState
 * shows the pending, rejected or passed panel. Tapping the button validates the name and ID in
 * confirm(), masks them in the text boxes and sends them through startTask; if that fails,
 * showForm restores the unmasked values kept in the name and idNumber fields. A separate request
 * checks for a reward tied to this certification and reports when it has been shown. The shared
 * intent carries the latest state back with RETURN_STATE, and the edit, success and failure flags
 * choose which page-tracking event onResume starts and onPause ends.
 */
package com.alterex.eagle.personal;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.GiveShieldsInfo;
import com.alterex.eagle.model.UserRealNameShow;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LimitTextNameEditText;
import com.alterex.eagle.view.LimitTextNumberEditText;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NameCertificationActivity extends BaseActivity {
    private LimitTextNameEditText et_real_name;
    private LimitTextNumberEditText et_id_number;
    private Button btn_commit;
    private TextView tv_failed_cause;
    private TextView tv_info_bottom;
    private RelativeLayout rl_failed, rl_success, rl_begin, rl_certificationing;
    /**
     * Record from the last load whose reply had no "error" key; it is passed straight to
     * changeState.
     */
    private UserRealNameShow.ItemsBean realName;
    /**
     * Trimmed input captured by confirm(). Once the submit branch overwrites the text boxes with
     * masked values, these fields hold the only unmasked copy, so startTask sends them and
     * showForm writes them back.
     */
    private String name, idNumber;
    /**
     * Result code passed to every setResult call in this class; the extras on intent say which
     * state was reached.
     */
    public static int RETURN_STATE = 0x99;
    /**
     * Created once and reused by every setResult call, so extras build up: a later "state"
     * overwrites the earlier one, while "firstState" stays once it is put.
     */
    private Intent intent;
    /**
     * Read and cleared only in the passed branch of changeState; when true, that branch puts
     * "firstState" instead of "state".
     */
    private boolean isFirst;// 标记是否第一次认证通过
    /**
     * Reply from hasGiveShields; showAwardFirst reads its user_income_detail_id, so this must be
     * assigned before that call.
     */
    private GiveShieldsInfo giveShieldsInfo;
    /**
     * Page-tracking flags. At most one is true at a time: only the load reply and changeState set
     * them, and onResume and onPause check them in the order edit, success, failure.
     */
    private boolean success, failure, edit;

    /**
     * The intent exists before any callback runs, so changeState and startTask can add extras to
     * it directly.
     */
    public NameCertificationActivity() {
        this.intent = new Intent();
    }

    @Override
    protected LoadingPage.LoadResult load() {
        // Nothing is loaded up front; the content comes from the two requests started in initView.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_name_certification;
    }

    @Override
    public View initView(View view) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.real_name_certification));
        ImageButton gl_left = (ImageButton) view.findViewById(R.id.gl_left);
        et_real_name = (LimitTextNameEditText) view.findViewById(R.id.et_real_name);
        et_id_number = (LimitTextNumberEditText) view.findViewById(R.id.et_id_number);
        btn_commit = (Button) view.findViewById(R.id.btn_commit);
        tv_info_bottom = (TextView) view.findViewById(R.id.tv_info_bottom);
        rl_begin = (RelativeLayout) view.findViewById(R.id.rl_begin_real);
        rl_failed = (RelativeLayout) view.findViewById(R.id.rl_failed);
        tv_failed_cause = (TextView) view.findViewById(R.id.tv_failed_cause);
        rl_success = (RelativeLayout) view.findViewById(R.id.rl_success);
        rl_certificationing = (RelativeLayout) view.findViewById(R.id.rl_certificationing);
        gl_left.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        // -1 from getAPNType is the value this class treats as no connection (netErrorListener
        // shows a network-error toast on it). The error page is shown, but both requests below are
        // still started.
        if (Utils.getAPNType(this) == -1) {
            refreshPage(LoadingPage.LoadResult.ERROR);
            mContentView.initTitleText(getResources().getString(R.string.real_name_certification));
        }

        // The record reply decides which panels show, while the reward reply may open a dialog on
        // its own.
        startTokenTask(PageViewURL.USER_REAL_NAME_CURRENT);
        hasGiveShields();

        return view;
    }

    @Override
    protected void back() {
        super.back();
        finish();
    }


    /**
     * Re-entering this instance reloads the record and hides the pending and rejected panels and
     * the button, because changeState only ever makes panels visible.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startTokenTask(PageViewURL.USER_REAL_NAME_CURRENT);
        rl_certificationing.setVisibility(View.GONE);
        rl_failed.setVisibility(View.GONE);
        btn_commit.setVisibility(View.GONE);
        hasGiveShields();
    }

    @Override
    protected void netErrorListener() {
        // Retry path for the error page: it reloads only the certification record, not the reward
        // check.
        if (Utils.getAPNType(NameCertificationActivity.this) != -1) {
            startTokenTask(PageViewURL.USER_REAL_NAME_CURRENT);
        } else {
            UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
        }
    }

    /**
     * A touch outside both fields hides whichever field's keyboard is open and lets the event through.
     * Touches inside either field pass through.
     */
    @Override
    public boolean reInputState(MotionEvent ev) {
        // Null until initView has run, so touches that arrive before the layout is built are
        // ignored.
        if (et_id_number != null) {
            if (!(ViewUtils.isTouchInView(ev, et_id_number) || ViewUtils.isTouchInView(ev,
                    et_real_name))) {
                // At most one keyboard is hidden per touch, and the ID field is checked before the
                // name field.
                if (inputManager.isActive(et_id_number)) {
                    inputManager.hideSoftInputFromWindow(et_id_number.getWindowToken(), 0);
                    return false;
                }
                if (inputManager.isActive(et_real_name)) {
                    inputManager.hideSoftInputFromWindow(et_real_name.getWindowToken(), 0);
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gl_left:
                finish();
                break;
            case R.id.btn_commit:
                // confirm() returns true when the input is invalid, so true here means stop after
                // its toast. It runs before both branches, so the re-certify tap also needs the
                // fields, which changeState filled with the rejected values in full, to pass.
                if (confirm()) {
                    return;
                }

                // The branch depends on the button's current text: the submit-for-review literal
                // starts a submission, and the re-certify literal reopens the form after a
                // rejection. Any other label does nothing after validation.
                if (btn_commit.getText().toString().equals("提交审核")) {
                    // Ends the page event that changeState starts for a rejected record and starts
                    // the entry-page event.
                    TCAgent.onPageEnd(this, "WD_0080_page");
                    TCAgent.onPageStart(this, "WD_0060_page");
                    rl_begin.setVisibility(View.GONE);
                    btn_commit.setVisibility(View.GONE);
                    tv_info_bottom.setVisibility(View.GONE);
                    rl_certificationing.setVisibility(View.VISIBLE);
                    // The fields stop taking focus while the submission is pending; showForm makes
                    // them focusable again if it fails.
                    et_real_name.setFocusable(false);
                    et_id_number.setFocusable(false);
                    // Keeps the first character and stars the rest: "Alice" becomes "A****".
                    et_real_name.setText(replaceSubString(name, name.length() - 1));
                    // Keeps the first 6 and last 4 word characters, and the greedy middle group
                    // takes everything in between. The replacement is always 8 stars, so an
                    // 18-character ID keeps its length: 123456789012345678 becomes
                    // 123456********5678. Fewer than 11 word characters gives no match and no
                    // change.
                    et_id_number.setText(idNumber.replaceAll("(\\w{6})(\\w+)(\\w{4})", "$1********$3"));
                    // Sends name and idNumber rather than the text boxes, which now hold masked
                    // values.
                    startTask(PageViewURL.USER_REAL_NAME);
                } else if (btn_commit.getText().toString().equals("重新认证")) {
                    // Resets the text from R.string.commit_name and leaves the button grayed and
                    // disabled until one of the input listeners below reports a valid entry.
                    btn_commit.setText(R.string.commit_name);
                    btn_commit.setBackgroundColor(getResColor(R.color.gray));
                    btn_commit.setEnabled(false);
                    rl_failed.setVisibility(View.GONE);
                    rl_begin.setVisibility(View.VISIBLE);
                    rl_certificationing.setVisibility(View.GONE);
                    et_id_number.setFocusable(true);
                    // The listeners only ever enable the button and never disable it; each tap is
                    // still checked by confirm().
                    et_id_number.setOnCheckInputListener(new LimitTextNumberEditText.OnTextEmptyAndWrongListener() {
                        @Override
                        public void onCheckInput(boolean state) {
                            if (state) {
                                btn_commit.setBackgroundColor(getResColor(R.color.orange));
                                btn_commit.setEnabled(true);
                            }
                        }
                    });
                    et_id_number.setFocusableInTouchMode(true);
                    et_id_number.requestFocus();

                    et_real_name.setFocusable(true);
                    et_real_name.setOnCheckInputListener(new LimitTextNameEditText.OnTextEmptyAndWrongListener() {
                        @Override
                        public void onCheckInput(boolean state) {
                            if (state) {
                                btn_commit.setBackgroundColor(getResColor(R.color.orange));
                                btn_commit.setEnabled(true);
                            }

                        }
                    });
                    et_real_name.setFocusableInTouchMode(true);
                    // The name field requests focus last, so it ends up with the focus.
                    et_real_name.requestFocus();
                    tv_info_bottom.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Copies the trimmed text into name and idNumber. It returns true after a toast when the name
     * is empty or the ID is shorter than 18 characters, and false when both checks pass. The
     * do-while runs once, and each rejection returns directly.
     */
    private boolean confirm() {
        boolean bln = false;
        do {
            name = et_real_name.getText().toString().trim();
            idNumber = et_id_number.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                bln = true;
                UIUtils.showToastSafe(R.string.not_input_name);
                return true;
            }
            // Only a minimum length is checked: 17 characters are rejected, and 18 or more pass
            // whatever the characters are.
            if (idNumber.length() < 18) {
                bln = true;
                UIUtils.showToastSafe(R.string.not_input_number);
                return true;
            }
        } while (false);
        return bln;
    }

    // 获取当前用户的实名认证相关信息
    public void startTokenTask(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                refreshPage(LoadingPage.LoadResult.SUCCEED);
                JSONObject jo = null;
                try {
                    jo = new JSONObject(str);
                } catch (JSONException e) {
                }
                // The entry form (rl_begin, the button and the bottom note) is the fallback
                // whenever no record can be shown: an unparsable body, an "error" reply, a failed
                // request or a network error.
                if (jo == null) {
                    rl_begin.setVisibility(View.VISIBLE);
                    btn_commit.setVisibility(View.VISIBLE);
                    tv_info_bottom.setVisibility(View.VISIBLE);
                    return;
                }
                // An "error" key means there is no record, so the form opens for entry and
                // tracking switches to the entry page. This is the only place edit becomes true.
                if (jo.has("error")) {
                    rl_begin.setVisibility(View.VISIBLE);
                    btn_commit.setVisibility(View.VISIBLE);
                    tv_info_bottom.setVisibility(View.VISIBLE);
                    edit = true;
                    success = false;
                    failure = false;
                    TCAgent.onPageStart(getContext(), "WD_0060_page");
                } else {
                    Gson gson = new Gson();
                    UserRealNameShow realNameShow = gson.fromJson(str, UserRealNameShow.class);
                    // Only the first item is used; changeState picks the panels from its
                    // state_name.
                    realName = realNameShow.items.get(0);

                    changeState(realName);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                rl_begin.setVisibility(View.VISIBLE);
                btn_commit.setVisibility(View.VISIBLE);
                tv_info_bottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error, boolean showMessage) {
                super.onNetworkError(context, error, showMessage);
                rl_begin.setVisibility(View.VISIBLE);
                btn_commit.setVisibility(View.VISIBLE);
                tv_info_bottom.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Asks whether the real-name event earned a reward. Only has_give_shields "1" with type
     * "direct" shows the dialog, reports it shown and sends the recharge broadcast. It runs on
     * open and on each re-entry.
     */
    private void hasGiveShields() {
        RequestParams params = new RequestParams();
        params.put("event_type", "realname_auth");
        TaskMgr.doGet(this, PageViewURL.USER_CURRENT_GIVE_SHIELD, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                giveShieldsInfo = JSONUtils.fromJson(jo.toString(), GiveShieldsInfo.class);
                if (giveShieldsInfo.has_give_shields.equals("1")) {// 有奖励
                    if (giveShieldsInfo.give_shields_type.equals("direct")) {
                        DialogUtils.showGiveShieldsDialog(NameCertificationActivity.this, giveShieldsInfo);
                        showAwardFirst();
                        UIHelper.sendRechargeBroad(mBaseAct);
                    } else if (giveShieldsInfo.give_shields_type.equals("html")) {
                    }
                }
            }

        });
    }

    // 上报奖励已展示，并不处理返回结果
    private void showAwardFirst() {
        RequestParams params = new RequestParams();
        // Uses the giveShieldsInfo that hasGiveShields assigned just before calling this method.
        params.put("user_income_detail_id", giveShieldsInfo.user_income_detail_id);
        TaskMgr.doPost(this, PageViewURL.USER_CURRENT_GIVE_SHIELD_SHOW, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    JSONObject jo = new JSONObject(str);

                } catch (Exception e) {
                    CDLog.debug("login decodeResp::JSONException" + e);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }
        });
    }

    // 根据state_name改变界面状态 可能为null 审核中，未通过 审核通过
    private void changeState(UserRealNameShow.ItemsBean realName) {
        // A null state_name changes nothing and sends no result. Any non-null state, even one not
        // matched below, reaches setResult with whatever extras intent already holds.
        if (realName.state_name != null) {
            if (realName.state_name.equals("submitted")) {
                edit = false;
                success = false;
                failure = false;
                TCAgent.onPageEnd(this, "WD_0060_page");
                rl_certificationing.setVisibility(View.VISIBLE);
                et_real_name.setClickable(false);
                et_real_name.setFocusable(false);
                et_id_number.setFocusable(false);
                // The pending and passed states mask both values the same way the submit branch
                // does. The rejected state shows them in full, and those are the values the
                // re-certify branch then leaves editable.
                et_real_name.setText(replaceSubString(realName.real_name, realName.real_name.length() - 1));
                et_id_number.setText(realName.id_card.replaceAll("(\\w{6})(\\w+)(\\w{4})", "$1********$3"));
                intent.putExtra("state", "submitted");
            } else if (realName.state_name.equals("rejected")) {
                edit = false;
                success = false;
                failure = true;
                TCAgent.onPageStart(this, "WD_0080_page");

                rl_failed.setVisibility(View.VISIBLE);
                tv_failed_cause.setText("原因：" + realName.reason);
                btn_commit.setVisibility(View.VISIBLE);
                btn_commit.setText(getResources().getString(R.string.resset_certification));
                et_real_name.setFocusable(false);
                et_id_number.setFocusable(false);
                et_real_name.setText(realName.real_name);
                et_id_number.setText(realName.id_card);
                intent.putExtra("state", "rejected");
            } else if (realName.state_name.equals("passed")) {
                edit = false;
                success = true;
                failure = false;
                TCAgent.onPageStart(this, "WD_0070_page");
                rl_success.setVisibility(View.VISIBLE);
                et_id_number.setFocusable(false);
                et_real_name.setFocusable(false);
                et_real_name.setText(replaceSubString(realName.real_name, realName.real_name.length() - 1));
                et_id_number.setText(realName.id_card.replaceAll("(\\w{6})(\\w+)(\\w{4})", "$1********$3"));
                // "firstState" replaces "state" only when isFirst is set; otherwise the caller
                // sees "isPassed", which differs from the "submitted" and "submit" values used
                // elsewhere.
                if (isFirst) {
                    isFirst = false;
                    intent.putExtra("firstState", "passed");
                } else {
                    intent.putExtra("state", "isPassed");
                }
            }
            setResult(RETURN_STATE, intent);
        }
    }

    // 将字符串末尾num个字符替换为*号
    private String replaceSubString(String str, int num) {
        String s = "";
        try {
            // Keeps the first str.length() - num characters and appends num stars. Callers pass
            // length - 1, so one character survives: for "Bob", substring(0, 1) gives "B", and
            // "**" is added. An empty name makes num -1, substring throws, and the caught
            // exception leaves the result empty.
            s = str.substring(0, str.length() - num);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < num; i++) {
                sb = sb.append("*");
            }
            s += sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Sends the name and ID captured by the last confirm(). An accepted reply reports "submit" to
     * the caller; a failed request, or a reply that is not JSON or carries "error", gives the form
     * back as it was before the tap (a non-JSON or "error" reply also shows the failure toast).
     */
    @Override
    public void startTask(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        params.put("real_name", name);
        params.put("id_card", idNumber);
        TaskMgr.doPut(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                JSONObject jo = null;
                try {
                    jo = new JSONObject(str);
                } catch (JSONException e) {
                }
                if (jo == null || jo.has("error")) {
                    UIUtils.showToastSafe(R.string.real_name_info_failed);
                    showForm();
                    return;
                }
                // Only the result extra is set; the pending panel stays as the submit branch left
                // it.
                intent.putExtra("state", "submit");
                setResult(RETURN_STATE, intent);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                showForm();
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                showForm();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                showForm();
            }

        });
    }

    // 提交失败时恢复提交前的表单，输入框可编辑并填回所输入的内容
    private void showForm() {
        rl_certificationing.setVisibility(View.GONE);
        rl_begin.setVisibility(View.VISIBLE);
        btn_commit.setVisibility(View.VISIBLE);
        tv_info_bottom.setVisibility(View.VISIBLE);
        // setFocusableInTouchMode(true) also makes a view focusable, which undoes the
        // setFocusable(false) from the submit branch.
        et_real_name.setFocusableInTouchMode(true);
        et_id_number.setFocusableInTouchMode(true);
        // Replaces the masked text with the values captured by confirm().
        et_real_name.setText(name);
        et_id_number.setText(idNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the page event matching the current flags. With all flags false, as in the
        // pending state, nothing is tracked.
        if (edit) {
            TCAgent.onPageStart(this, "WD_0060_page");
        } else if (success) {
            TCAgent.onPageStart(this, "WD_0070_page");
        } else if (failure) {
            TCAgent.onPageStart(this, "WD_0080_page");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checks the flags in the same order as onResume, so the event that was started is the one
        // that ends.
        if (edit) {
            TCAgent.onPageEnd(this, "WD_0060_page");
        } else if (success) {
            TCAgent.onPageEnd(this, "WD_0070_page");
        } else if (failure) {
            TCAgent.onPageEnd(this, "WD_0080_page");
        }
    }
}
