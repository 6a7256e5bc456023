/*
 * Text helpers for map screens: a friendly distance string and a blank-string test.
 */
package com.alterex.eagle.amap;

import java.text.DecimalFormat;

/**
 * 地图相关的文字工具
 */
public class AMapUtil {

    /**
     * 距离文字：1000 米以下为 "850米"，以上为 "1.2公里"
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter >= 1000) {
            // Example: 1234 m gives 1.234, formatted with one decimal as 1.2公里, while 999 m stays
            // 999米.
            return new DecimalFormat("##0.0").format(lenMeter / 1000f) + "公里";
        }
        return lenMeter + "米";
    }

    public static boolean IsEmptyOrNullString(String s) {
        // A string of only whitespace counts as empty.
        return s == null || s.trim().length() == 0;
    }
}
