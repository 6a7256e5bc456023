/*
 * Row view for one contract: binding reads a ContractListBean.ItemsBean and shows its signing
 * time, state, number, duration, name and deposit. It also fills a nested gift list and wires two
 * actions. Viewing opens ContractWebviewActivity with the contract id. The renew button sends a
 * PUT that flips auto-renewal and, on success, broadcasts a local intent and shows a toast. View
 * fields come from MyContractHolder_ViewBinding using item_my_contract_view.
 */
package com.alterex.eagle.adapter.contract.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.personal.PackageCouponOrEntityAdapter;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ContractListBean;
import com.alterex.eagle.personal.ContractWebviewActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.VerticalListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class MyContractHolder extends BaseHolder {

    @BindView(R.id.tv_sign_contract_time)
    TextView tvSignContractTime;
    @BindView(R.id.tv_contract_state)
    TextView tvContractState;
    @BindView(R.id.tv_contract_number)
    TextView tvContractNumber;
    @BindView(R.id.tv_contract_duration)
    TextView tvContractDuration;
    @BindView(R.id.tv_contract_name)
    TextView tvContractName;
    @BindView(R.id.tv_contract_deposit)
    TextView tvContractDeposit;
    @BindView(R.id.tv_look_contract)
    TextView tvLookContract;
    @BindView(R.id.view_line)
    View viewLine;
    @BindView(R.id.tv_cancel_contract)
    TextView tvCancelContract;
    @BindView(R.id.lv_gift)
    VerticalListView lvGift;

    public MyContractHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_my_contract_view;
    }

    /**
     * Left empty; all binding happens in the seven-argument overload.
     */
    @Override
    public void assingDatasAndEvents(Activity context, Object bean) {

    }

    /**
     * Holds the value the renew button will send, which is the opposite of the bound contract's
     * auto_renew. It is a field rather than a local, so the click listener reads whatever the most
     * recent bind stored.
     */
    private int autoRenew;
    @Override
    public void assingDatasAndEvents(final Activity context, Object bean, int position, boolean isLast, boolean isListViewFling, List datas, BaseAdapter baseAdapter) {
        super.assingDatasAndEvents(context, bean, position, isLast, isListViewFling, datas, baseAdapter);
        final ContractListBean.ItemsBean data = (ContractListBean.ItemsBean)bean;
        tvSignContractTime.setText("签约时间："+data.paid_at);
        tvContractState.setText(data.human_state);
        // human_state is matched against three fixed labels. The first two show the divider and
        // renew button, and the third hides them; any other text keeps the colors and visibility
        // from the previous bind.
        if(data.human_state.equals("待生效")){
            tvContractState.setTextColor(UIUtils.getColor(R.color.green2ebe36));
            viewLine.setVisibility(View.VISIBLE);
            tvCancelContract.setVisibility(View.VISIBLE);
        }else if(data.human_state.equals("已生效")){
            tvContractState.setTextColor(UIUtils.getColor(R.color.text_color));
            viewLine.setVisibility(View.VISIBLE);
            tvCancelContract.setVisibility(View.VISIBLE);
        }else if(data.human_state.equals("已终止")){
            tvContractState.setTextColor(UIUtils.getColor(R.color.charge_red));
            viewLine.setVisibility(View.GONE);
            tvCancelContract.setVisibility(View.GONE);
        }
        tvContractNumber.setText(data.number);
        tvContractDuration.setText(data.limit_str);
        tvContractName.setText(data.pk_name);
        tvContractDeposit.setText("￥"+data.amount+"(已支付)");
        // Example: auto_renew 0 sets autoRenew to 1 and shows the open_contract label, so a click
        // asks to turn renewal on; auto_renew 1 does the reverse. Any other value keeps the
        // previous autoRenew and label.
        if(data.auto_renew == 0){
            autoRenew = 1;
            tvCancelContract.setText(UIUtils.getString(R.string.open_contract));
        }else if(data.auto_renew == 1){
            autoRenew = 0;
            tvCancelContract.setText(UIUtils.getString(R.string.cancel_contract));
        }

        // A new gift adapter is built on every bind from this contract's pk_gifts.
        PackageCouponOrEntityAdapter adapter= new PackageCouponOrEntityAdapter(data.pk_gifts,context,true,7,"");
        lvGift.setAdapter(adapter);

        tvLookContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The web view screen receives the contract's id under the key contract_id.
                bundle.putInt("contract_id",data.id);
                UIUtils.startActivity(context, ContractWebviewActivity.class,false,bundle);
            }
        });

        tvCancelContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here autoRenew is the field, read at click time, not a value captured when the
                // listener was created.
                startAutoRenewContractTask(context,data.id,autoRenew);
            }
        });
    }

    /**
     * 设置合同是否自动续签 id 合同id，autoRenew 1开启 0关闭
     */
    private void startAutoRenewContractTask(final Activity context, int id,final int autoRenew) {

        // Sends auto and id as request parameters. The parameter autoRenew shadows the field, so
        // the value fixed at click time is the one that is sent and later used to pick the toast.
        RequestParams params = new RequestParams();
        params.put("auto", autoRenew);
        params.put("id", id);
        TaskMgr.doPut(context, PageViewURL.CONTRACT_WETHER_AUTO_RENEW, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                //广播自动续签状态已变更
                Intent intent = new Intent();
                // The action string is fixed, so a receiver must register with
                // LocalBroadcastManager for this same action to learn that the renewal setting
                // changed. The row itself is not rebound here.
                intent.setAction("com.alterex.eagle.action.wether.auto.renew.contract");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // Only 1 and 0 produce a toast, and in both cases the broadcast is sent first.
                if(autoRenew == 1){
                    UIUtils.showToastSafe(R.string.contract_autorenew_open_success);
                }else if(autoRenew == 0){
                    UIUtils.showToastSafe(R.string.contract_autorenew_close_success);
                }
            }

            // The three error callbacks only defer to DjHttpRespHandler, so on failure this class
            // sends no broadcast and shows no toast.
            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }

            @Override
            public void onServerError() {
                super.onServerError();
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
            }
        });
    }
}
