/*
 * Shows the number of a card that was just activated and offers to bind that card to the user's
 * account. getBundle reads the "cardNumber" extra, and initView puts it on screen in upper case.
 * Tapping the bind button checks the stored user's phone and product count, then shows a confirm
 * dialog. Confirming posts the card number and closes the screen. A reply with "bind_success"
 * sends a "binding.success" broadcast.
 */
package com.alterex.eagle.personal.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 激活卡成功界面
 */
public class ActiveCardSuccessActivity extends BaseActivity {

	private String cardNumber;
	private TextView tv_active_card_number;
	private Button btn_bind_card;

	@Override
	protected LoadingPage.LoadResult load() {
		// There is nothing to fetch, so the loaded view is shown right away using only the intent
		// extra.
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.active_card_success_activity;
	}

	@Override
	public void getBundle() {
		super.getBundle();
		// The extras must exist and hold "cardNumber", because initView calls toUpperCase on this
		// value.
		cardNumber = getIntent().getExtras().getString("cardNumber");
	}

	public View initView(View mLoadedView) {
		assignLeftImageRightText(R.drawable.close_btn_nav, null,
				getString(R.string.active_card_success));
		this.tv_active_card_number = (TextView) mLoadedView.findViewById(R.id.tv_active_card_number);
		this.btn_bind_card = (Button) mLoadedView.findViewById(R.id.btn_bind_card);
		this.tv_active_card_number.setText(this.cardNumber.toUpperCase());
		this.btn_bind_card.setOnClickListener(this);
		return mLoadedView;
	}

    @Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		// A phone that is null, empty, or the literal text "null" counts as unbound, and the bind
		// dialog is shown instead of the confirm dialog.
		case R.id.btn_bind_card:
            // 未绑定手机号时先提示绑定
            if(UserUtils.loadUserFromSp().getPhone() == null || UserUtils.loadUserFromSp().getPhone().isEmpty()
                    || UserUtils.loadUserFromSp().getPhone().equals("null")) {
                DialogUtils.showBindDialog(this, getResources().getString(R.string.active_card_tip));
            } else {
                // 判断是否达到绑定数限制条件
                if(UserUtils.loadUserFromSp().getMy_products_count() == 3) {
                    // Only a product count equal to exactly 3 shows this limit toast; any other
                    // count goes on to the confirm dialog.
                    UIUtils.showToastSafe(R.string.bind_card_count_tips);
                } else {
                    // The regex masks four digits in a run of eleven: "12345678901" becomes
                    // "123****8901". A phone with no eleven-digit run is shown unchanged.
                    String noticeStr = String.format(getResources().getString(R.string.bind_card_tips), UserUtils.loadUserFromSp().getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
                    DialogUtils.showMdDialog(this, getResources().getString(R.string.bind_card_tip), noticeStr, null, null, new DialogUtils.OnClickConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The request starts before finish(), so its callbacks run after this
                            // screen closes and still use ActiveCardSuccessActivity.this for
                            // resources and the broadcast.
                            startBindCardTask();
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel opens MainActivity and shows the failure toast, but it does
                            // not call finish on this screen.
                            UIUtils.startActivity(ActiveCardSuccessActivity.this, MainActivity.class, false, null);
                            UIUtils.showToastSafe(ActiveCardSuccessActivity.this.getResources().getString(R.string.bind_card_failure));
                        }
                    });
                }
            }
            break;
		case R.id.rl_left:
			finish();
			break;
		}
	}


    /**
     * 激活成功后绑定卡请求
     */
    private void startBindCardTask(){
        RequestParams params = new RequestParams();
        // Spaces are removed so a card number shown in groups is sent as one unbroken string.
        params.put("card_number", cardNumber.replaceAll(" ", ""));

        TaskMgr.doPost(ActiveCardSuccessActivity.this, PageViewURL.BIND_CARD_AFTER_ACTIVE, params, new DjHttpRespHandler(false){

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                UIUtils.showToastSafe(ActiveCardSuccessActivity.this.getResources().getString(R.string.bind_card_failure));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // optBoolean gives false when the key is missing or not a boolean. Such
                    // replies show the "error" text if it is present, and otherwise show nothing.
                    if (jo.optBoolean("bind_success")) {
                        final Intent intent = new Intent();
                        intent.setAction("binding.success");
                        ActiveCardSuccessActivity.this.sendBroadcast(intent);
                        UIUtils.showToastSafe(ActiveCardSuccessActivity.this.getResources().getString(R.string.bind_card_success));
                    } else if (jo != null && jo.has("error")) {
                        UIUtils.showToastSafe(jo.optString("error"));
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is only logged, and the user sees no toast.
                    e.printStackTrace();
                }
            }
        });
    }
}
