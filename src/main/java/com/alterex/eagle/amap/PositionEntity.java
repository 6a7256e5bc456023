/*
 * Serializable holder for one position: coordinates, address parts, and the time the object was
 * created. It converts to an AMap LatLng and builds a short district-and-city label.
 */
package com.alterex.eagle.amap;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

public class PositionEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 纬度 **/
    public double latitue;
    /** 经度 **/
    public double longitude;
    /** 地址 **/
    public String address;
    /** 省份 **/
    public String province;
    /** 城市 **/
    public String city;
    /** 地区 **/
    public String district;
    /** 定位时间 **/
    public long searchTime = System.currentTimeMillis();

    public PositionEntity() {
    }

    public PositionEntity(double lat, double longt) {
        latitue = lat;
        longitude = longt;
    }

    public PositionEntity(double lat, double lont, String address, String city, String area) {
        latitue = lat;
        longitude = lont;
        this.address = address;
        this.city = city;
        this.district = area;
    }
    
 

    /**
     * 获得位置经纬度
     * @return
     */
    public LatLng getLatlng() {
        return new LatLng(latitue, longitude);
    }

    /**
     * 获得城市区域
     * @return
     */
    public String getLocateCity() {
        StringBuffer str = new StringBuffer();
        // Joins district and city with a full-width comma; district "A" and city "B" give "A，B",
        // and a null field prints as "null".
        str.append("").append(district).append("，").append(city);
        return str.toString();
    }

    public String toString() {
        // Null address, city or district fields appear as "null" in the output.
        return latitue +", " +longitude+","+address+","+city+","+district;
    }
}
