// Stand-in for the AMap search SDK: the keyword and city of an input-tips request.
package com.amap.api.services.help;

/** No tips come here, so the stand-in Inputtips reads neither. */
public class InputtipsQuery {
    public InputtipsQuery(String keyword, String city) {
    }
}
