/*
 * Holds one postal address with contact name and phone, and builds display text from its parts.
 */
package com.alterex.eagle.model;

public class AccountAddress extends BaseViewModel{

    /**
     * id : 1
     * created_at : 1486540231
     * updated_at : 1486540231
     * name : name
     * province_name : 省
     * city_name : 市
     * district_name : 县
     * district_code : 4564546
     * street : 街道
     */

    public String city_name;
    public String district_code;
    public String district_name;
    public int id;
    public String name;
    public String phone;
    public String province_name;
    public String street;
    /**
     * Concatenates with no separator; a null part prints as "null".
     */
    public String getArea()
    {
        return province_name + city_name + district_name;
    }
    public String getAddress()
    {
        return province_name + city_name + district_name + street;
    }

    public long created_at;
    public long updated_at;

    /**
     * Puts the full-width space from the format string between name and phone.
     */
    public String getOwner()
    {
        return String.format("%s　%s", name, phone);
    }

}
