/*
 * Describes an order list as plain data. Orders holds a list of Order records, a MetaBean with no
 * fields and a references list of unspecified element type. Each Order can carry one
 * DiscountPackageBean, which in turn holds an avatar, a list of gifts and a list of promo coupons.
 * The classes are only public fields and contain no logic, so any rules about the values live in
 * whatever code fills or reads them.
 */
package com.alterex.eagle.model;

import java.util.List;

public class Orders extends BaseViewModel {
    private static final long serialVersionUID = -1745712934060399677L;

    /**
     * MetaBean declares no fields, so this object carries no data of its own.
     */
    public MetaBean meta;
    /**
     * The wildcard element type means readers get plain Object items and must cast them
     * themselves.
     */
    public List<?> references;
    public List<Order> items;

    public static class MetaBean {
    }

    public static class Order extends BaseViewModel {
        private static final long serialVersionUID = 1593241911481426540L;

        public int id;
        public String number;
        /**
         * The timestamps here are 32-bit int, whereas wallet_shield below is a float and the
         * money-like fields are strings.
         */
        public int created_at;
        public int updated_at;
        public String state;
        public String type;
        public String amount;
        public String card_number;
        public String consumer_code;
        public String trade_number;
        public String third_party_number;
        public String payment_type;
        public String remark;
        public int paid_at;
        public float wallet_shield;
        public String order_type_name;
        public String shipments_state_ds;
        public String trans_type;
        public String shipping_shield;
        public String shield;
        /**
         * Declared as Object, so it can hold any value, and readers must check its type before
         * use.
         */
        public Object activity;

        public DiscountPackageBean discount_package;
        public String promo_coupon_id;
        public String promo_coupon_state;
        public String promo_coupon_effective_time;
        public String face_value;
        /**
         * This list reuses the promo-coupon element type from DiscountPackageBean rather than a
         * type of its own.
         */
        public List<DiscountPackageBean.DiscountPackagePromoCouponsBean> my_discount_package_promo_coupons;
        /**
         * Although it is named for gifts, its element type is DiscountPackagePromoCouponsBean. Its
         * items therefore have promo_coupon_id and no img_url, unlike DiscountPackageGiftsBean.
         */
        public List<DiscountPackageBean.DiscountPackagePromoCouponsBean> my_discount_package_gifts;

        /**
         * A nested package record. It is reached through Order.discount_package, and its two lists
         * below are typed separately for gifts and promo coupons.
         */
        public static class DiscountPackageBean extends BaseViewModel {

            public int id;
            public int created_at;
            public int updated_at;
            public String type;
            public String name;
            public String amount;
            public String desc;
            public String bike_only;
            public String car_only;
            public String bike_shield;
            public String car_shield;
            /**
             * A count held as an int, while actived_num below is held as a String.
             */
            public int selled_num;
            public String actived_time_start;
            public String actived_time_end;
            public boolean is_actived;
            public boolean can_buy;
            public String original_amount;
            public String buy_time_start;
            public String buy_time_end;
            public String actived_type;
            public String actived_num;
            public String actived_num_unit;
            public AvatarBean avatar;
            public List<DiscountPackageGiftsBean> discount_package_gifts;
            public List<DiscountPackagePromoCouponsBean> discount_package_promo_coupons;

            /**
             * Has the same four URL fields as ImgUrlBean, but it is a separate class, so values of
             * one type can't be assigned to the other.
             */
            public static class AvatarBean extends BaseViewModel {

                public String remote_url;
                public String org_url;
                public String large_url;
                public String small_url;
            }

            /**
             * The gift entries differ from DiscountPackagePromoCouponsBean only in that they carry
             * an img_url object instead of an int promo_coupon_id.
             */
            public static class DiscountPackageGiftsBean extends BaseViewModel {

                public int id;
                public int created_at;
                public int updated_at;
                public String type;
                public String name;
                public int shumu;
                public int suosheng_shumu;
                public String etc;
                public ImgUrlBean img_url;

                public static class ImgUrlBean extends BaseViewModel {

                    public String remote_url;
                    public String org_url;
                    public String large_url;
                    public String small_url;
                }
            }

            /**
             * Also used as the element type of Order.my_discount_package_promo_coupons and
             * Order.my_discount_package_gifts.
             */
            public static class DiscountPackagePromoCouponsBean extends BaseViewModel {

                public int id;
                public int created_at;
                public int updated_at;
                public String type;
                public String name;
                public int shumu;
                public int suosheng_shumu;
                public String etc;
                public int promo_coupon_id;
            }
        }

    }
}
