/*
 * Models a page of card packages for sale: a list of ItemsBean entries plus an empty MetaBean and
 * an untyped references list. Each package carries a sale window, prices, activation rules, an
 * image holder and two nested lists, one of gifts and one of bundled promo coupons, each entry
 * with its own counts and timestamps. Everything is public data with no methods.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 购卡套餐列表
 */

public class DiscountPackageList extends BaseViewModel {

    /**
     * Wildcard element type, so entries cannot be read as any particular type without a cast.
     */
    public List<?> references;
    public MetaBean meta;
    public List<ItemsBean> items;

    /**
     * Declares no fields and, unlike its sibling beans, does not extend BaseViewModel.
     */
    public static class MetaBean {
    }

    public static class ItemsBean extends BaseViewModel {

        /**
         * Flags such as can_buy and is_actived are real booleans, while prices, activation counts
         * and time bounds are kept as Strings.
         */
        public boolean can_buy;
        public int id;
        public String name;
        public String type;
        public String desc;
        public String bike_only;
        public String bike_shield;
        public String car_only;
        public String car_shield;
        public String buy_status;
        public String buy_time_start;
        public String buy_time_end;
        public String original_amount;
        public String amount;
        public String actived_type;
        public String actived_num;
        public String actived_time_start;
        public String actived_time_end;
        public int selled_num;
        public AvatarBean avatar;
        public boolean is_actived;
        public String actived_num_unit;
        public int created_at;
        public int updated_at;
        public List<DiscountPackageGiftsBean> discount_package_gifts;
        public List<DiscountPackagePromoCouponsBean> discount_package_promo_coupons;

        public static class AvatarBean extends BaseViewModel {

            public String large_url;
            public String small_url;
            public String remote_url;
            public String org_url;
        }

        /**
         * Gift entry; the sample shows suosheng_shumu at -55, so code reading it should not assume
         * it is non-negative.
         */
        public static class DiscountPackageGiftsBean extends BaseViewModel {
            /**
             * id : 69
             * type : discount_card
             * name : 客户价格低
             * etc : 输入你
             * shumu : 23
             * suosheng_shumu : -55
             * created_at : 1508021813
             * updated_at : 1508374737
             */

            public int id;
            public String type;
            public String name;
            public String etc;
            public int shumu;
            public int suosheng_shumu;
            public int created_at;
            public int updated_at;
            public ImgUrlBean img_url;

            public static class ImgUrlBean extends BaseViewModel {

                public String large_url;
                public String small_url;
                public String remote_url;
                public String org_url;
            }
        }

        /**
         * Bundled coupon entry, linked to a coupon through promo_coupon_id; beyond the keys in the
         * sample it adds promo_coupon_shenhe and name.
         */
        public static class DiscountPackagePromoCouponsBean extends BaseViewModel {
            /**
             * id : 20
             * type : normal_promo_coupon
             * promo_coupon_id : 381
             * etc : 测试套餐6464
             * shumu : 12
             * suosheng_shumu : 0
             * created_at : 1508138602
             * updated_at : 1508139481
             */

            public int id;
            public String type;
            public int promo_coupon_id;
            public String etc;
            public int shumu;
            public int suosheng_shumu;
            public int created_at;
            public int updated_at;
            public String promo_coupon_shenhe;
            public String name;
        }
    }
}
