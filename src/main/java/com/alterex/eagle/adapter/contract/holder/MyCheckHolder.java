/*
 * Row view for one bill: binding reads a ContractBillBean.ItemsBean and fills the time, pay state,
 * package text and amounts, then wires the pay row to the adapter's callback. The view fields are
 * filled by MyCheckHolder_ViewBinding from item_my_check_view. The callback is taken from the
 * owning MyCheckAdapter on each bind, so this holder works only inside that adapter.
 */
package com.alterex.eagle.adapter.contract.holder;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.adapter.contract.MyCheckAdapter;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.model.ContractBillBean;
import com.alterex.eagle.tools.UIUtils;

import java.math.BigDecimal;
import java.util.List;

public class MyCheckHolder extends BaseHolder{

    @BindView(R.id.tv_contract_money_other)
    TextView tvContractMoneyOther;
    @BindView(R.id.rl_contract_money_other)
    RelativeLayout rlContractMoneyOther;
    @BindView(R.id.tv_check_time)
    TextView tvCheckTime;
    @BindView(R.id.tv_check_state)
    TextView tvCheckState;
    @BindView(R.id.tv_contract_name)
    TextView tvContractName;
    @BindView(R.id.tv_contract_content)
    TextView tvContractContent;
    @BindView(R.id.tv_contract_money)
    TextView tvContractMoney;
    @BindView(R.id.rl_contract_pay)
    RelativeLayout rlContractPay;
    @BindView(R.id.tv_contract_pay)
    TextView tvContractPay;


    public MyCheckHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_my_check_view;
    }

    /**
     * Left empty; all binding happens in the seven-argument overload.
     */
    @Override
    public void assingDatasAndEvents(Activity context, Object bean) {

    }

    /**
     * Refreshed from the adapter on every bind and read at click time, so a click uses whatever
     * callback the adapter held at the last bind.
     */
    private MyCheckAdapter.OnStartReceiveTask checkClick;

    @Override
    public void assingDatasAndEvents(Activity context, Object bean, int position, boolean isLast, boolean isListViewFling, List datas, BaseAdapter baseAdapter) {
        super.assingDatasAndEvents(context, bean, position, isLast, isListViewFling, datas, baseAdapter);
        // The cast throws ClassCastException unless this holder belongs to a MyCheckAdapter.
        MyCheckAdapter adapter = (MyCheckAdapter)baseAdapter;
        checkClick = adapter.getClick();
        final ContractBillBean.ItemsBean data = (ContractBillBean.ItemsBean)bean;
        tvCheckTime.setText(UIUtils.getString(R.string.my_bill_time)+data.date);
        // pay_state 0 shows the unpaid state with the pay row, and 1 hides the pay row; any other
        // value leaves these views as they were.
        if(data.pay_state == 0){
            tvCheckState.setText(R.string.charge_order_pay_wait);
            tvCheckState.setTextColor(UIUtils.getColor(R.color.charge_red));
            rlContractPay.setVisibility(View.VISIBLE);
            // other_amount is compared as text, so only the exact strings "0" and "0.0" count as
            // zero. For example, "0.00" takes the summing branch, which shows amount plus 0.00.
            if(data.other_amount.equals("0") || data.other_amount.equals("0.0")){
                tvContractPay.setText(String.format(UIUtils.getString(R.string.contract_pay), data.amount));
            }else{
                // Adds as decimals, e.g. "100" + "20.5" shows 120.5. Both amounts must parse as
                // numbers, or the BigDecimal constructor throws.
                BigDecimal total = new BigDecimal(data.amount.trim()).add(new BigDecimal(data.other_amount.trim()));
                tvContractPay.setText(String.format(UIUtils.getString(R.string.contract_pay), total.toPlainString()));
            }
        }else if(data.pay_state == 1){
            tvCheckState.setText(R.string.already_pay_bill);
            tvCheckState.setTextColor(UIUtils.getColor(R.color.text_color));
            rlContractPay.setVisibility(View.GONE);
        }
        tvContractName.setText(data.name);
        // type 1 and 2 choose the car or bike package label; any other type leaves the content
        // text unchanged.
        if(data.type == 1){
            tvContractContent.setText(UIUtils.getString(R.string.taocan_car_shield)+"-每月"+data.shield+"盾\n(含赠送"+data.giving_shield+"盾)");
        }else if(data.type == 2){
            tvContractContent.setText(UIUtils.getString(R.string.taocan_bike_shield)+"-每月"+data.shield+"盾\n(含赠送"+data.giving_shield+"盾)");
        }
        tvContractMoney.setText(String.format(UIUtils.getString(R.string.coupon_price),data.amount));
        // The listener is attached even when the pay row is hidden, and it captures this bind's
        // data, so the callback receives the current bill's raw strings.
        rlContractPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkClick!=null){
                    checkClick.receiveTask(data.id,data.date,data.amount,data.other_amount);
                }
            }
        });
        // Uses the same text check as above: the extra-amount row appears only when other_amount
        // is neither "0" nor "0.0".
        if(data.other_amount.equals("0") || data.other_amount.equals("0.0")){
            rlContractMoneyOther.setVisibility(View.GONE);
        }else{
            rlContractMoneyOther.setVisibility(View.VISIBLE);
            tvContractMoneyOther.setText(String.format(UIUtils.getString(R.string.coupon_price),data.other_amount));
        }

    }
}
