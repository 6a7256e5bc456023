/*
 * Models a list of parking or charging sites, each ItemsBean combining an address with string
 * coordinates, operator display info, build status, free space count, charging-mode data and a
 * client-side distance. getLocation turns the address's latitude and longitude strings into an
 * AMap LatLng, and getPosition just returns that result, so both depend on address being filled.
 * currentDistance does not appear in the sample payload; it is set through its setter and read
 * back unchanged. Private fields are reached through getter and setter pairs, while the rest are
 * public.
 */
package com.alterex.eagle.model;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class NewParkItem extends BaseViewModel {
    /**
     * The int literal widens to the long this constant requires.
     */
    private static final long serialVersionUID =1234567;
    /**
     * address : {"province_name":"上海市","city_name":"上海市","district_name":"黄浦区","country_name":"中国大陆","longitude":"121.474100","latitude":"31.224297"}
     * building_status : WPA
     * created_at : 1498724400
     * current_display_operator : {"operator_name":"车场测试","is_thirdparty":1,"landmark_img_url":""}
     * free_charing_space : 3
     * id : 998
     * is_deleted : false
     * name : server生成车场2
     * type : general
     * updated_at : 1499074000
     */

    public List<ItemsBean> items;

    public static class ItemsBean extends BaseViewModel {
        private static final long serialVersionUID = 1234568L;

        private int pile_current_status;//充电桩可否使用状态（数字0表示不可用，数字1表示可用）','


        private PileChargingModeBean pile_charging_mode;


        private String city_name;




        /**
         * 我们自定义
         */

        public float currentDistance;


        public float getCurrentDistance() {
            return currentDistance;
        }

        public void setCurrentDistance(float currentDistance) {
            this.currentDistance = currentDistance;
        }

        /**
         * Builds a new LatLng on every call by delegating to getLocation, so it throws in the same
         * cases.
         */
        public LatLng getPosition(){
            return getLocation();
        }
        //增加city_name 他放城市
        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }
        public int getPile_current_status() {
            return pile_current_status;
        }

        public void setPile_current_status(int pile_current_status) {
            this.pile_current_status = pile_current_status;
        }

        public PileChargingModeBean getPile_charging_mode() {
            return pile_charging_mode;
        }

        public void setPile_charging_mode(PileChargingModeBean pile_charging_mode) {
            this.pile_charging_mode = pile_charging_mode;
        }

        public String getParking_area_open_range() {
            return parking_area_open_range;
        }

        public void setParking_area_open_range(String parking_area_open_range) {
            this.parking_area_open_range = parking_area_open_range;
        }

        public boolean isParking_area_is_fee() {
            return parking_area_is_fee;
        }

        public void setParking_area_is_fee(boolean parking_area_is_fee) {
            this.parking_area_is_fee = parking_area_is_fee;
        }

        private String parking_area_open_range;

        private boolean parking_area_is_fee;

        private int parking_area_operator_id;

        public int getParking_area_operator_id() {
            return parking_area_operator_id;
        }

        public void setParking_area_operator_id(int parking_area_operator_id) {
            this.parking_area_operator_id = parking_area_operator_id;
        }

        /**
         * 由地址中的经纬度生成坐标
         */
        public LatLng getLocation() {
            // address and both coordinate strings must be present and numeric: a null address or a
            // null string throws NullPointerException, and non-numeric text throws
            // NumberFormatException; for the sample, "31.224297" and "121.474100" parse to
            // latitude 31.224297 and longitude 121.474100.
            double latitude = Double.parseDouble(address.latitude);
            double longitude = Double.parseDouble(address.longitude);
            // LatLng takes latitude first and longitude second; swapping them would place the
            // point elsewhere.
            return new LatLng(latitude, longitude);
        }

        public AddressBean address;
        public String building_status;
        public int created_at;
        public CurrentDisplayOperatorBean current_display_operator;
        /**
         * Spelled free_charing_space to match the key in the sample.
         */
        public int free_charing_space;
        public int id;
        public boolean is_deleted;
        public String name;
        public String type;
        public int updated_at;

        public static class AddressBean extends BaseViewModel {
            private static final long serialVersionUID =12345610;
            public String province_name;
            public String city_name;
            public String district_name;
            public String country_name;
            /**
             * Coordinates are Strings here and are converted only in getLocation.
             */
            public String longitude;
            public String latitude;
        }


        /**
         * Both values stay private behind accessors; nothing here derives or checks them.
         */
        public static class PileChargingModeBean extends BaseViewModel {

            private static final long serialVersionUID =12345611;
            private int kc;
            private int mc;


            public int getKc() {
                return kc;
            }

            public void setKc(int kc) {
                this.kc = kc;
            }

            public int getMc() {
                return mc;
            }

            public void setMc(int mc) {
                this.mc = mc;
            }
        }

        public static class CurrentDisplayOperatorBean extends BaseViewModel {
            private static final long serialVersionUID = 1234569;

            public String operator_name;
            /**
             * An int in the sample (1), not a boolean.
             */
            public int is_thirdparty;
            public String landmark_img_url;

        }
    }
}
