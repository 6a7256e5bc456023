/*
 * Holds contract package offers with meta and references blocks. Each item has pricing, shield and
 * giving values, a validity count, a type code, content text, current and next validity
 * descriptions, an avatar with four image URLs, and separate lists of gifts and coupons. Gifts and
 * coupons have the same fields, but each is its own class with its own nested image class, so
 * values cannot be passed between the two lists without copying.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * Description: 新区 合约套餐列表BEAN
 */

public class ContractPackageListBean extends BaseViewModel{

    /**
     * meta : {}
     * references : []
     * items : [{"id":1,"name":"套餐名称","desc":"描述","has_coupon":1,"has_gift":1,"margin":"0.00","shield":150,"giving_shield":10,"valid_time":365,"price":"1688","package_type":1,"content":"赠送礼品 xxx*1\r\n赠送卡券 xxx*1","valid_range":{"current":"套餐有效期：1985-03-11至1985-03-11","next":"续费有效期：1985-03-11至1985-03-11"},"avatar":{"large_url":null,"org_url":null,"remote_url":"123456","small_url":null},"gifts":[{"related_id":1,"name":"6月8号墨迹天气","desc":"xxxx","in_review":"非商品,不涉及保税","type":"GoodsGift","sold_qty":0,"quantity":125,"left_qty":105,"img_url":{"large_url":null,"org_url":null,"remote_url":"123456","small_url":null}},{"related_id":2,"name":"石器时代","desc":"xxx","in_review":"卡券,不涉及保税","type":"CouponGift","sold_qty":0,"quantity":36,"left_qty":36,"img_url":{"large_url":null,"org_url":null,"remote_url":"123456","small_url":null}}],"coupons":[{"related_id":2,"name":"石器时代","desc":"xxx","in_review":"卡券,不涉及保税","type":"CouponGift","sold_qty":0,"quantity":36,"left_qty":36,"img_url":{"large_url":null,"org_url":null,"remote_url":"123456","small_url":null}},{"related_id":3,"name":"6666666","desc":"xxx","in_review":"非商品,不涉及保税","type":"GoodsGift","sold_qty":0,"quantity":25,"left_qty":25,"img_url":{"large_url":null,"org_url":null,"remote_url":"123456","small_url":null}}]}]
     */

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    /**
     * Empty holder for the meta object, a BaseViewModel unlike the MetaBean in several sibling
     * beans.
     */
    public static class MetaBean extends BaseViewModel {
    }

    public static class ItemsBean extends BaseViewModel {
        /**
         * id : 1
         * name : 套餐名称
         * desc : 描述
         * has_coupon : 1
         * has_gift : 1
         * margin : 0.00
         * shield : 150
         * giving_shield : 10
         * valid_time : 365
         * price : 1688
         * package_type : 1
         * content : 赠送礼品 xxx*1
         赠送卡券 xxx*1
         * valid_range : {"current":"套餐有效期：1985-03-11至1985-03-11","next":"续费有效期：1985-03-11至1985-03-11"}
         * avatar : {"large_url":null,"org_url":null,"remote_url":"123456","small_url":null}
         * gifts : [{"related_id":1,"name":"6月8号墨迹天气","desc":"xxxx","in_review":"非商品,不涉及保税","type":"GoodsGift","sold_qty":0,"quantity":125,"left_qty":105,"img_url":{"large_url":null,"org_url":null,"remote_url":"123456","small_url":null}},{"related_id":2,"name":"石器时代","desc":"xxx","in_review":"卡券,不涉及保税","type":"CouponGift","sold_qty":0,"quantity":36,"left_qty":36,"img_url":{"large_url":null,"org_url":null,"remote_url":"123456","small_url":null}}]
         * coupons : [{"related_id":2,"name":"石器时代","desc":"xxx","in_review":"卡券,不涉及保税","type":"CouponGift","sold_qty":0,"quantity":36,"left_qty":36,"img_url":{"large_url":null,"org_url":null,"remote_url":"123456","small_url":null}},{"related_id":3,"name":"6666666","desc":"xxx","in_review":"非商品,不涉及保税","type":"GoodsGift","sold_qty":0,"quantity":25,"left_qty":25,"img_url":{"large_url":null,"org_url":null,"remote_url":"123456","small_url":null}}]
         */

