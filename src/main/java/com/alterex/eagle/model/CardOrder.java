/*
 * Holds one card order with amounts as strings, payment and state text, timestamps, and helpers
 * for the shipped check and a formatted paid time.
 */
package com.alterex.eagle.model;

import com.alterex.eagle.tools.UIUtils;

public class CardOrder extends BaseViewModel
{
    public int id;
    public String shield;
    public String number;
    public String state;
    public String payment_type;
    public long created_at;
    public long updated_at;
    public String trade_number;
    public long paid_at;
    public String amount;
    public String shipping_shield;
    public String wallet_shield;
    public String remark;
    public String trans_type;


    public String shipments_state;
    private final String had_sent = "已发货";
    /**
     * Calls equals on the constant, so a null shipments_state gives false instead of throwing.
     */
    public boolean hasSend()
    {
        return had_sent.equals(this.shipments_state);
    }
    /**
     * Delegates to UIUtils.getTime with paid_at and a year-to-second pattern.
     */
    public String getPaidTime()
    {
        return UIUtils.getTime(paid_at, "yyyy-MM-dd HH:mm:ss");
    }

    public String order_type_name;

    public String face_value;

}
