/*
 * Holds a list of shop orders, each Shop carrying order and payment fields, a consumer code, the
 * linked voucher's details and an Avatar of image URLs.
 */
package com.alterex.eagle.model;

import java.util.List;

public class MyShopingOrders extends BaseViewModel{
	
	private static final long serialVersionUID = -1097272978069219861L;

	public static class Shop extends BaseViewModel{
		private static final long serialVersionUID = 247680762777004292L;

		public int id;
		public String amount;
		public String order_type_name;
		public String order_number;
		public String payment_type;
		public String paid_at;

		//身份码
		public String consumer_code;

		//兑换券对应的订单
		public String promo_coupon_name;
		public String promo_coupon_price;
		public String promo_coupon_effective_time;
		public String promo_coupon_state;
		/**
		 * A String here, while CouOrderDetail keeps promo_coupon_id as an int.
		 */
		public String promo_coupon_id;


		//兑换券的小图标
		public Avatar avatar;

		/**
		 * Static nested class, so it can be created without a Shop instance.
		 */
		public static class Avatar extends BaseViewModel{
			private static final long serialVersionUID = -8264517339805363818L;

            public String small_url;
            public String large_url;
            public String org_url;
		    }
	}

	public List<Shop> items;

}
