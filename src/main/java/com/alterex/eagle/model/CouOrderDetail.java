/*
 * Holds one voucher order record: order and payment fields, the linked promo coupon's id, name,
 * price, validity and three separate state strings, its consumer code, and a nested Avatar of
 * image URLs.
 */
package com.alterex.eagle.model;

/**
 * 兑换卷订单详情
 */

public class CouOrderDetail extends BaseViewModel {
    private static final long serialVersionUID = 1553458536252200365L;
    public int id;
    public String order_number;
    public String order_type_name;
    public String amount;
    public String payment_type;
    public String paid_at;
    public int promo_coupon_id;
    public String promo_coupon_name;
    public String promo_coupon_price;
    public int promo_coupon_buy_id;
    public String promo_coupon_effective_time;
    public String promo_coupon_state;
    public String promo_coupon_buy_state;
    public String promo_coupon_publish_state;
    public String consumer_code;
    public long created_at;
    public long updated_at;
    public String promo_price;
    public Avatar avatar;

    /**
     * Non-static inner class, so constructing one with new needs an enclosing CouOrderDetail
     * instance; it carries three URL variants of the coupon image.
     */
    public class Avatar extends BaseViewModel{

        private static final long serialVersionUID = 7210221045877986344L;
        public String large_url;
        public String small_url;
        public String org_url;
    }
}
