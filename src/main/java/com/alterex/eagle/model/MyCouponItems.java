/*
 * Holds the user's coupon list, each MyCoupon a summary row with state, times, code and source,
 * plus a has_invalid flag.
 */
package com.alterex.eagle.model;

import java.util.List;

public class MyCouponItems extends BaseViewModel{
	private static final long serialVersionUID = -6230138012632304897L;
	
	public List<MyCoupon> items;
	public boolean has_invalid;

	/**
	 * Non-static inner class, so new needs an enclosing MyCouponItems instance.
	 */
	public class MyCoupon extends BaseViewModel{
		private static final long serialVersionUID = 7118791509977659877L;
		public int id;
		public String title;
		// 优惠券状态：'券的状态'。（已领取，未领取，已退款，已使用）
		public String state;
		public long created_at;
		public long updated_at;
		public String effective_time;
		//验证码
		public String consumer_code;
		public String etc;

		public String order_source;
		public String valid_state;
	}
}
