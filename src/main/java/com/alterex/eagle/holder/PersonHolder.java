/*
 * Builds and refreshes the personal page of the main screen from a User. initView inflates the
 * layout and wires the click listeners. refreshView chooses between a guest layout and a signed-in
 * layout, and the signed-in path also requests the wallet over HTTP. The holder's bound data
 * decides which layout shows, while the name, phone and balance shown come from the user reloaded
 * from shared preferences. The wallet response is kept in a Bundle that the message screen
 * receives on click, so that screen sees wallet data only after a request has succeeded.
 */
package com.alterex.eagle.holder;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.db.MessageDBHelper;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.CarInfoShow;
import com.alterex.eagle.model.User;
import com.alterex.eagle.personal.message.AccountMsgActivity;
import com.alterex.eagle.personal.settings.SettingsAct;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.view.AnimAlphaTextView;
import com.alterex.eagle.view.CircleImageViewB;
import com.alterex.eagle.view.FontsTextView;

import org.json.JSONObject;

public class PersonHolder extends BaseHolder<User> implements View.OnClickListener{

    /**
     * Reloaded from shared preferences in initView and refreshView, and replaced by
     * startChargeCountTask; it supplies the text shown, not the choice of layout.
     */
    private User user;
    private ConnectivityManager mConnectivity;
    private NetworkInfo info;
    private ImageView iv_right;
    private TextView tv_identification_state;
    private FontsTextView tv_user_nick, tv_user_name, tv_user_phone, tv_user_balance, tv_user_locate;
    private AnimAlphaTextView tv_scan, tv_recode;
    private TextView tv_car_vip, tv_coupon_count, tv_order_count;
    private LinearLayout ll_user_blance;
    private RelativeLayout rl_new_msg,rl_account_details,rl_setting;
    private ImageView iv_slide_setting, iv_new_msg,iv_new_msg_crirle;
    private CircleImageViewB portraitView;
    private CarInfoShow.UserCar userCar;
    private MainActivity mainActivity;
    /**
     * Created once per holder and reused: startWalletTask writes the latest wallet JSON into it
     * under "userwallet", and onClick hands it to AccountMsgActivity.
     */
    private Bundle bundle;



    public PersonHolder(MainActivity context) {
        super(context);
        mainActivity = context;
        bundle = new Bundle();
    }

    @Override
    protected View initView() {
        user = UserUtils.loadUserFromSp();
        View personalFragment = LayoutInflater.from(mContext).inflate(R.layout.personal_fragment_user, null);
        tv_user_nick = (FontsTextView) personalFragment.findViewById(R.id.tv_user_nick);
        ll_user_blance = (LinearLayout) personalFragment.findViewById(R.id.ll_user_blance);
        tv_user_balance = (FontsTextView) personalFragment.findViewById(R.id.tv_user_balance);
        iv_slide_setting = (ImageView) personalFragment.findViewById(R.id.iv_slide_setting);
        tv_user_name = (FontsTextView) personalFragment.findViewById(R.id.tv_user_name);
        tv_user_phone = (FontsTextView) personalFragment.findViewById(R.id.tv_user_phone);
        iv_right = (ImageView) personalFragment.findViewById(R.id.iv_right);
        rl_setting = (RelativeLayout) personalFragment.findViewById(R.id.rl_setting);
        rl_account_details = (RelativeLayout) personalFragment.findViewById(R.id.rl_account_details);
        rl_new_msg = (RelativeLayout) personalFragment.findViewById(R.id.rl_new_msg);
        tv_car_vip = (TextView) personalFragment.findViewById(R.id.tv_car_vip);
        tv_identification_state = (TextView) personalFragment.findViewById(R.id.tv_identification_state);
        tv_coupon_count = (TextView) personalFragment.findViewById(R.id.tv_coupon_count);
        tv_order_count = (TextView) personalFragment.findViewById(R.id.tv_order_count);
        iv_new_msg = (ImageView) personalFragment.findViewById(R.id.iv_new_msg);
        iv_new_msg_crirle = (ImageView) personalFragment.findViewById(R.id.iv_new_msg_crirle);
        portraitView = (CircleImageViewB) personalFragment.findViewById(R.id.user_portrait);
        // The nickname, portrait and circle icon are registered too, but onClick has no case for
        // their ids, so taps on them reach default and do nothing there.
        tv_user_nick.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        iv_new_msg.setOnClickListener(this);
        iv_new_msg_crirle.setOnClickListener(this);
        iv_slide_setting.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        rl_new_msg.setOnClickListener(this);
        return personalFragment;
    }

