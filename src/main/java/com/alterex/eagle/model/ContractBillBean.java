/*
 * Holds contract bill lines, each with type, month text, shield and amount strings, an int pay
 * state, name, and giving and other amounts; it has no meta or references block.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * Description: 合约账户对账单
 */

public class ContractBillBean extends BaseViewModel{

    /**
     * items : [{"id":1,"type":1,"date":"11月","shield":"5000","amount":"2300","pay_state":1,"name":"合约","giving_shield":"134.4","other_amount":"52.1"},{"id":2,"type":1,"date":"11月","shield":"5000","amount":"2300","pay_state":1,"name":"合约","giving_shield":"134.4","other_amount":"52.1"}]
     */

    public List<ItemsBean> items;

    /**
     * Plain class, so list items are not Serializable and have no viewPos.
     */
    public static class ItemsBean {
        /**
         * id : 1
         * type : 1
         * date : 11月
         * shield : 5000
         * amount : 2300
         * pay_state : 1
         * name : 合约
         * giving_shield : 134.4
         * other_amount : 52.1
         */

        public int id;
        public int type;
        public String date;
        public String shield;
        public String amount;
        /**
         * pay_state and type are int codes; the sample gives 1 for both.
         */
        public int pay_state;
        public String name;
        public String giving_shield;
        public String other_amount;
    }
}
