/*
 * Holds a page of account transaction records as a list of item beans, each with type, kind,
 * amounts and a preformatted trading time, plus an untyped references list.
 */
package com.alterex.eagle.model;

import java.util.List;

public class AccountDetails extends BaseViewModel {


    /**
     * references : []
     * items : [{"id":5,"created_at":1494389674,"updated_at":1494389674,"type":"SUBTRACT","kind":"ME_DRIVE","current_user_shield":"10.0","trading_shield":"10.0","trading_price":"10.0","trading_time":"5月10日 17:34","desc":"金盾账户消费"}]
     */

    public List<?> references;
    /**
     * Amounts such as trading_shield and trading_price are kept as strings as received, so parse
     * them before doing arithmetic.
     */
    public List<ItemsBean> items;

    public static class ItemsBean extends BaseViewModel {
        /**
         * id : 5
         * created_at : 1494389674
         * updated_at : 1494389674
         * type : SUBTRACT
         * kind : ME_DRIVE
         * current_user_shield : 10.0
         * trading_shield : 10.0
         * trading_price : 10.0
         * trading_time : 5月10日 17:34
         * desc : 金盾账户消费
         */
        public int id;
        /**
         * Timestamps here are int, unlike the long timestamps in AccountAddress.
         */
        public int created_at;
        public int updated_at;
        public String type;
        public String kind;
        public String current_user_shield;
        public String trading_shield;
        public String trading_price;
        public String trading_time;
        public String desc;

        /**
         * The only accessor pair in this bean; the other fields are read and written directly.
         */
        public void setTrading_time(String trading_time) {
            this.trading_time = trading_time;
        }

        public String getTrading_time() {
            return trading_time;
        }

    }
}
