/*
 * Holds a list of address items with meta and references blocks; each item carries region parts,
 * street, contact, type and a default flag, and builds display text from its regions.
 */
package com.alterex.eagle.model;

import java.util.List;

public class AddressList extends BaseViewModel {

    /**
     * references : []
     * items : [{"id":4,"created_at":1486687720,"updated_at":1486687720,"name":"","phone":"","province_name":"","city_name":"","district_name":"","district_code":"000","street":"","type":""}]
     * meta : {}
     */

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    /**
     * Empty holder for the meta object.
     */
    public static class MetaBean extends BaseViewModel {

    }

    public static class ItemsBean extends BaseViewModel {
        /**
         * id : 4
         * created_at : 1486687720
         * updated_at : 1486687720
         * name :
         * phone :
         * province_name :
         * city_name :
         * district_name :
         * district_code : 000
         * street :
         * type :
         */

        public int id;
        public int created_at;
        public int updated_at;
        public String name;
        public String phone;
        public String province_name;
        public String city_name;
        public String district_name;
        public String district_code;
        public String street;
        public String type;
        /**
         * Marks the default address; it is false unless set.
         */
        public boolean whether_default;

        /**
         * Same concatenation as AccountAddress.getArea: no separator, and a null part prints as
         * "null".
         */
        public String getArea() {
            return province_name + city_name + district_name;
        }

        /**
         * Appends street to the area text, e.g. parts "P", "C", "D", "S" give "PCDS".
         */
        public String getAddress() {
            return province_name + city_name + district_name + street;
        }
    }
}
