/*
 * A city row whose pinyin index comes from its city name, because getTarget returns city for the
 * index bar's sorting.
 */
package com.alterex.eagle.adapter.filter.bean;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * 城市列表的一行：按城市名的拼音排序、分组
 */
public class CityBean extends BaseIndexPinyinBean {

    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getTarget() {
        return city;
    }
}
