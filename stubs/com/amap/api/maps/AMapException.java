// Stand-in for the AMap map SDK: the error of a map call that cannot be done (such as opening the AMap app).
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
