/*
 * Describes one refund: prices, payment and coupon fields, an avatar, and a list of Refund
 * progress steps. Refund and Avatar are inner classes that are not static, so each instance
 * belongs to an enclosing RefundDetail.
 */
package com.alterex.eagle.model;

import java.util.List;

public class RefundDetail extends BaseViewModel {


    private static final long serialVersionUID = 8781097421632686782L;
    public int id;
    public long created_at;
    public long updated_at;
    public String real_price;
    public int promo_id;
    public String promo_price;
    public String payment_type;
    public String consumer_code;
    public String type;
    public String title;
    public boolean need_appointment;
    public String human_status_name;
    public Avatar avatar;
    public List<Refund> refund_detail;

    public class Refund extends BaseViewModel {
        private static final long serialVersionUID = -9150600968798000277L;

        public String title;
        public String desc;
        public String rf_date;
        /**
         * Marks each step's active state as a boolean; each step also carries its title,
         * description and date text.
         */
        public boolean is_active;

    }

    public class Avatar extends BaseViewModel {
        public String org_url;
        public String large_url;
        public String small_url;

        private static final long serialVersionUID = 7263616017889723724L;
    }

}
