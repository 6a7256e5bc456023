/*
 * Holds a pile scan result as a meta block, a list of items and an untyped references list. Each
 * ItemsBean describes one charging pile with its ports, charge styles and interface standards. An
 * ItemsBean can be filled from a charge order through createOrderToBike, or from a
 * ScanDone.ScanDoneItem through createIdToBikeScanDone. Both methods write onto the existing
 * object and return it, so a caller can write new ItemsBean().createOrderToBike(order) as one
 * expression. Any list they copy is the same List object as in the source, not a duplicate.
 */
package com.alterex.eagle.model;

import java.util.List;

public class ScanBikeDone extends BaseViewModel {

	/**
	 * 	扫描共享单车
	 */
	public static final long serialVersionUID = 12351L;
	
	/**
	 * MetaBean declares no fields besides its serialVersionUID, so it carries only what
	 * BaseViewModel provides.
	 */
	public MetaBean meta;
	public List<ItemsBean> items;
	/**
	 * The element type is left open as List<?>, so code reading this list must cast each element
	 * itself.
	 */
	public List<?> references;

	public MetaBean getMeta() {
		return meta;
	}

	public void setMeta(MetaBean meta) {
		this.meta = meta;
	}

	public List<ItemsBean> getItems() {
		return items;
	}

	public void setItems(List<ItemsBean> items) {
		this.items = items;
	}

	public List<?> getReferences() {
		return references;
	}

	public void setReferences(List<?> references) {
		this.references = references;
	}
	public static class MetaBean extends BaseViewModel{

		public static final long serialVersionUID = 12352L;

	}
	/**
	 * One pile entry. Its fields are public, so the getters and setters are optional access paths,
	 * and the two create methods below write the fields directly.
	 */
	public static class ItemsBean extends  BaseViewModel{
		public static final long serialVersionUID = 12353L;
		/**
		 * One port on the pile. Its created_at and updated_at are int here, while the pile's own
		 * timestamps are long.
		 */
		public static class ChargingPortsBean extends BaseViewModel{

			public static final long serialVersionUID = 12355L;
			public int created_at;
			public int id;
			public String port_number;
			public String port_state;
			public String type;
			public int updated_at;

			public int getCreated_at() {
				return created_at;
			}

			public void setCreated_at(int created_at) {
				this.created_at = created_at;
			}

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getPort_number() {
				return port_number;
			}

			public void setPort_number(String port_number) {
				this.port_number = port_number;
			}

			public String getPort_state() {
				return port_state;
			}

			public void setPort_state(String port_state) {
				this.port_state = port_state;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			public int getUpdated_at() {
				return updated_at;
			}

			public void setUpdated_at(int updated_at) {
				this.updated_at = updated_at;
			}

		}

		public double ampere;
		public String area_name;
		public String charging_interface;
		public String charging_long_bike;
		public String charging_mode;
		/**
		 * Together with charging_port_size this gives idle ports against total ports, for example
		 * 2 of 4. Nothing here checks that the idle count stays at or below the total.
		 */
		public int charging_port_idle_size;
		public int charging_port_size;
		/**
		 * Both timestamps here are long, and createOrderToBike copies them straight from the pile.
		 */
		public long created_at;
		public String current_status;
		public int gun_amount;
		public int id;
		public String location;
		/**
		 * Only createIdToBikeScanDone sets no. After filling from an order it keeps whatever value
		 * it had before.
		 */
		public String no;
		public String phase_type;
		public String pincode;
		public String port_number;
		public String power;
		public String power_status;
		/**
		 * Neither create method touches dis_port, and it has no accessor, so only direct field
		 * access reads or writes it.
		 */
		public String dis_port;
		public String quantity;
		public String serial_number;
		public String service_price;
		public String service_vendor_name;
		public String third_party_pile_id;
		public String type;
		public long updated_at;
		public double volta;
		/**
		 * createOrderToBike takes this payment record from the order. createIdToBikeScanDone
		 * leaves it untouched.
		 */
		public ChargeOrders.ChargeOrder.PayOrder wallet;
		//充电接口信息
		public List<ParkBatt.ParkItem.Piles.Stand> interface_standards;

		public String getCharging_long_bike() {
			return charging_long_bike;
		}

		public void setCharging_long_bike(String charging_long_bike) {
			this.charging_long_bike = charging_long_bike;
		}

		public String getPort_number() {
			return port_number;
		}

		public void setPort_number(String port_number) {
			this.port_number = port_number;
		}

		public String getQuantity() {
			return quantity;
		}