    public void setAvatar() {
        // Hands the portrait view and default_avatar_bg to UserUtils, which loads the avatar.
        UserUtils.saveAvartar(portraitView, R.drawable.default_avatar_bg);
    }

    public void setAvatar(Bitmap bm) {
        portraitView.setImageBitmap(bm);
    }

    @Override
    public void refreshView() {
        user = UserUtils.loadUserFromSp();
        // The outer test catches anything that is not a plain signed-in account: isAny set, an
        // empty nickname, or a from_thirdparty value other than "NO". Only isAny false with a
        // non-empty nickname and "NO" skips both branches and reaches the normal layout below.
        if (getData().isAny() || StringUtils.isEmpty(getData().getNick_name()) || !getData().getFrom_thirdparty().equals("NO")) {
            // Within that group, a third-party account marked "YES" with a nickname and isAny
            // false still gets the signed-in layout; every other case falls to the guest layout.
            if (!getData().isAny() && !StringUtils.isEmpty(getData().getNick_name()) && getData().getFrom_thirdparty().equals("YES")) {
                setAvatar();
                tv_user_nick.setVisibility(View.GONE);
                tv_user_phone.setVisibility(View.VISIBLE);
                rl_new_msg.setVisibility(View.VISIBLE);
                rl_setting.setVisibility(View.VISIBLE);
                ll_user_blance.setVisibility(View.VISIBLE);
                tv_user_name.setVisibility(View.VISIBLE);
                // A phone that is null, empty or the literal text "null" counts as unbound.
                // Otherwise the regex masks the middle four digits of an eleven-digit run, e.g.
                // 12345678901 becomes 123****8901, and text with no such run is shown unchanged.
                if (user.getPhone() != null && !user.getPhone().isEmpty() && !user.getPhone().equals("null"))
                    tv_user_phone.setText(user.getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                else
                    tv_user_phone.setText(UIUtils.getString(R.string.no_binding_phone));
                tv_user_name.setText(user.getNick_name());
                // The stored shield value is shown first with its own label pair, and
                // startWalletTask overwrites the balance with the server value when the response
                // arrives.
                setExtra(tv_user_balance, "" + user.getShield(), R.string.perasonal_null, R.string.shield_end);
                startWalletTask();
                return;
            }
            // Guest layout: the avatar is reset to the default background, and the signed-in rows,
            // the identification state and the car VIP label are hidden, leaving the nickname view
            // visible.
            portraitView.setBackgroundResource(R.drawable.default_avatar_bg);
            portraitView.setImageBitmap(null);
            tv_user_phone.setVisibility(View.GONE);
            rl_new_msg.setVisibility(View.GONE);
            rl_setting.setVisibility(View.GONE);
            ll_user_blance.setVisibility(View.GONE);
            tv_user_name.setVisibility(View.GONE);
            tv_user_nick.setVisibility(View.VISIBLE);
            //没有认证
            tv_identification_state.setVisibility(View.GONE);
            tv_car_vip.setVisibility(View.GONE);

            return;
        }

        tv_user_nick.setVisibility(View.GONE);
        tv_user_phone.setVisibility(View.VISIBLE);
        rl_new_msg.setVisibility(View.VISIBLE);
        rl_setting.setVisibility(View.VISIBLE);
        ll_user_blance.setVisibility(View.VISIBLE);
        tv_user_name.setVisibility(View.VISIBLE);

        if (user.getPhone() != null && !user.getPhone().isEmpty() &&
                !user.getPhone().equals("null")) {

            tv_user_phone.setText(user.getPhone()
                    .replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
        else {
            tv_user_phone.setText(UIUtils.getString(R.string.no_binding_phone));
        }
        tv_user_name.setText(user.getNick_name());
        setExtra(tv_user_balance, user.getShield()+"", R.string.perasonal_null, R.string.shield_end);
        startWalletTask();

        setAvatar();
    }

    /**
     * Fetches the current user. A response without a "code" key is taken as user JSON, saved to
     * shared preferences and used as the new user; a response carrying "code" is ignored.
     */
    public void startChargeCountTask() {
        TaskMgr.doGet(mContext, PageViewURL.CURRENT_USER, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                if (jo != null && !jo.has("code")) {
                    user = UserUtils.saveUserToSp(jo.toString());

                    // tv_recode is updated only when it has been assigned; the charge-record count
                    // sits between the slide_charge and slide_count labels.
                    if (tv_recode != null)
                        setExtra(tv_recode, user.getSum_record() + "", R.string.slide_charge, R.string.slide_count);

                }


            }
        });
    }

    /**
     * Loads the current wallet, shows its balance and keeps the response for the message screen.
     */
    public void startWalletTask() {
        TaskMgr.doGet(mContext, PageViewURL.WALLET_CURRENT, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                if (jo.toString() != null) {
                    // optString returns an empty string when "shield" is absent. setExtra then
                    // shows 0, and nothing is saved, so the value already stored in shared
                    // preferences remains.
                    String str = jo.optString("shield");
                    setExtra(tv_user_balance, str, R.string.extra_shield, R.string.shield);
                    if (!StringUtils.isEmpty(str))
                        SPUtils.saveString("edconstants.extra.shield", str);

                    // Each success overwrites the previous wallet JSON, so AccountMsgActivity gets
                    // the most recent successful response.
                    bundle.putString("userwallet", jo.toString());

                }


            }
        });
    }


    /**
     * Joins the left label, the value and the right label, and styles only the value with
     * R.style.stylemain; an empty value becomes "0". For example, a 3-character left label and the
     * value "12.5" give a span from index 3 to 7, so neither label is styled.
     */
    protected void setExtra(TextView tv, String extra, int left, int right) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getString(left));
        int startIndex = buffer.length();
        if (StringUtils.isEmpty(extra)) {
            buffer.append("0");

        } else
            buffer.append(extra);
        int endIndex = buffer.length();
        buffer.append(getString(right));

        SpannableString span = new SpannableString(buffer.toString());
        span.setSpan(new TextAppearanceSpan(mContext, R.style.stylemain), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(span, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_new_msg:
            case R.id.iv_new_msg:
                // The message screen opens only when UIHelper.NotAuthClick returns false for the
                // view, and it receives the bundle with whatever wallet JSON has arrived so far.
                if (!UIHelper.NotAuthClick(v)) {
                    UIUtils.startActivity(mContext, AccountMsgActivity.class, false, bundle);
                }
                break;
            case R.id.rl_setting:
            case R.id.iv_slide_setting:
                UIUtils.startActivity(mContext, SettingsAct.class, false, null);
                break;
            default:
                break;
        }
    }

    public void setNewMsgCircle() {
        // Asks the message database whether the user stored in shared preferences has unread
        // messages, and shows the circle only when it does.
        boolean hasNewMsg = MessageDBHelper.getInstance(mainActivity).hasNoReadMsg(UserUtils.loadUserFromSp().getId());
        iv_new_msg_crirle.setVisibility(hasNewMsg == true? View.VISIBLE : View.GONE);
    }

    /**
     * For callers that already know the unread state; it skips the database query.
     */
    public void setNewMsgCircle(boolean hasNewMsg) {
        iv_new_msg_crirle.setVisibility(hasNewMsg == true? View.VISIBLE : View.GONE);
    }
}
