/*
 * A header entry for the city page that holds a list of city names, a fixed suspension title and
 * an index bar letter.
 */
package com.alterex.eagle.adapter.filter.bean;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

/**
 * 城市页的头部（定位城市、热门城市、全部城市）：不参与拼音排序，
 * 悬停标题是 suspensionTag，索引栏上的字是 indexBarTag。
 */
public class CityHeaderBean extends BaseIndexPinyinBean {

    private List<String> cityList;
    private String suspensionTag;

    public CityHeaderBean(List<String> cityList, String suspensionTag, String indexBarTag) {
        this.cityList = cityList;
        this.suspensionTag = suspensionTag;
        setBaseIndexTag(indexBarTag);
    }

    public List<String> getCityList() {
        return cityList;
    }

    @Override
    public String getTarget() {
        // There is no target text and isNeedToPinyin is false, so the entry is not converted to
        // pinyin; its index letter is the indexBarTag set in the constructor.
        return null;
    }

    @Override
    public boolean isNeedToPinyin() {
        return false;
    }

    @Override
    public String getSuspensionTag() {
        return suspensionTag;
    }
}