		public void setQuantity(String quantity) {
			this.quantity = quantity;
		}

		/**
		 * Neither create method sets the port list, so it stays null on a fresh object unless
		 * setCharging_ports or direct assignment fills it.
		 */
		public List<ChargingPortsBean> charging_ports;
		/**
		 * Each create method copies charging_style and charging_styles side by side, and both hold
		 * the same element type.
		 */
		public List<ScanDone.ScanDoneItem.ChargeStyle> charging_style;
		public List<ScanDone.ScanDoneItem.ChargeStyle> charging_styles;

		public String getArea_name() {
			return area_name;
		}

		public void setArea_name(String area_name) {
			this.area_name = area_name;
		}

		public String getService_price() {
			return service_price;
		}

		public void setService_price(String service_price) {
			this.service_price = service_price;
		}

		public double getAmpere() {
			return ampere;
		}

		public void setAmpere(double ampere) {
			this.ampere = ampere;
		}

		public String getCharging_interface() {
			return charging_interface;
		}

		public void setCharging_interface(String charging_interface) {
			this.charging_interface = charging_interface;
		}

		public String getCharging_mode() {
			return charging_mode;
		}

		public void setCharging_mode(String charging_mode) {
			this.charging_mode = charging_mode;
		}

		public int getCharging_port_idle_size() {
			return charging_port_idle_size;
		}

		public void setCharging_port_idle_size(int charging_port_idle_size) {
			this.charging_port_idle_size = charging_port_idle_size;
		}

		public int getCharging_port_size() {
			return charging_port_size;
		}

		public void setCharging_port_size(int charging_port_size) {
			this.charging_port_size = charging_port_size;
		}

		public long getCreated_at() {
			return created_at;
		}

		public void setCreated_at(long created_at) {
			this.created_at = created_at;
		}

		public String getCurrent_status() {
			return current_status;
		}

		public void setCurrent_status(String current_status) {
			this.current_status = current_status;
		}

		public int getGun_amount() {
			return gun_amount;
		}

