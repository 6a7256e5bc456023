/*
 * Holds a list of ShieldItem purchase options plus an is_new int flag. ShieldItem is an inner
 * class that is not static, so an instance needs an enclosing RechargeShield.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 充盾列表
 */
public class RechargeShield extends BaseViewModel {
    private static final long serialVersionUID = 2120945183350238873L;

    public int is_new;
    public List<ShieldItem> items;

    public class ShieldItem extends BaseViewModel {
        private static final long serialVersionUID = 1008685185287147643L;
        public int id;
        public long created_at;
        public long updated_at;
        public String name;
        /**
         * list_price is text, while price and raw_price are doubles.
         */
        public String list_price;
        public double price;
        public String state;    //状态
        public String slogon;    //描述
        public double raw_price;
        public String starts_at;
        public String due_at;
        public int handsel;
        public String corner_img;
        public String discount_img;
    }
}
