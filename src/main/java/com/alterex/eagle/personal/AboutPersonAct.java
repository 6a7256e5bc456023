package com.alterex.eagle.personal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.UserUtils;
import com.alterex.eagle.aslide.SlideHelpAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.BaseBroadReceiver;
import com.alterex.eagle.personal.carinfo.CarInfoAct;
import com.alterex.eagle.carinfo.CarInfoShowAct;
import com.alterex.eagle.db.MessageDBHelper;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.model.User;
import com.alterex.eagle.personal.card.CardOrderAct;
import com.alterex.eagle.personal.coupon.CouponOrderAct;
import com.alterex.eagle.personal.coupon.MyCouponAct;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.CircleImageViewB;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account page with avatar, nickname, cached balance, unread-message dot and car-activity icon;
 * balance is refreshed by broadcast or server fetch.
 */
public class AboutPersonAct extends BaseActivity {

    private LinearLayout ll_my_coupon;
    /**
     * 界面展示
     */
    private CircleImageViewB iv_avatars;
    private User user;
    private FontsTextView tv_nickname, tv_account_balance;
    private String walletInfo;
    private ImageView iv_car_privi, setting_msg_circle;
    private List<ActivityItems.Acts> carActs;
    private LinearLayout ll_my_card, ib_my_order;
    private boolean isOpenPay;

