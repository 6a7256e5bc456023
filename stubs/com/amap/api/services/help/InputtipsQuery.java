// Stand-in for the AMap search SDK: the keyword and city of an input-tips request.
package com.amap.api.services.help;

public class InputtipsQuery {
    private final String keyword;
    private final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCity() {
        return city;
    }

    /** No tips come here, so limiting them to the city changes nothing. */
    public void setCityLimit(boolean cityLimit) {
    }
}
