/*
 * Holds the state of one map search: the city and address text, three PositionEntity points (the
 * search result, the device location and a separate own-position value), a show flag, the owning
 * Activity, a key string and a car-or-bike string. Every accessor stores or returns its field as
 * is, with no checks, copies or defaults. All fields start as null or false.
 */
package com.alterex.eagle.model.map;

import android.app.Activity;

import com.alterex.eagle.amap.PositionEntity;

public class Filter {
    private String city;
    private String addres;
    private PositionEntity searchEntity;
    private PositionEntity myLocation;
    private PositionEntity mMyPosition;
    /**
     * isShow, mAct, key and carOrBike have package access, so code in this package can read or
     * write them directly without their setters.
     */
    boolean isShow;
    /**
     * Keeps a live Activity reference for as long as this Filter is kept.
     */
    Activity mAct;
    String key;
    String carOrBike;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddres() {
        return addres;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }

    public PositionEntity getSearchEntity() {
        return searchEntity;
    }

    public void setSearchEntity(PositionEntity searchEntity) {
        this.searchEntity = searchEntity;
    }

    public PositionEntity getmMyPosition() {
        return mMyPosition;
    }

    public void setmMyPosition(PositionEntity mMyPosition) {
        this.mMyPosition = mMyPosition;
    }


    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }



    public Activity getmAct() {
        return mAct;
    }

    public void setmAct(Activity mAct) {
        this.mAct = mAct;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCarOrBike() {
        return carOrBike;
    }

    public void setCarOrBike(String carOrBike) {
        this.carOrBike = carOrBike;
    }

    public PositionEntity getMyLocation() {
        return myLocation;
    }

    public void setMyLocation(PositionEntity myLocation) {
        this.myLocation = myLocation;
    }
}
