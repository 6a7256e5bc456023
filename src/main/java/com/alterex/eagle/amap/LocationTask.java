/*
 * Wraps an AMap location client. startSingleLocate or startLocate configures the client and starts
 * it, and the client calls back onLocationChanged. Each fix becomes a PositionEntity (coordinates,
 * address, city, district, province) for the one registered OnLocationGetListener; a failed fix
 * passes the AMap error code instead. getInstance shares one instance through a static field until
 * onDestroy clears it. onDestroy also destroys the client, so that instance is not meant to be
 * started again.
 */
package com.alterex.eagle.amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位：把高德定位的结果转成 PositionEntity 交给 OnLocationGetListener，
 * 失败时给出高德的错误码。
 */
public class LocationTask implements AMapLocationListener {

    /**
     * Shared instance handed out by getInstance. onDestroy resets it to null, so a later
     * getInstance builds a fresh client.
     */
    private static LocationTask mLocationTask;
    private AMapLocationClient mLocationClient;
    /**
     * Holds one listener at a time; setting a new one replaces the old one.
     */
    private OnLocationGetListener mOnLocationGetListener;

    public LocationTask(Context context) {
        // The application context keeps the client from holding on to a short-lived screen.
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        mLocationClient.setLocationListener(this);
    }

    public static LocationTask getInstance(Context context) {
        if (mLocationTask == null) {
            mLocationTask = new LocationTask(context);
        }
        return mLocationTask;
    }

    public void setOnLocationGetListener(OnLocationGetListener onGetLocationListener) {
        mOnLocationGetListener = onGetLocationListener;
    }

    public void removeOnLocationGetListener(OnLocationGetListener onGetLocationListener) {
        // Clears the slot only when the given listener is the current one, so a screen that was
        // already replaced cannot unregister its successor.
        if (mOnLocationGetListener == onGetLocationListener) {
            mOnLocationGetListener = null;
        }
    }

    /**
     * 定位一次
     */
    public void startSingleLocate() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    /**
     * 连续定位，直到 stopLocate
     */
    public void startLocate() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(false);
        // Asks for one fix every 8000 ms, that is every 8 seconds, until stopLocate.
        option.setInterval(8000);
        option.setNeedAddress(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    public void stopLocate() {
        mLocationClient.stopLocation();
    }

    public void onDestroy() {
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        mOnLocationGetListener = null;
        if (mLocationTask == this) {
            mLocationTask = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A result that arrives with no listener registered is dropped, not kept for later.
        if (mOnLocationGetListener == null || amapLocation == null) {
            return;
        }
        if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            PositionEntity entity = new PositionEntity(amapLocation.getLatitude(), amapLocation.getLongitude(),
                    amapLocation.getAddress(), amapLocation.getCity(), amapLocation.getDistrict());
            entity.province = amapLocation.getProvince();
            mOnLocationGetListener.onLocationGet(entity);
        } else {
            mOnLocationGetListener.onLocationFailed(amapLocation.getErrorCode());
        }
    }
}
