package com.alterex.eagle.model;

import java.util.List;

/**
 * Description: 合约列表
 */

public class ContractListBean extends BaseViewModel{

    /**
     * meta : {}
     * references : []
     * items : [{"id":1,"amount":"2300","number":"11234123566","paid_at":"2017-08-01","limit_str":"3个","human_state":"我的合约","pk_name":"标准套餐","pk_gifts":["G01... * 1","精品洗车一次"],"auto_renew":1}]
     */

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    public static class MetaBean {
    }

    public static class ItemsBean extends BaseViewModel {
        /**
         * id : 1
         * amount : 2300
         * number : 11234123566
         * paid_at : 2017-08-01
         * limit_str : 3个
         * human_state : 我的合约
         * pk_name : 标准套餐
         * pk_gifts : ["G01... * 1","精品洗车一次"]
         * auto_renew : 1
         */

        public int id;
        public String amount;
        /**
         * A string, so long digit runs like "11234123566" fit, although that value exceeds the int
         * maximum of 2147483647.
         */
        public String number;
        /**
         * paid_at is a date string ("2017-08-01"), not a timestamp.
         */
        public String paid_at;
        public String limit_str;
        public String human_state;
        public String pk_name;
        /**
         * auto_renew is an int (1 in the sample), not a boolean.
         */
        public int auto_renew;
        /**
         * Each gift is a preformatted display string, e.g. "精品洗车一次".
         */
        public List<String> pk_gifts;

    }
}
