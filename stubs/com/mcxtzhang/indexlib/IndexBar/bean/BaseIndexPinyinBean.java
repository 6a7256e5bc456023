// Small replacement for IndexBar (com.mcxtzhang.indexlib): a list row that the index bar sorts and groups by the pinyin of its target text.
package com.mcxtzhang.indexlib.IndexBar.bean;

public abstract class BaseIndexPinyinBean {
    /** The letter (or a header row's own tag) shown on the index bar for this row's group. */
    private String baseIndexTag;
    private String baseIndexPinyin;

    /** The text whose pinyin orders this row. */
    public abstract String getTarget();

    /** false for rows that keep the tag they were given (header rows). */
    public boolean isNeedToPinyin() {
        return true;
    }

    /** Whether the row's group draws a title above it. */
    public boolean isShowSuspension() {
        return true;
    }

    /** The group title drawn above the row. */
    public String getSuspensionTag() {
        return baseIndexTag;
    }

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }
}
