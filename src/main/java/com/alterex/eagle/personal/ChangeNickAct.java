/*
 * Lets the user edit the nickname and save it to the server. initView loads the stored user,
 * attaches a weighted length filter and a text watcher, and fills in the current nickname. The
 * watcher disables the save button while the trimmed text equals that stored name. Saving trims
 * the input into newNick and, if it is not empty, sends it by PUT. A successful reply stores the
 * returned user, broadcasts the change, returns result code 3 with the nickname and closes the
 * screen.
 */
package com.alterex.eagle.personal;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.User;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称界面
 */

public class ChangeNickAct extends BaseActivity implements TextWatcher {


    private String TAG = "ChangeNickAct";
    private XEditText et_nick_input;
    /**
     * Loaded once in initView; afterTextChanged compares the input against its nickname.
     */
    private User user;
    /**
     * Captured on save and read by startTask, so it must be set before startTask runs.
     */
    private String newNick;
    private Button btn_save_nick;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_change_nick;
    }

    @Override
    public View initView(View mLoadedView) {
        user = UserUtils.loadUserFromSp();
        assignLeftImageRightText(R.drawable.back_more_btn_nav, null, getResources().getString(R.string.setting_nickname));
        et_nick_input = (XEditText) mLoadedView.findViewById(R.id.et_nick_input);
        // Input filters also apply to setText, so the nickname filled in below is weighed too.
        InputFilter[] filters = {chineseFilter()};
        et_nick_input.setFilters(filters);
        et_nick_input.addTextChangedListener(this);
        // The button must be found before the setText below, because setText fires
        // afterTextChanged, which uses btn_save_nick.
        btn_save_nick = (Button) mLoadedView.findViewById(R.id.btn_save_nick);
        if (!StringUtils.isEmpty(user.getNick_name())) {
            et_nick_input.setText(user.getNick_name());
            et_nick_input.setSelection(et_nick_input.getText().toString().length());
            et_nick_input.getSelectionStart();
        }
        btn_save_nick.setOnClickListener(this);
        setMethodState(et_nick_input);
        return mLoadedView;
    }

    @Override
    public boolean reInputState(MotionEvent ev) {
        if (et_nick_input != null && !ViewUtils.isTouchInView(ev, et_nick_input)) {
            // When the touch lands outside the field the keyboard is hidden and the event is
            // passed on.
            inputManager.hideSoftInputFromWindow(et_nick_input.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_left:
            case R.id.gl_left:
                finish();
                break;
            case R.id.btn_save_nick:
                newNick = et_nick_input.getText().toString().trim();
                // A blank or whitespace-only entry only shows a toast; no request is sent.
                if (StringUtils.isEmpty(newNick)) {
                    UIUtils.showToastSafe(R.string.nick_name_tips);
                } else {
                    startTask(PageViewURL.CURRENT_USER);
                }
                break;
        }

    }

    @Override
    public void startTask(PageViewURL pvu) {

        RequestParams params = new RequestParams();
        params.put("nick_name", newNick);
        Log.i("3", newNick + "");
        TaskMgr.doPut(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    JSONObject joItem = new JSONObject(str);
                    // The reply carries the updated user as the first element of items. It is
                    // saved before UIHelper.sendNickBroad runs, so the notice follows the stored
                    // change.
                    JSONArray jsonArray = joItem.optJSONArray("items");
                    JSONObject json = jsonArray.optJSONObject(0);
                    UserUtils.saveUserToSp(json.toString());
                    UIHelper.sendNickBroad(mBaseAct);
                    Intent data = new Intent();
                    data.putExtra("nickname", newNick);
                    // The caller receives result code 3 and the nickname extra through
                    // onActivityResult.
                    setResult(3, data);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                Log.e(TAG, ex.toString());
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        CDLog.e("s==>" + s + "start==>" + start + "after==>" + after + "count==>" + count);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        CDLog.e("s==>" + s + "start==>" + start + "before==>" + before + "count==>" + count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // If getNick_name() is null, the button is enabled for any text. With no stored nickname
        // the prefill is skipped, so the button keeps its layout state until the first edit.
        if (et_nick_input.getText().toString().trim().equals(user.getNick_name())) {
            btn_save_nick.setEnabled(false);
            btn_save_nick.setBackgroundResource(R.drawable.btn_normal_gray);
        } else {
            btn_save_nick.setEnabled(true);
            btn_save_nick.setBackgroundResource(R.drawable.btn_blue_bg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause under the same page name.
        TCAgent.onPageStart(this, "WD_0050_page"); // 统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "WD_0050_page");
    }

    /**
     * 修改昵称长度限制
     */
    private InputFilter chineseFilter() {
        // Each character weighs 1, and each character in U+4E00–U+9FA5 weighs 1 more. kept is the
        // current text minus the range being replaced. Example: kept 小明ab weighs 6. Inserting 你好吗
        // adds 6, totals 12 and is accepted. 你好吗a adds 7, totals 13 and is refused with a toast.
        return new InputFilter() {

            String regEx = "[\\u4e00-\\u9fa5]";
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
                float a = kept.length() + getChineseCount(kept);
                float b = source.toString().length() + getChineseCount(source.toString());

                if (a + b > 12) {
                    UIUtils.showToastSafe("已经达到字数限制范围");
                    // An empty result drops the whole insertion, not just the part over the limit.
                    return "";
                }

                return source;
            }
            private float getChineseCount(String str) {
                float count = 0f;
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(str);
                while (m.find()) {
                    // The pattern has no groups, so groupCount() is 0 and this adds exactly one
                    // per matched character.
                    for (int i = 0; i <= m.groupCount(); i++) {
                        count += 1;
                    }
                }
                return count;
            }
        };
    }

}
