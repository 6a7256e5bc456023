/*
 * Describes a promo coupon's details, its avatar images and a list of branch stores, as plain
 * public fields. Avatar and Store are inner classes that are not static, so each instance is tied
 * to an enclosing PromoCouponDetail object.
 */
package com.alterex.eagle.model;

import java.util.List;

public class PromoCouponDetail extends BaseViewModel {


    private static final long serialVersionUID = 1148326167550630508L;
    public int id;
    /**
     * created_at is a String while updated_at is a long, so the two timestamps can't be compared
     * directly.
     */
    public String created_at;
    public long updated_at;
    public String title;
    public String promo_content;
    public String effective_time;
    public  String number_limit_type;
    public String business_store_name;
    public String real_price;
    public String promo_price;
    public String exclusions;
    public String  etc;
    public String promo_rule;
    public String info_img;
    public String about_service;

    public int selled_count;
    public String state;  //状态
    public String  number_limit;   //限制条数
    public String status; //券状态
    public String business_store_content;
    public String combo_content; //套餐
    public String seller_over_state;//商家状态
    public boolean need_appointment;
    public String appointment;

    /**
     * Refund types and image_content are held as string arrays rather than lists.
     */
    public String[] refund_type;

    /**
     * Uses the fully qualified name to refer to the inner Avatar class declared below.
     */
    public com.alterex.eagle.model.PromoCouponDetail.Avatar avatar;
    public String[] image_content;
    public List<Store> branch_store_list;

    public class Avatar extends BaseViewModel {
        public String org_url;
        public String large_url;
        public String small_url;

        private static final long serialVersionUID = 632798490706498908L;
    }

    /**
     * Each store keeps its own coordinates and a float current_distance. No method here computes
     * that distance.
     */
    public class Store extends BaseViewModel {
        public String name;
        public String address;
        public double latitude;
        public double longitude;
        public String content;
        public String phone;
        public String contact_person;
        public String contact_phone;
        public float current_distance;
    private static final long serialVersionUID = -317293040528069529L;
    }

}
