/*
 * Holds the full detail of one coupon the user owns: pricing, usage rules, ownership and refund
 * state, the consumer code, a nested Avatar image holder and a list of applicable Store entries
 * with contact details and coordinates.
 */
package com.alterex.eagle.model;

import java.util.List;

public class MyCouponDetail extends BaseViewModel {

	private static final long serialVersionUID = -8811334720384706199L;
	public int id;
	// 代金券标题
	public String title;
	public String promo_content;// 优惠内容
	public String promo_price;// 优惠价
	public String promo_rule;// 活动规则,
	public String business_store_name;// '商家店铺名称’
	public String real_price;// '降价后的价格'
	public String number_limit_type;// '购买限制类型'
	public String number_limit;// '购买数量限制'
	public String state;// '是否删除'
	public String promo_coupon_state;// 状态：'活动券'。（立即使用，已使用，已过期，已退款）
	public long updated_at;
	public String type;// '优惠券cash_coupon代金券，discount_coupon 折扣券',
	public String etc;// 备注,
	public String consumer_code;// 优惠券验证码,
	/**
	 * Unlike updated_at, which is a long, this timestamp is held as a String.
	 */
	public String created_at;// 买了优惠券过后的创建时间,
	public String give_note;
	public String give_desc;

	public String effective_time;// 优惠券有效时间
	public String promo_coupon_status;// 退券状态：退券中。（申请中，已退查，退券失败）);

	/**
	 * An array here, while CouponItems.Coupon holds refund_type as a single String.
	 */
	public String[] refund_type;// 优惠券退款规则

	public String exclusions;// 优惠券使用范围,

	public Avatar avatar;// 优惠券小图片

	public int promo_id;// 有关联的活动

	public List<Store> branch_store_list;// 对应适用门店

	public String appointment;// 优惠券使用步骤,

	// 优惠券排除日期
	public String combo_content;

	// 是否需要预约
	public boolean need_appointment;

	//退款记录的查看
	public int has_refund_records;
	
	// 优惠券图片
	public class Avatar extends BaseViewModel {
		private static final long serialVersionUID = 7263616017889723724L;
		public String small_url;
		public String large_url;
		public String org_url;
	}
	public String order_source;

	// 店铺
	public class Store extends BaseViewModel {
		private static final long serialVersionUID = -317293040528069529L;
		public double latitude;
		public String name;
		public String content;
		public String contact_person;
		public double longitude;
		public String address;
		public String phone;
		public String contact_phone;
		public float current_distance;

	}

}
