/*
 * Holds a list of scanned pile items, each with wallet, charge style, fee and connector details.
 * ScanDoneItem.createInstance fills an item from a charge order's pile plus four order-level
 * values and returns the same object. ScanBikeDone.ItemsBean.createIdToBikeScanDone later copies a
 * subset of these item fields onward.
 */
package com.alterex.eagle.model;

import java.util.List;

public class ScanDone extends BaseViewModel {

	/**
	 * 扫描结果
	 */
	private static final long serialVersionUID = -5803874424660321832L;
	public List<ScanDoneItem> items;
	
	static public class ScanDoneItem extends BaseViewModel {

		private static final long serialVersionUID = 8379817579035425071L;
		
		/**
		 * Wallet holds only strings and ints. createInstance never sets the wallet field that uses
		 * this type.
		 */
		static public class Wallet extends BaseViewModel {

			private static final long serialVersionUID = -2991048498703003670L;
			public String amount;
			public String created_at;
			public int error_count;
			public String frozen_shield;
			public int id;
			public String locked_at;
			public String password;
			public String shield;
			public int state;
			public String updated_at;
			public int user_id;
		}
		
		/**
		 * This is the element type of both charging_style and charging_styles, here and in
		 * ScanBikeDone.ItemsBean.
		 */
		static public class ChargeStyle extends BaseViewModel {

			private static final long serialVersionUID = -7234384109801125978L;
			public long created_at;
			public int id;
			public String name;
			public String type;
			public String unit;
			public long updated_at;

		}

		public boolean is_cec;
		public boolean is_muti_pile;
		public String dc_ac;
		//有几个枪可以插
		public int gun_amount;
		//电流
		public double ampere;
		//电压
		public double volta;
		public String lave_etc;
		public String connector_id;
		public String operator_id;
		public List<ParkBatt.ParkItem.PileFee> pile_fees;
		public boolean is_auto_stop;
		public String qr_code;
		public String power_status;
		/**
		 * createInstance copies this array reference as is, so the item and the pile share one
		 * array.
		 */
		public String[] timing_type;
		public int timing_mode;
		public Wallet wallet;
		public CarInfoShow.UserCar.CarBrand car_brand;

		/**
		 * 用充电订单中的充电桩信息填充本对象
		 */
		public ScanDoneItem createInstance(ChargeOrders.ChargeOrder chargeOrder){

			// A null order or pile throws NullPointerException on this first read. The method
			// leaves created_at, updated_at, wallet, pile_fees, car_brand, timing_mode, lave_etc,
			// is_auto_stop and is_muti_pile unchanged.
			this.id = chargeOrder.charging_pile.id;
					
			this.type = chargeOrder.charging_pile.type;
					
			this.no = chargeOrder.charging_pile.no;
					
			this.serial_number = chargeOrder.charging_pile.serial_number;
					
			this.charging_mode = chargeOrder.charging_pile.charging_mode;
					
			this.location = chargeOrder.charging_pile.location;
					
			this.power_status = chargeOrder.charging_pile.power_status;
					
			this.gun_amount	 = chargeOrder.charging_pile.gun_amount;
					
			this.ampere = chargeOrder.charging_pile.ampere;
					
			this.volta = chargeOrder.charging_pile.volta;
					
			this.dc_ac = chargeOrder.charging_pile.dc_ac;
					
			this.power = chargeOrder.charging_pile.power;
					
			this.pincode = chargeOrder.charging_pile.pincode;
					
			this.third_party_pile_id = chargeOrder.charging_pile.third_party_pile_id;
					
			//充电接口信息
			this.interface_standards = chargeOrder.charging_pile.interface_standards;
					
			this.area_name = chargeOrder.charging_pile.area_name;
					
			this.charging_style = chargeOrder.charging_pile.charging_style;
			this.charging_styles = chargeOrder.charging_pile.charging_styles;
			this.timing_type = chargeOrder.charging_pile.timing_type;
			// The last four values come from the order itself rather than its pile.
			this.is_cec = chargeOrder.is_cec;
			this.connector_id = chargeOrder.connector_id;
			this.operator_id = chargeOrder.operator_id;
			this.qr_code = chargeOrder.qr_code;

			return this;
		}
		/**
		 * These fields are declared after createInstance, and createInstance does not set these
		 * two timestamps.
		 */
		public long created_at;
		public long updated_at;
		public String area_name;
		public int id;
		public String no;
		public String type;
		public String serial_number;
		public String charging_mode;
		public String location;
		public String pincode;
		public String third_party_pile_id;
		public String power ;
		public List<ChargeStyle> charging_style;
		public List<ChargeStyle> charging_styles;
		//充电接口信息
		public List<ParkBatt.ParkItem.Piles.Stand> interface_standards;
	}

}
