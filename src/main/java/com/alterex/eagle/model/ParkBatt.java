/*
 * Describes charging or parking sites on a map. ParkBatt wraps a list of ParkItem, and each
 * ParkItem exposes its Address coordinates as AMap LatLng or LatLonPoint values and formats
 * distances through AMapUtil.getFriendlyLength. Distance comes from several sources: a live
 * straight-line measurement from a given point, current_distance scaled from kilometres,
 * currdistance passed through unscaled, and a static search radius shared by every item. ParkItem
 * identity is its id alone, so lists and hash sets treat two items with the same id as equal. The
 * nested classes describe piles, fees, payment options and operators as plain fields.
 */
package com.alterex.eagle.model;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.alterex.eagle.amap.AMapUtil;

import java.util.List;

public class ParkBatt extends BaseViewModel {

    private static final long serialVersionUID = 1L;
    public List<ParkItem> items;

    /**
     * The coordinate and distance helpers below read address directly, so they need address to be
     * set before use.
     */
    public static class ParkItem extends BaseViewModel implements Park {
        private static final long serialVersionUID = 6783394180705155325L;

        @Override
        public String getParkName() {
            return name;
        }

        /**
         * Set when the object is constructed. setCurrTime can later refresh it to the moment of
         * the call.
         */
        private long currTime = System.currentTimeMillis();

        public int id;
        public String name;
        public String street_address;
        public int created_at;
        public int updated_at;
        public String type;
        public int comment_sum;
        public float score;
        public String building_status;
        public int total_charing_space;
        public int free_charing_space;
        public int total_parking_space;
        public int free_parking_space;
        public int charging_ports_sum;
        public int charging_ports_idle_sum;
        public String charge_count;
        public int slow_charge;
        public int fast_charge;
        public String etc;
        /**
         * A server-supplied text value. None of the distance helpers in this class read it.
         */
        public String distance;//服务器距离
        public Operator current_display_operator;
        public Address address;
        public List<String> imgs;

        public String  service_price;  //服务费
        public String  charging_fee_etc;

        public String  daily_start;
        public String  daily_end;

        public String day_c_price; //充电费用
        public String day_fee_mode;  //计费方式
        public int daliy_fee_cap;  //封顶
        public String charge_fee_etc;//充电费说明

        public List<ChargePayment> charge_payments;
        public String night_fee_mode;
        public String is_fee_new;
        public String night_start;
        public String night_end;

        public String day_start;
        public String day_end;

        public String  parking_fee_etc;
        public String pile_fee_type;
        public List<PileFee> pile_fees;

        public int volta_ac; // 交流电压
        public int volta_dc; //直流电压

        public String open_range;
        public String open_explanation;

        public boolean is_has_pile; //是否有充电桩
        public List<Piles> charging_piles; //充电桩列表
        public String pile_location;
        public String contact_phone; //联系电话
        public String holiday_start;
        public String holiday_end;

        public boolean is_fee;//是否计费
        public boolean is_charging_fee;

        /**
         * getParkDistance treats this value as kilometres and multiplies it by 1000 before
         * formatting.
         */
        public double  current_distance; //距离,单位公里
        /**
         * getCurrDistance passes this value to the formatter unscaled, unlike current_distance.
         */
        public double currdistance;

        /**
         * Static, so one value is shared by every ParkItem. Writing it for one item changes what
         * getSearchDistance reports for all items.
         */
        public static double mSearchDistance; //自定义搜索附近范围

        public boolean isRecent;

        /**
         * Delegates to getLocation, so each call builds a new LatLng from address.
         */
        public LatLng getPosition(){
            return  this.getLocation();
        }

        /**
         * Straight-line distance between locate and this site, as returned by
         * AMapUtils.calculateLineDistance in metres; the float result is widened to double.
         */
        public double getDistanceByLocate(LatLng locate) {
            return AMapUtils.calculateLineDistance(locate, getLocation());
        }

        public String getDistance(LatLng locate) {
            // A null locate short-circuits to the fixed text without touching address. Otherwise
            // the metre distance is truncated to an int before formatting, so 1234.9 becomes 1234.
            if (locate == null) return "0km";
            return AMapUtil.getFriendlyLength((int) AMapUtils.calculateLineDistance(locate, getLocation()));
        }

        public String getParkDistance() {
            // Kilometres are converted to whole metres by truncation. For example, 1.2345 becomes
            // 1234.5, which becomes 1234.
            return AMapUtil.getFriendlyLength((int) (current_distance * 1000));
        }

        public String getCurrDistance() {
            // The cast drops any fraction without rounding.
            return AMapUtil.getFriendlyLength((int) (currdistance));
        }

