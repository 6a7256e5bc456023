/*
 * Read-only data for the refund page: the fields have getters but no setters, and each item
 * carries a coupon's title, consumer code, price, phone, avatar and the list of refund reasons.
 */
package com.alterex.eagle.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券退款申请页的数据（show_refund）
 */
public class CouponRefund extends BaseViewModel {

	private List<ItemsBean> items;

	public List<ItemsBean> getItems() {
		return items;
	}

	public static class ItemsBean extends BaseViewModel {

		private int id;
		private String title;
		private String consumer_code;
		/**
		 * The price is kept as text, so it must be parsed before any sum or comparison.
		 */
		private String real_price;
		private String phone;
		private AvatarBean avatar;
		// 可选的退款原因
		private ArrayList<String> refund_reason;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getConsumer_code() {
			return consumer_code;
		}

		public String getReal_price() {
			return real_price;
		}

		public String getPhone() {
			return phone;
		}

		public AvatarBean getAvatar() {
			return avatar;
		}

		public ArrayList<String> getRefund_reason() {
			return refund_reason;
		}

		public static class AvatarBean extends BaseViewModel {

			private String org_url;

			public String getOrg_url() {
				return org_url;
			}
		}
	}
}
