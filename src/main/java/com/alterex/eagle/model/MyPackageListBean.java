/*
 * Models the user's purchased packages: a list of ItemsBean entries, an empty MetaBean and an
 * untyped references list. Each ItemsBean has purchase, payment and activation details plus two
 * nested lists, one of bundled promo coupons and one of gifts with image URLs. The nested beans
 * implement Serializable directly instead of extending BaseViewModel, so they can go through
 * standard Java serialization as long as the list implementations they hold are serializable too.
 */
package com.alterex.eagle.model;

import java.io.Serializable;
import java.util.List;

public class MyPackageListBean extends BaseViewModel{

    public MetaBean meta;
    public List<ItemsBean> items;
    public List<?> references;

    public static class MetaBean {
    }

    /**
     * Shares many field names with DiscountPackageList.ItemsBean and adds shield totals, payment
     * method, active status and state.
     */
    public static class ItemsBean implements Serializable {

        public String active_status;
        public String amount;
        public String car_shield;
        public String bike_shield_total;
        public String car_shield_total;
        public boolean is_actived;
        public String type;
        public int id;
        public String bike_shield;
        public String bike_only;
        public String car_only;
        public String name;
        public String payment_method;
        public int created_at;
        public int updated_at;
        public boolean can_buy;
        public String actived_type;
        public String actived_num;
        public String actived_num_unit;
        public String actived_time_start;
        public String actived_time_end;
        public String state;
        public String zhifu_fangshi;

        //送的优惠券的list
        public List<DiscountPackagePromoCouponsBean> discount_package_promo_coupons;

        /**
         * Has neither promo_coupon_shenhe nor name, which the DiscountPackageList version of this
         * bean carries.
         */
        public static class DiscountPackagePromoCouponsBean implements Serializable {


            public int id;
            public String type;
            public int promo_coupon_id;
            public String etc;
            public int shumu;
            public int suosheng_shumu;
            public int created_at;
            public int updated_at;


        }
        public List<DiscountPackageGiftsBean> discount_package_gifts;

        /**
         * Same shape as the sample above except that it has no name field.
         */
        public static class DiscountPackageGiftsBean implements Serializable {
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
            public String etc;
            public int shumu;
            public int suosheng_shumu;
            public int created_at;
            public int updated_at;
            public ImgUrlBean img_url;

            public static class ImgUrlBean implements Serializable {

                public String large_url;
                public String small_url;
                public String remote_url;
                public String org_url;
            }
        }
    }
}
