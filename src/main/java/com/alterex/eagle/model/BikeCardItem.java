/*
 * Holds a page of bike card items with meta and references blocks; each card has its number, list
 * price, state, type, product count, lock status and payment method.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 我的车卡
 */
public class BikeCardItem extends BaseViewModel {

    private static final long serialVersionUID = 7124836555647196000L;

    /**
     * references : []
     * items : [{"id":5,"created_at":1487211026,"updated_at":1487211026,"card_number":"MD123123123","list_price":2000,"state":"NOT_ACTIVATE","type":"MEData::BikeCard","my_products_count":0,"lock_status":1,"payment_method":"BALANCE"}]
     * meta : {}
     */

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    /**
     * Unlike the other nested types, MetaBean does not extend BaseViewModel, so it has no viewPos
     * and is not Serializable.
     */
    public static class MetaBean {
    }

    public static class ItemsBean extends BaseViewModel {
        private static final long serialVersionUID = 7124836555647196001L;

        /**
         * id : 5
         * created_at : 1487211026
         * updated_at : 1487211026
         * card_number : MD123123123
         * list_price : 2000.0
         * state : NOT_ACTIVATE
         * type : MEData::BikeCard
         * my_products_count : 0
         * lock_status : 1
         * payment_method : BALANCE
         */

        public int id;
        public int created_at;
        public int updated_at;
        public String card_number;
        /**
         * Held as float, matching the decimal sample value 2000.0.
         */
        public float list_price;
        public String state;
        public String type;
        public int my_products_count;
        public int lock_status;
        public String payment_method;
    }
}
