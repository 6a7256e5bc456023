/*
 * Holds service recommendations as a list of items. Each item has three lists: third-party service
 * entries, activities and promotional coupons. The nested classes carry only public fields and no
 * methods, so whatever builds them writes the fields directly and readers take them as they are.
 */
package com.alterex.eagle.model;

import java.util.List;

public class ServiceRecommend extends BaseViewModel {


    /**
     * The element type is open, so readers must cast each element.
     */
    public List<?> references;
    public List<ItemsBean> items;

    public static class ItemsBean extends BaseViewModel {
        public List<AccessTripartiteListBean> access_tripartite_list;
        public List<RecommendActivitiesListBean> recommend_activities_list;
        public List<RecommendPromoCouponListBean> recommend_promo_coupon_list;

        /**
         * Unlike ItemsBean, this class and the other nested classes below do not extend
         * BaseViewModel.
         */
        public static class RecommendActivitiesListBean {

            public int id;
            public String title;
            public String kind;
            public String type;
            public int act_id;
            public String cover_url;
            public String cover_img_url;
            public int created_at;
            public int updated_at;
        }

        public static class AccessTripartiteListBean {

            public int id;
            public String type;
            public String service_name;
            public String url;
            public int created_at;
            public int updated_at;
            public String company_name;
            public String marking;
            public String etc;
            public String contact_person;
            public String contact_phone;
            /**
             * This AvatarBean and the one in RecommendPromoCouponListBean have the same four URL
             * fields but are separate types, so one cannot be assigned to the other.
             */
            public AvatarBean avatar;
            public boolean hasto_login;



            public static class AvatarBean {

                public String remote_url;
                public String org_url;
                public String large_url;
                public String small_url;
            }
        }

        public static class RecommendPromoCouponListBean {

            public int id;
            public String type;
            public String state;
            public String business_store_content;
            public String promo_content;
            public String combo_content;
            public int selled_count;
            public String real_price;
            public String promo_price;
            public String title;
            /**
             * created_at is a String here while updated_at is an int. In the other classes of this
             * file both are ints.
             */
            public String created_at;
            public int updated_at;
            public String promo_rule;
            public String status;
            public String exclusions;
            public boolean need_appointment;
            public String etc;
            public String seller_over_state;
            /**
             * number_limit_type and number_limit are typed Object, so their runtime type depends
             * on what filled them, and readers must check it before use.
             */
            public Object number_limit_type;
            public Object number_limit;
            public String effective_time;
            public String info_img;
            public String appointment;
            public AvatarBean avatar;
            public String business_store_name;
            /**
             * refund_type has an open element type, while image_content holds strings.
             */
            public List<?> refund_type;
            public List<String> image_content;
            public List<BranchStoreListBean> branch_store_list;

            public static class AvatarBean {

                public String remote_url;
                public String org_url;
                public String large_url;
                public String small_url;
            }

            public static class BranchStoreListBean {

                public String address;
                public String latitude;
                public String longitude;
                public String contact_phone;
                public String contact_person;
                public String name;
                public String phone;
                /**
                 * current_distance is an int, while latitude and longitude are kept as strings.
                 */
                public int current_distance;
                public String content;
            }
        }
    }
}
