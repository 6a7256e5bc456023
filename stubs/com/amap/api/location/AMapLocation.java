// Stand-in for the AMap location SDK: a located position with its address parts and error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 6;

    private int errorCode;
    private String province = "";
    private String city = "";
    private String district = "";
    private String address = "";

    /**
     * Values are set only here; the SDK's class also has public setters for them.
     */
    AMapLocation(int errorCode, double latitude, double longitude, String province, String city,
                 String district, String address) {
        super("lbs");
        this.errorCode = errorCode;
        setLatitude(latitude);
        setLongitude(longitude);
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
        setTime(System.currentTimeMillis());
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
