/*
 * Binds one payment option in a charge-method list: a wallet, a package or another card, each
 * shown with its remaining balance. An option that can cover the amount passed in becomes a
 * selectable radio button. A wallet or card that cannot cover it shows a row leading to recharge,
 * and an unusable package shows a row that opens a dialog pointing to the bill screen. Selection
 * lives in static fields shared by every instance, so all rows agree on one chosen position, and
 * tapping a radio button stores its position and rebinds the whole adapter.
 */
package com.alterex.eagle.holder.charge;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.model.BikeCardItem;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.BikeRechargeActivity;
import com.alterex.eagle.personal.MyCheckActivity;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.UIUtils;

import java.util.List;

public class ChargeStyleMoneyHolder extends BaseHolder<BikeCardItem.ItemsBean> {


    @BindView(R.id.rb)
    RadioButton rb;
    @BindView(R.id.tv_contract_name)
    TextView tv_contract_name;
    @BindView(R.id.rl)
    RelativeLayout rl;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    private Activity mAct;
    /**
     * The amount an option must cover. Wallet and card balances are compared against it; package
     * balances are not.
     */
    private Double money;

    public static void setSelectItem(int selectItem) {
        index = selectItem;
    }

    /**
     * Position of the selected row, shared by every holder; each bind checks its radio button only
     * when its position equals this.
     */
    private static int index = 0;

    /**
     * While true, the first eligible row to bind takes the selection and clears the flag, so later
     * rows keep their own state; it stays false until a caller sets it back to true.
     */
    public static boolean isChecked = true;

    public static int getIndex() {
        return index;
    }

    public ChargeStyleMoneyHolder(Activity context) {
        super(context);
    }

    public ChargeStyleMoneyHolder(Activity context, Double money) {
        super(context);
        this.money = money;
    }

    /**
     * Set during binding only for the selected row and only when its position is not 0. The check
     * runs before the auto-selection below, so a row selected through isChecked fills this only on
     * a later bind.
     */
    private BikeCardItem.ItemsBean data;

    public BikeCardItem.ItemsBean getData() {
        return data;
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_charge_money;
    }

    @Override
    public void assingDatasAndEvents(Activity context, BikeCardItem.ItemsBean BikeCardItem) {
    }

    @BindView(R.id.rl_cant_use)
    RelativeLayout rl_cant_use;

    @Override
    public void assingDatasAndEvents(final Activity context, final BikeCardItem.ItemsBean bean, final int position, boolean isLast, boolean isListViewFling, List datas, final BaseAdapter baseAdapter) {
        super.assingDatasAndEvents(context, bean, position, isLast, isListViewFling, datas, baseAdapter);
        this.mAct = context;
        // Rows are reused, so the recharge row is hidden first and shown again only by the
        // insufficient-balance cases below.
        rl.setVisibility(View.GONE);

        if (index == position) {
            if (position != 0) data = bean;
            rb.setChecked(true);
        } else {
            rb.setChecked(false);
        }
        // Wallet option: with money 3.0, a balance of 5.0 becomes a selectable radio button, while
        // 2.0 shows the recharge row with the second text instead.
        if (bean.type != null && bean.type.equals("钱包")) {
            float shield = bean.list_price;
            if (shield >= money) {
                if (isChecked) {
                    index = position;
                    rb.setChecked(true);
                }
                isChecked = false;
                rb.setVisibility(View.VISIBLE);
                rb.setText(Html.fromHtml(UIUtils.getString(R.string.park_details_wallet) + "<br/>" + "<font color='#727272'>剩余：" + shield + "盾</font>"));

            } else {
                rl.setVisibility(View.VISIBLE);
                tvInfo.setText(Html.fromHtml(UIUtils.getString(R.string.park_details_wallet) + "<br/>" + "<font color='#727272'>剩余：" + shield + "盾，余额不足</font>"));
            }
        } else if (bean.type != null && bean.type.equals("套餐")) {

            String card_number = bean.card_number;
            final float list_price = bean.list_price;

            // Package balances are not compared with money; a package is blocked only when its
            // state is "不可用", which shows rl_cant_use instead of the radio button.
            if (bean.state != null) {
                if (bean.state.equals("不可用")) {
                    rl_cant_use.setVisibility(View.VISIBLE);
                    tv_contract_name.setText(Html.fromHtml(UIUtils.getString(R.string.taocan_used) + bean.card_number + ")" + "<br/>" + "<font color='#727272'>剩余：" + list_price + "盾</font>"));
                } else {
                    if (isChecked) {
                        index = position;
                        rb.setChecked(true);
                    }
                    isChecked = false;
                    rb.setVisibility(View.VISIBLE);
                    rb.setText(Html.fromHtml(UIUtils.getString(R.string.taocan_used) + bean.card_number + ")" + "<br/>" + "<font color='#727272'>剩余：" + list_price + "盾</font>"));

                }
            } else {
                if (isChecked) {
                    index = position;
                    rb.setChecked(true);
                }
                isChecked = false;
                rb.setVisibility(View.VISIBLE);
                rb.setText(Html.fromHtml(UIUtils.getString(R.string.taocan_used) + bean.card_number + ")" + "<br/>" + "<font color='#727272'>剩余：" + list_price + "盾</font>"));
            }

        } else {

            // Any other type, including null, is treated as a card. Its label uses the last four
            // characters of card_number in upper case, e.g. "ab12cd34" gives "CD34", so
            // card_number needs at least four characters.
            String card_number = bean.card_number;
            final float list_price = bean.list_price;
            if (list_price >= money) {
                if (isChecked) {
                    index = position;
                    rb.setChecked(true);
                }
                isChecked = false;
                rb.setVisibility(View.VISIBLE);
                rb.setText(Html.fromHtml("小队长卡(" + card_number.substring(card_number.length() - 4, card_number.length()).toUpperCase() + ")" + "<br/>" + "<font color='#727272'>剩余：" + list_price + "盾</font>"));

            } else {
                rl.setVisibility(View.VISIBLE);
                tvInfo.setText(Html.fromHtml("小队长卡(" + card_number.substring(card_number.length() - 4, card_number.length()).toUpperCase() + ")" + "<br/>" + "<font color='#727272'>剩余：" + list_price + "盾，余额不足</font>"));
            }
        }

        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the tapped position and rebinds every row, which is how the previously
                // checked button gets cleared.
                index = position;
                baseAdapter.notifyDataSetChanged();
            }
        });

        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wallets go to account recharge with the select flag set, and cards go to card
                // recharge with their number; the package branch never shows this row.
                if (bean.type != null && bean.type.equals("钱包")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
                    UIUtils.startActivity(mAct, AccountRechargeActivity.class, false, bundle);
                } else if (bean.type == null || (!bean.type.equals("钱包") && !bean.type.equals("套餐"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bike.recharge.card.number", bean.card_number);
                    UIUtils.startActivity(mAct, BikeRechargeActivity.class, false, bundle);
                }

            }

        });

        rl_cant_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming opens MyCheckActivity; the cancel callback does nothing further.
                DialogUtils.showMdDialog(context, null, UIUtils.getString(R.string.package_tips_cant_use_tips), UIUtils.getString(R.string.contract_not_pay), UIUtils.getString(R.string.contract_go_pay), new DialogUtils.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        UIUtils.startActivity(context, MyCheckActivity.class, false, null);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }

        });

    }

}
