/*
 * Wraps a list of purchasable coupons, each a Coupon carrying prices, limits, rules, sales count,
 * an image holder and a store holder; every value is a public field and nothing here has
 * behaviour.
 */
package com.alterex.eagle.model;

import java.util.List;

public class CouponItems extends BaseViewModel{
	private static final long serialVersionUID = 7742945928796576331L;
	
	/**
	 * Nothing here guards against null, so code reading items has to check it before iterating.
	 */
	public List<Coupon> items;
	
	public static class Coupon extends BaseViewModel{
		private static final long serialVersionUID = 6780258167992100779L;
		public int id;
		
		public String title;// 代金券标题
		public String effective_time;//使用说明
		public int created_at;//'创建时间',
		public int updated_at;//'最后一次更新时间’
		public String promo_content;//活动内容
		public String promo_price;//原价
		public String real_price;//优惠价
		public String business_store_name;//'商家店铺名称’
		public String business_store_content;//商家内容)
		/**
		 * Held as a String, so the codes in the note arrive as text such as "1", not as numbers.
		 */
		public String number_limit_type;//'购买限制类型后台选择（数字0表示无需限制，数字1表示限制当前用户，数字2表示限制常用车牌单车）’
		
		public String number_limit;//'购买数量限制'
		public String etc;//活动规则
		public String promo_rule;//'活动规则 string',
		public String status;//'状态',
		public String selled_count;//'已售数量',
		public String seller_over_state;//'用户点购买的时候该优惠券状态’
		
		//优惠券图片对象
		public Avatar avatar;

		public String exclusions;//优惠券使用范围,
		public String appointment;//优惠券使用步骤,
		
		//对应适用门店
		public Store branch_store_list;

		//判断是否需要预约
		public boolean need_appointment;
		
		//优惠券退款规则
		public String refund_type;
		
		public static class Avatar extends BaseViewModel{
			private static final long serialVersionUID = 1965477650610502991L;
			public String small_url;
			public String large_url;
			public String org_url;
		}
		
		public static class Store extends BaseViewModel{
			private static final long serialVersionUID = -317293040528069529L;

		}
	}
}