        public String getSearchDistance() {
            // Reads the shared static radius and truncates it to an int.
            return AMapUtil.getFriendlyLength((int) mSearchDistance);
        }

        /**
         * Builds the search-services point type; it takes latitude first, the same as LatLng.
         */
        public LatLonPoint getLatLonPoint(){
            return  new LatLonPoint(address.latitude, address.longitude);
        }

        /**
         * getPosition, getLocation and getLatLon all return a new LatLng with identical
         * coordinates. If the coordinates were never set, they default to 0.0 and 0.0.
         */
        public LatLng getLocation(){
            return new LatLng(address.latitude, address.longitude);
        }

        public LatLng getLatLon(){
            return new LatLng(address.latitude, address.longitude);
        }

        public long getCurrTime() {
            return currTime;
        }

        // the argument is ignored; the current time is always stored
        public void setCurrTime(long currTime) {
            this.currTime = System.currentTimeMillis();
        }

        @Override
        public boolean equals(Object o) {
            // Only id is compared, so two items with different names or addresses but the same id
            // are equal.
            if (o == null || !(o instanceof ParkItem)) return false;
            if (this.id == ((ParkItem) o).id) return true;
            return false;
        }

        @Override
        public int hashCode() {
            // Returns id, which keeps the hash consistent with the id-only equals.
            return id;
        }



        public static class Piles extends BaseViewModel {
            private static final long serialVersionUID = 8736367963547927313L;
            public int id;
            /**
             * Pile timestamps are long here, while ParkItem's are int.
             */
            public long created_at;
            public long updated_at;
            public String type;
            public String service_vendor_name;
            public String service_price;
            public int charging_port_size;
            public int charging_port_idle_size;
            public int gun_amount;
            public String no;
            public String serial_number;
            public String location;
            public String pincode;
            public String charging_mode;
            public String charging_interface;
            public String phase_type;
            public int volta;
            public String dc_ac;
            public double ampere;
            public String power;
            public String explain;
            public String power_status;
            public boolean is_cec;
            public String area_name;
            public String third_party_pile_id;
            public String current_status;
            public String pile_fee_type;

            public String[] timing_type;
            public List<Stand> interface_standards;

            public List<ScanDone.ScanDoneItem.ChargeStyle> charging_styles;
            /**
             * This initialiser copies whatever charging_styles holds when the object is built.
             * That is null, because charging_styles has no initialiser. Later assignments to
             * either field don't change the other.
             */
            public List<ScanDone.ScanDoneItem.ChargeStyle> charging_style = charging_styles;

            /**
             * Reuses the car brand type from CarInfoShow rather than defining one here.
             */
            public CarInfoShow.UserCar.CarBrand car_brand;

            public static class Stand extends BaseViewModel {
                private static final long serialVersionUID = 4141221563481268181L;
                public int id;
                public int created_at;
                public int updated_at;
                public String type;
                public String name;

            }

        }

        public static class Address extends BaseViewModel {
            private static final long serialVersionUID = -1416464846972166213L;
            public int id;
            public int created_at;
            public int updated_at;
            public String type;
            public String district_name;
            public String city_name;
            public String province_name;
            public String street;
            public double longitude;
            /**
             * Read by getLocation, getLatLon and getLatLonPoint; as a primitive double it defaults
             * to 0.0 when never set.
             */
            public double latitude;
        }

        public static class PileFee extends BaseViewModel {
            private static final long serialVersionUID = -5956250695058609145L;

            public int id;
            public int created_at;
            public int updated_at;
            public String type;
            public String fee_start;
            public String fee_end;
            /**
             * Fee amounts are kept as strings, so any arithmetic on them needs parsing first.
             */
            public String fee_price; // 充电费用
            public String total_price; // 总费用
            public String service_price; //服务费
        }

        public static class ChargePayment extends BaseViewModel {
            private static final long serialVersionUID = -8987815087198913417L;
            public int id;
            public int created_at;
            public int updated_at;
            public String type;
            public String name;
            public String charge_payment_type;
            public String etc;
        }

        public static class Operator extends BaseViewModel {
            private static final long serialVersionUID = -285508759360118315L;
            public int id;
            public String name;
            public long created_at;
            public long updated_at;
            public String type;
            public String landmark_img_url;
            public String contact_phone;
            public boolean is_thirdparty; //true时,表示第三方运营商
            public Avatar avatar;
            /**
             * Several payment types are held as an array of strings.
             */
            public String[] pay_type;
            public String cs_phone;

            public static class Avatar extends BaseViewModel {
                private static final long serialVersionUID = -6837873336974034708L;
                public String org_url;
                public String large_url;
                public String small_url;
            }
        }
    }

    /**
     * An empty class with a lowercase name. Nothing in ParkBatt declares a field of this type.
     */
    public static class meta {
    }
}
