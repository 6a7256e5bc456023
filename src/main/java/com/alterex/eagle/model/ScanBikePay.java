/*
 * Describes a charging pile that must be paid for before use: each item gives the port, pin code,
 * third-party pile id and area, plus the public price, fee type and charging duration fields.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 扫描需先付费的单车充电桩（verify_bike_pay）：一个桩口及其计费方式
 */
public class ScanBikePay extends BaseViewModel {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 12361L;

	private List<ItemsBean> items;

	public List<ItemsBean> getItems() {
		return items;
	}

	public static class ItemsBean extends BaseViewModel {

		private static final long serialVersionUID = 12362L;

		private int id;
		private String port_number;
		private String pincode;
		private String third_party_pile_id;
		private String area_name;
		// 单价
		public String service_price;
		// "hour" 按时长 / "shield" 按金额
		public String pile_fee_type;
		// 充电时长
		public String charge_shichang;

		public int getId() {
			return id;
		}

		public String getPort_number() {
			return port_number;
		}

		public String getPincode() {
			return pincode;
		}

		public String getThird_party_pile_id() {
			return third_party_pile_id;
		}

		public String getArea_name() {
			return area_name;
		}

		public String getService_price() {
			return service_price;
		}
	}
}
