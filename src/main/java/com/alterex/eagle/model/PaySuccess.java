/*
 * Holds the result records of a payment: an untyped references list and a list of ItemsBean, each
 * with coupon, order and payment fields plus an avatar. Unlike the nested classes in Orders,
 * ItemsBean and AvatarBean don't extend BaseViewModel.
 */
package com.alterex.eagle.model;

import java.util.List;

public class PaySuccess extends BaseViewModel {

    public List<?> references;
    public List<ItemsBean> items;

    public static class ItemsBean {

        public int id;
        public int created_at;
        public int updated_at;
        public String type;
        public String amount;
        public String consumer_code;
        public int promo_coupon_id;
        public String promo_coupon_name;
        public String promo_coupon_price;
        public String promo_coupon_state;
        public String promo_coupon_effective_time;
        public String promo_coupon_publish_state;
        /**
         * paid_at is a String here, whereas Orders.Order holds it as an int.
         */
        public String paid_at;
        public String payment_type;
        public String order_number;
        public String promo_price;
        public String promo_coupon_buy_state;
        public int promo_coupon_buy_id;
        /**
         * An AvatarBean distinct from the one in Orders, with the same four URL fields.
         */
        public AvatarBean avatar;
        public String order_type_name;

        public static class AvatarBean {

            public String remote_url;
            public String org_url;
            public String large_url;
            public String small_url;
        }
    }
}
