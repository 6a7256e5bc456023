/*
 * Holds a page of card account records with references and meta blocks; each record has type,
 * consume type, price, balance after the trade and a created_at string that CardPinnedSectionBean
 * reads and rewrites when it groups records by day.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 车卡账户 消费记录  充值记录
 */

public class CardAccountDetail extends BaseViewModel{
     /**
      * references : []
      * items : [{"id":4,"created_at":1492599356,"updated_at":1492599356,"type":"SalesRecord::CardConsumeOrder","consume_type":"普通订单消费","trading_price":"3.0","user_product_price":null,"after_shield":"923.9","desc":"手机支付"},{"id":3,"created_at":1492599356,"updated_at":1492599356,"type":"SalesRecord::CardConsumeOrder","consume_type":"普通订单消费","trading_price":"3.0","user_product_price":null,"after_shield":"923.9","desc":"积分赠送"},{"id":2,"created_at":1492599356,"updated_at":1492599356,"type":"SalesRecord::CardConsumeOrder","consume_type":"普通订单消费","trading_price":"3.0","user_product_price":null,"after_shield":"923.9","desc":"支付宝充值"},{"id":1,"created_at":1492597943,"updated_at":1492597943,"type":"SalesRecord::CardConsumeOrder","consume_type":"普通订单消费","trading_price":"3.0","user_product_price":null,"after_shield":"923.9","desc":"微信充值"}]
      * meta : {}
      */
     public java.util.List<?> references;
     public MetaBean meta;
     public java.util.List<ItemsBean> items;

     /**
      * Neither this class nor BaseViewModel overrides equals or hashCode, so instances compare by
      * identity, which is how CardPinnedSectionBean's map tells groups apart.
      */
     public static class ItemsBean extends BaseViewModel {
        /**
         * id : 4
         * created_at : 1492599356
         * updated_at : 1492599356
         * type : SalesRecord::CardConsumeOrder
         * consume_type : 普通订单消费
         * trading_price : 3.0
         * user_product_price : null
         * after_shield : 923.9
         * desc : 手机支付
         */

        public int id;
        /**
         * Kept as a String, unlike updated_at; CardPinnedSectionBean takes its first 10 characters
         * as the date and overwrites it with the remainder.
         */
        public String created_at;
        public int updated_at;
        public String type;
        public String consume_type;
        public String trading_price;
        /**
         * user_product_price may be null, as in the sample.
         */
        public String user_product_price;
        public String after_shield;

        public String getCreated_at() {
           return created_at;
        }

        public void setCreated_at(String created_at) {
           this.created_at = created_at;
        }
     }
     public static class MetaBean
     {
     }
}
