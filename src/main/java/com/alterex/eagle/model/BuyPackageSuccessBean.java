/*
 * Holds the result of a package query: meta and references blocks plus package items, each with
 * prices, activation period and state, payment text, shield totals, flags for activation and
 * purchase, and four lists of gift and coupon entries. The nested types are plain classes that do
 * not extend BaseViewModel, so unlike the outer bean they are not Serializable and have no
 * viewPos.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * Description: 查询套餐详情
 */

public class BuyPackageSuccessBean extends BaseViewModel{

    /**
     * meta : {}
     * references : []
     * items : [{"id":1,"created_at":1489550194,"updated_at":1497193584,"name":"甘草人","type":"fujian","car_only":"20.0","bike_only":"20.0","amount":"38.0","actived_num":"4","actived_num_unit":"月","actived_time_start":"2017-6-11","actived_time_end":"2017-10-10","zhifu_fangshi":"微信","car_shield":"0","bike_shield":"0","car_shield_total":"0","bike_shield_total":"0","active_status":"待激活","is_actived":false,"actived_type":"自动激活","discount_package_gifts":[],"discount_package_promo_coupons":[],"my_discount_package_gifts":[],"my_discount_package_promo_coupons":[],"can_buy":true}]
     */

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    /**
     * Empty holder for the meta object.
     */
    public static class MetaBean {
    }

    /**
     * One package entry; its fields are public and set directly.
     */
    public static class ItemsBean {
        /**
         * id : 1
         * created_at : 1489550194
         * updated_at : 1497193584
         * name : 甘草人
         * type : fujian
         * car_only : 20.0
         * bike_only : 20.0
         * amount : 38.0
         * actived_num : 4
         * actived_num_unit : 月
         * actived_time_start : 2017-6-11
         * actived_time_end : 2017-10-10
         * zhifu_fangshi : 微信
         * car_shield : 0
         * bike_shield : 0
         * car_shield_total : 0
         * bike_shield_total : 0
         * active_status : 待激活
         * is_actived : false
         * actived_type : 自动激活
         * discount_package_gifts : []
         * discount_package_promo_coupons : []
         * my_discount_package_gifts : []
         * my_discount_package_promo_coupons : []
         * can_buy : true
         */

        public int id;
        public int created_at;
        public int updated_at;
        public String name;
        public String type;
        /**
         * Prices, counts and shield values are strings as received, e.g. amount "38.0" and
         * actived_num "4", so callers parse them before arithmetic.
         */
        public String car_only;
        public String bike_only;
        public String amount;
        /**
         * The count's unit is held separately in actived_num_unit.
         */
        public String actived_num;
        public String actived_num_unit;
        public String actived_time_start;
        public String actived_time_end;
        public String zhifu_fangshi;
        public String car_shield;
        public String bike_shield;
        public String car_shield_total;
        public String bike_shield_total;
        public String active_status;
        /**
         * is_actived and can_buy are booleans, false until set.
         */
        public boolean is_actived;
        public String actived_type;
        public boolean can_buy;
        /**
         * Only discount_package_gifts uses the gift shape with an image block; the other three
         * lists, including my_discount_package_gifts, use the coupon shape.
         */
        public List<DiscountPackageGiftsBean> discount_package_gifts;
        public List<DiscountPackagePromoCouponsBean> discount_package_promo_coupons;
        public List<DiscountPackagePromoCouponsBean> my_discount_package_gifts;
        public List<DiscountPackagePromoCouponsBean> my_discount_package_promo_coupons;

        public static class DiscountPackageGiftsBean {
            /**
             * id : 1
             * name : 甘草
             * type : card
             * shumu : 1
             * created_at : 1489550194
             * updated_at : 1489550194
             * etc : 不限制
             * img_url : {"large_url":"","remote_url":"","small_url":"","org_url":""}
             * suosheng_shumu : 0
             */

            public int id;
            public String name;
            public String type;
            /**
             * shumu and suosheng_shumu are ints; the sample gives 1 and 0.
             */
            public int shumu;
            public int created_at;
            public int updated_at;
            public String etc;
            /**
             * Nested image URLs in four sizes; the sample has all four empty.
             */
            public ImgUrlBean img_url;
            public int suosheng_shumu;

            public static class ImgUrlBean {
                /**
                 * large_url :
                 * remote_url :
                 * small_url :
                 * org_url :
                 */

                public String large_url;
                public String remote_url;
                public String small_url;
                public String org_url;
            }
        }

        /**
         * Coupon entry shape with promo_coupon_id and counts but no image block.
         */
        public static class DiscountPackagePromoCouponsBean {
            /**
             * id : 1
             * promo_coupon_id : 1
             * shumu : 22
             * created_at : 1489724203
             * updated_at : 1489724203
             * name : 金币
             * type : card
             * etc : 003
             * suosheng_shumu : 0
             */

            public int id;
            public int promo_coupon_id;
            public int shumu;
            public int created_at;
            public int updated_at;
            public String name;
            public String type;
            public String etc;
            public int suosheng_shumu;
        }
    }
}
