/*
 * Holds company home page figures: a name field, a limit flag as text, today's balance, spent and
 * remaining amounts as strings, and three int counters.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * Description: 企业主页信息bean
 */

public class CompanyHomeInfoBean extends BaseViewModel{

    /**
     * references : []
     * items : [{"gongsi_ye":"大足新区","is_limit":"是","today_balance":"74.18","today_already":"0.00","today_remaining":"4.20","unovered_size":25,"charging_size":0,"charged_size":2}]
     * meta : {}
     */

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    public static class MetaBean {
    }

    /**
     * Plain class, not a BaseViewModel, so it is not Serializable and has no viewPos.
     */
    public static class ItemsBean {
        /**
         * gongsi_ye : 大足新区
         * is_limit : 是
         * today_balance : 74.18
         * today_already : 0.00
         * today_remaining : 4.20
         * unovered_size : 25
         * charging_size : 0
         * charged_size : 2
         */

        public String gongsi_ye;
        public String is_limit;
        /**
         * Money values stay strings such as "74.18"; parse before arithmetic.
         */
        public String today_balance;
        public String today_already;
        public String today_remaining;
        public int unovered_size;
        public int charging_size;
        public int charged_size;
    }
}
