// Stand-in for the AMap location SDK: a location client that reports a position taken from a setting.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no positioning here. startLocation reports one position, read from the system property
 * amap.location ("lat,lng[,city[,district[,province[,address]]]]", default People's Square, Shanghai),
 * through the listener on the main looper. A value that does not parse reports error code
 * ERROR_CODE_FAILURE_LOCATION. Without needAddress the address parts stay empty.
 */
public class AMapLocationClient {
    static final String DEFAULT = "31.2304,121.4737,上海市,黄浦区,上海市,上海市黄浦区人民大道";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(locate(option.isNeedAddress()));
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }

    static AMapLocation locate(boolean needAddress) {
        String[] f = System.getProperty("amap.location", DEFAULT).split(",", -1);
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = needAddress && f.length > i + 2 ? f[i + 2].trim() : "";
        }
        try {
            return new AMapLocation(AMapLocation.LOCATION_SUCCESS, Double.parseDouble(f[0].trim()),
                    Double.parseDouble(f[1].trim()), names[2], names[0], names[1], names[3]);
        } catch (RuntimeException e) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, 0, 0, "", "", "", "");
        }
    }
}