        public int id;
        public String name;
        public String desc;
        /**
         * has_coupon and has_gift are int flags, 1 in the sample, not booleans, so test them
         * against a number.
         */
        public int has_coupon;
        public int has_gift;
        /**
         * margin and price are strings, while shield, giving_shield and valid_time are ints; the
         * sample has price "1688" with shield 150 and giving_shield 10.
         */
        public String margin;
        public int shield;
        public int giving_shield;
        /**
         * valid_time is a count, 365 in the sample; the readable period text comes separately in
         * valid_range.
         */
        public int valid_time;
        public String price;
        public int package_type;
        /**
         * content can hold several lines separated by carriage return and newline, as in the
         * sample.
         */
        public String content;
        public ValidRangeBean valid_range;
        public AvatarBean avatar;
        public List<GiftsBean> gifts;
        /**
         * Either list is null until set; the has_ flags are separate fields and are not derived
         * from these lists.
         */
        public List<CouponsBean> coupons;

        /**
         * Two ready-made display texts; nothing here parses the dates inside them.
         */
        public static class ValidRangeBean extends BaseViewModel {
            /**
             * current : 套餐有效期：1985-03-11至1985-03-11
             * next : 续费有效期：1985-03-11至1985-03-11
             */

            public String current;
            public String next;
        }

        /**
         * Any of the four URLs may be null, as in the sample where only remote_url is set.
         */
        public static class AvatarBean extends BaseViewModel {
            /**
             * large_url : null
             * org_url : null
             * remote_url : 123456
             * small_url : null
             */

            public String large_url;
            public String org_url;
            public String remote_url;
            public String small_url;
        }

        /**
         * Gift entry; sold_qty, quantity and left_qty are separate ints and nothing here checks
         * they agree, e.g. the sample has 125 total, 105 left and 0 sold.
         */
        public static class GiftsBean extends BaseViewModel {
            /**
             * related_id : 1
             * name : 6月8号墨迹天气
             * desc : xxxx
             * in_review : 非商品,不涉及保税
             * type : GoodsGift
             * sold_qty : 0
             * quantity : 125
             * left_qty : 105
             * img_url : {"large_url":null,"org_url":null,"remote_url":"123456","small_url":null}
             */

            public int related_id;
            public String name;
            public String desc;
            public String in_review;
            /**
             * type names the entry kind, GoodsGift or CouponGift in the sample, and either kind
             * can appear in either list.
             */
            public String type;
            public int sold_qty;
            public int quantity;
            public int left_qty;
            /**
             * Image block nested per gift; its class is distinct from CouponsBean.ImgUrlBean
             * though the fields match.
             */
            public ImgUrlBean img_url;

            public static class ImgUrlBean extends BaseViewModel {
                /**
                 * large_url : null
                 * org_url : null
                 * remote_url : 123456
                 * small_url : null
                 */

                public String large_url;
                public String org_url;
                public String remote_url;
                public String small_url;
            }
        }

        /**
         * Coupon entry with the same fields as GiftsBean; the sample coupon list holds entries of
         * both types, and one entry appears in both lists.
         */
        public static class CouponsBean extends BaseViewModel {
            /**
             * related_id : 2
             * name : 石器时代
             * desc : xxx
             * in_review : 卡券,不涉及保税
             * type : CouponGift
             * sold_qty : 0
             * quantity : 36
             * left_qty : 36
             * img_url : {"large_url":null,"org_url":null,"remote_url":"123456","small_url":null}
             */

            public int related_id;
            public String name;
            public String desc;
            public String in_review;
            public String type;
            public int sold_qty;
            public int quantity;
            public int left_qty;
            public ImgUrlBean img_url;

            /**
             * Same four nullable URLs as the gift image class.
             */
            public static class ImgUrlBean extends BaseViewModel {
                /**
                 * large_url : null
                 * org_url : null
                 * remote_url : 123456
                 * small_url : null
                 */

                public String large_url;
                public String org_url;
                public String remote_url;
                public String small_url;
            }
        }
    }
}