		public void setGun_amount(int gun_amount) {
			this.gun_amount = gun_amount;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getNo() {
			return no;
		}

		public void setNo(String no) {
			this.no = no;
		}

		public String getPhase_type() {
			return phase_type;
		}

		public void setPhase_type(String phase_type) {
			this.phase_type = phase_type;
		}

		public String getPincode() {
			return pincode;
		}

		public void setPincode(String pincode) {
			this.pincode = pincode;
		}

		public String getPower() {
			return power;
		}

		public void setPower(String power) {
			this.power = power;
		}

		public String getPower_status() {
			return power_status;
		}

		public void setPower_status(String power_status) {
			this.power_status = power_status;
		}

		public String getSerial_number() {
			return serial_number;
		}

		public void setSerial_number(String serial_number) {
			this.serial_number = serial_number;
		}

		public String getService_vendor_name() {
			return service_vendor_name;
		}

		public void setService_vendor_name(String service_vendor_name) {
			this.service_vendor_name = service_vendor_name;
		}

		public String getThird_party_pile_id() {
			return third_party_pile_id;
		}

		public void setThird_party_pile_id(String third_party_pile_id) {
			this.third_party_pile_id = third_party_pile_id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public long getUpdated_at() {
			return updated_at;
		}

		public void setUpdated_at(long updated_at) {
			this.updated_at = updated_at;
		}

		public double getVolta() {
			return volta;
		}

		public void setVolta(double volta) {
			this.volta = volta;
		}

		public ChargeOrders.ChargeOrder.PayOrder getWallet() {
			return wallet;
		}

		public void setWallet(ChargeOrders.ChargeOrder.PayOrder wallet) {
			this.wallet = wallet;
		}

		public List<ChargingPortsBean> getCharging_ports() {
			return charging_ports;
		}

		public void setCharging_ports(List<ChargingPortsBean> charging_ports) {
			this.charging_ports = charging_ports;
		}

		public List<ScanDone.ScanDoneItem.ChargeStyle> getCharging_style() {
			return charging_style;
		}

		public void setCharging_style(List<ScanDone.ScanDoneItem.ChargeStyle> charging_style) {
			this.charging_style = charging_style;
		}

		public List<ScanDone.ScanDoneItem.ChargeStyle> getCharging_styles() {
			return charging_styles;
		}

		public void setCharging_styles(List<ScanDone.ScanDoneItem.ChargeStyle> charging_styles) {
			this.charging_styles = charging_styles;
		}

		public List<ParkBatt.ParkItem.Piles.Stand> getInterface_standards() {
			return interface_standards;
		}

		public void setInterface_standards(List<ParkBatt.ParkItem.Piles.Stand> interface_standards) {
			this.interface_standards = interface_standards;
		}
		
		/**
		 * 用充电订单中的充电桩信息填充本对象
		 */
		public ItemsBean createOrderToBike(ChargeOrders.ChargeOrder chargeOrder) {
			// Every pile value is read through chargeOrder.charging_pile. If the order or its pile
			// is null, this first read throws NullPointerException before any field of this object
			// changes.
			this.ampere = chargeOrder.charging_pile.ampere;
			this.area_name = chargeOrder.charging_pile.area_name;
			this.charging_interface = chargeOrder.charging_pile.charging_interface;
			//用哪些模式充
			this.charging_mode = chargeOrder.charging_pile.charging_mode;
			this.charging_port_idle_size = chargeOrder.charging_pile.charging_port_idle_size;
			//都有几个枪可以插
			this.charging_port_size = chargeOrder.charging_pile.charging_port_size;
			this.charging_style	= chargeOrder.charging_pile.charging_style;
			this.charging_styles = chargeOrder.charging_pile.charging_styles;
			this.created_at = chargeOrder.charging_pile.created_at;
			this.current_status = chargeOrder.charging_pile.current_status;
			
			this.gun_amount	 = chargeOrder.charging_pile.gun_amount;
					
			// Unlike the pile values around it, id comes from the order itself and not from
			// charging_pile.
			this.id = chargeOrder.id;
			this.interface_standards = chargeOrder.charging_pile.interface_standards;
					
			this.location = chargeOrder.charging_pile.location;
			this.phase_type = chargeOrder.charging_pile.phase_type;
			this.pincode = chargeOrder.charging_pile.pincode;
			this.power = chargeOrder.charging_pile.power;
			this.power_status =chargeOrder.charging_pile.power_status;
			this.serial_number = chargeOrder.charging_pile.serial_number;
			this.service_price =  chargeOrder.charging_pile.service_price;
			this.service_vendor_name = chargeOrder.charging_pile.service_vendor_name;
			this.third_party_pile_id = chargeOrder.charging_pile.third_party_pile_id;
			this.type = chargeOrder.charging_pile.type;
			this.updated_at = chargeOrder.charging_pile.updated_at;
			this.volta = chargeOrder.charging_pile.volta;
			// From here the values come from the order rather than its pile: its order record,
			// then quantity, port_number and charging_long_bike.
			this.wallet = chargeOrder.order;
			this.quantity = chargeOrder.quantity;

			this.port_number = chargeOrder.port_number;
			this.charging_long_bike = chargeOrder.charging_long_bike;

			// pile_fee_type is declared after this method. Field order in the class has no effect
			// on this assignment.
			this.pile_fee_type = chargeOrder.charging_pile.pile_fee_type;


			return this;

		}
		/**
		 * Only createOrderToBike sets this field. It has no getter or setter, so other code reads
		 * the public field directly.
		 */
		public String pile_fee_type;

		/**
		 * Copies the subset of pile fields that ScanDoneItem carries. Everything else keeps its
		 * previous value, which is null or zero on a fresh object: wallet, quantity, port_number,
		 * charging_ports, current_status, the port counts and the timestamps. parkItem must be
		 * non-null, or the first read throws NullPointerException.
		 */
		public ItemsBean createIdToBikeScanDone(ScanDone.ScanDoneItem parkItem){
			// id here is the scan item's id, whereas createOrderToBike stores the order's id.
			this.id = parkItem.id;
			this.type = parkItem.type;
			this.no = parkItem.no;
			this.serial_number = parkItem.serial_number;
			this.charging_mode = parkItem.charging_mode;
			this.location = parkItem.location;
			this.power_status = parkItem.power_status;
			this.gun_amount = parkItem.gun_amount;
			this.ampere = parkItem.ampere;
			this.volta = parkItem.volta;
			this.power = parkItem.power;
			this.pincode = parkItem.pincode;
			this.third_party_pile_id = parkItem.third_party_pile_id;
			// interface_standards and both charge style lists are the same List objects as in
			// parkItem, so later edits through either object show in both.
			this.interface_standards = parkItem.interface_standards;
			this.area_name = parkItem.area_name;
			this.charging_style = parkItem.charging_style;
			this.charging_styles = parkItem.charging_styles;
			return this;
		}

	}
	
}