    @Override
    public void getBundle() {
        // The user is read before super.getBundle(); the wallet JSON extra is optional, and when
        // it is absent the wallet is fetched in initView.
        user = UserUtils.loadUserFromSp();
        if (getIntent().getExtras() != null) {
            walletInfo = getIntent().getExtras().getString("edconstants.extra.wallet");
        }
        super.getBundle();
    }

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_account;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_icon, R.drawable.news_btn_n,
                getString(R.string.mine_account));

        iv_avatars = (CircleImageViewB) mLoadedView
                .findViewById(R.id.iv_avatars);
        UserUtils.saveAvartar(iv_avatars,
                R.drawable.user_icon_big1);
        tv_nickname = (FontsTextView) mLoadedView
                .findViewById(R.id.tv_nickname);
        tv_account_balance = (FontsTextView) mLoadedView
                .findViewById(R.id.tv_account_balance);
        LinearLayout ib_user_info = (LinearLayout) mLoadedView
                .findViewById(R.id.ib_user_info);
        LinearLayout ib_error_mine = (LinearLayout) mLoadedView
                .findViewById(R.id.ib_error_mine);
        LinearLayout ib_record_charge = (LinearLayout) mLoadedView
                .findViewById(R.id.ib_record_charge);
        LinearLayout ib_account_wallet = (LinearLayout) mLoadedView
                .findViewById(R.id.ib_account_wallet);
        RelativeLayout ib_park_mine_car = (RelativeLayout) mLoadedView
                .findViewById(R.id.ib_park_mine_car);
        iv_car_privi = (ImageView) mLoadedView.findViewById(R.id.iv_car_privi);
        setting_msg_circle = (ImageView) mLoadedView.findViewById(R.id.setting_msg_circle);
        ll_my_coupon = (LinearLayout) mLoadedView.findViewById(R.id.ll_my_coupon);
        ll_my_card = (LinearLayout) mLoadedView.findViewById(R.id.ll_my_card);
        ib_my_order = (LinearLayout) mLoadedView.findViewById(R.id.ib_my_order);
        // Must follow the lookup of setting_msg_circle, since setRightCircle returns early while
        // it is null.
        setRightCircle();
        tv_nickname.setText(user.getNick_name());

        ib_user_info.setOnClickListener(this);
        ib_account_wallet.setOnClickListener(this);
        ib_error_mine.setOnClickListener(this);
        ib_record_charge.setOnClickListener(this);
        ib_park_mine_car.setOnClickListener(this);
        ll_my_coupon.setOnClickListener(this);
        ll_my_card.setOnClickListener(this);
        ib_my_order.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alterex.edgle.action.nick_update");
        filter.addAction("com.alterex.edgle.action.shield_notify");
        // Paired with unregisterReceiver in onDestroy; registration and removal must stay matched.
        registerReceiver(broadReceiver, filter);

        // Shows the last cached balance at once, or "0" if there is none, until the extra or the
        // server value replaces it.
        tv_account_balance.setText(SPUtils.getString("edconstants.extra.shield", "0"));
        // Wallet JSON passed by the caller avoids a request; an empty or missing extra triggers
        // the fetch.
        if (StringUtils.isEmpty(walletInfo)) startWalletTask();
        else renderResult();
        startCarActsTask(PageViewURL.ACTS_LIST);
        // The help overlay opens 500 ms after the page unless the saved wallet-help flag is true.
        if (!SPUtils.getBoolean(mBaseAct, "com.alterex.page.help.wallet", false)) {
            handler.sendEmptyMessageDelayed(0, 500L);
        }
        return mLoadedView;
    }

    private BaseBroadReceiver broadReceiver = new BaseBroadReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A nickname change reloads the user from preferences; any other registered action,
            // here shield_notify, refetches the wallet.
            if ("com.alterex.edgle.action.nick_update".equals(intent.getAction())) {
                user = UserUtils.loadUserFromSp();
                tv_nickname.setText(user.getNick_name());
            } else {
                startWalletTask();
            }
        }

    };

    /**
     * Ignores msg.what; every message, including the delayed 0 from initView, opens the help page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startHelpAct();
        }
    };

    private void startHelpAct() {
        Intent intent = new Intent(mBaseAct, SlideHelpAct.class);
        intent.putExtra("edconstants.extra.what", 1);
        startActivity(intent);
        // Passing (0, 0) disables the transition animation so the help page appears in place.
        overridePendingTransition(0, 0);
    }

    private void setRightCircle() {
        if (setting_msg_circle == null) return;
        // The unread dot is shown only when isAny() is false and the stored user has unread
        // messages; otherwise it is always hidden.
        if (!UserUtils.isAny()) {
            setting_msg_circle.setVisibility(MessageDBHelper.getInstance(mBaseAct).hasNoReadMsg(UserUtils.loadUserFromSp().getId()) ? View.VISIBLE : View.GONE);
        } else {
            setting_msg_circle.setVisibility(View.GONE);
        }
    }

    private void startCarActsTask(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        params.put("type", 3);
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                carActs = (List<ActivityItems.Acts>) list;
                // INVISIBLE rather than GONE keeps the icon's layout space when the list is null
                // or empty.
                if (carActs == null || carActs.size() == 0)
                    iv_car_privi.setVisibility(View.INVISIBLE);
                else iv_car_privi.setVisibility(View.VISIBLE);
            }
        });
    }

    private void renderResult() {
        try {
            JSONObject jo = new JSONObject(walletInfo);
            tv_account_balance.setText(jo.optString("shield"));
            // Only a non-empty shield is cached, so a missing field blanks the label but keeps the
            // previous cached balance.
            if (!StringUtils.isEmpty(jo.optString("shield")))
                SPUtils.saveString("edconstants.extra.shield", jo.optString("shield"));
            // Only the literal "false" means closed; a missing field (optString gives "") or any
            // other value counts as open.
            isOpenPay = "false".equals(jo.optString("pay_password")) ? false : true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startWalletTask() {
        TaskMgr.doGet(this, PageViewURL.WALLET_CURRENT, null,
                new DjHttpRespHandler(false) {
                    @Override
                    public void onSuccess(JSONObject jo) {
                        super.onSuccess(jo);
                        // Stored as text so the fetched result and the intent extra go through the
                        // same renderResult parsing.
                        walletInfo = jo.toString();
                        renderResult();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_user_info:
                Intent intent = new Intent(this, NickNameAct.class);
                // Sends false until wallet info has been parsed at least once.
                intent.putExtra("pay_password", isOpenPay);
                startActivityForResult(intent, 11100);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_menu_out);
                break;
            case R.id.ll_my_coupon:
                Bundle b = new Bundle();
                b.putInt("messageAct", 10010);
                UIUtils.startActivity(this, MyCouponAct.class, false, b);
                break;
            case R.id.ll_my_card:
                Bundle card = new Bundle();
                card.putString("empty", "person");
                UIUtils.startActivity(this, CardOrderAct.class, false, card);
                break;
            case R.id.ib_account_wallet:
                UIUtils.startActivity(this, AccountWalletAct.class, false, null);
                break;
            case R.id.ib_record_charge:
                user = UserUtils.loadUserFromSp();
                Bundle bundle = new Bundle();
                bundle.putString("flags", "person");
                UIUtils.startActivity(this, OrderAct.class, false, bundle);
                break;
            case R.id.ib_my_order:
                UIUtils.startActivity(this, CouponOrderAct.class, false, null);
                break;
            case R.id.ib_park_mine_car:
                Bundle carinfo = new Bundle();
                carinfo.putString("flags", "carinfo");
                // An existing car opens the details page with flag "carinfo"; otherwise the entry
                // form opens with no extras.
                if (UserUtils.loadUserFromSp().getCar() != null) {
                    UIUtils.startActivity(this, CarInfoShowAct.class, false, carinfo);
                } else {
                    UIUtils.startActivity(this, CarInfoAct.class, false, null);
                }
                break;
            case R.id.ib_error_mine:
                UIUtils.startActivity(this, SuggestAct.class, false, null);
                break;
            case R.id.gl_right:
                UIUtils.startActivity(this, AccountMsgAct.class, false, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Rechecks unread state and the activity list on every resume so changes made on other
        // pages show on return.
        setRightCircle();
        startCarActsTask(PageViewURL.ACTS_LIST);
        super.onResume();
    }

    private void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            iv_avatars.setImageBitmap(photo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1002 with result 1003 carries a toast text; any other result with extras
        // tries the "data" bitmap as the avatar.
        if (requestCode == 1002 && resultCode == 1003) {
            String result = data.getStringExtra("chargecoderesult");
            UIUtils.showToastSafe(result);
        } else {
            if (data != null) setImageToView(data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
