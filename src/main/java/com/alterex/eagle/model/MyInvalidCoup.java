/*
 * Holds a list of coupon summary rows; InvalidCoup has the same fields as MyCouponItems.MyCoupon
 * except etc.
 */
package com.alterex.eagle.model;

import java.util.List;

public class MyInvalidCoup extends BaseViewModel{
	
	private static final long serialVersionUID = 3227661481179166100L;
	
	public List<InvalidCoup> items;
	/**
	 * Non-static inner class; creating one with new needs an enclosing MyInvalidCoup instance.
	 */
	public class InvalidCoup extends BaseViewModel{
		private static final long serialVersionUID = 2211684679076333263L;	
		public int id;
		public String title;
		// 优惠券状态：'券的状态'。（已领取，未领取，已退款，已使用）
		public String state;
		public long created_at;
		public long updated_at; 
		public String effective_time;
		public String consumer_code;
		public String order_source;
		public String valid_state;
		
	}
}
