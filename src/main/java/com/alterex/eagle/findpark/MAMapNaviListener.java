package com.alterex.eagle.findpark;

import android.content.Context;

/**
 * The navigation listener of com.alterex.eagle.amap.navi under the name this package uses.
 */
public class MAMapNaviListener extends com.alterex.eagle.amap.navi.MAMapNaviListener {

    public MAMapNaviListener(Context context) {
        super(context);
    }
}
