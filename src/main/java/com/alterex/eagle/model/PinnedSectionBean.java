/*
 * Flattens account detail records into rows for a sectioned list. getData takes a list of
 * AccountDetails.ItemsBean and groups runs of consecutive records that share the same first ten
 * characters of trading_time. For each group it emits one SECTION row, whose detail is a new
 * ItemsBean holding that date, followed by one ITEM row per record. While doing so it rewrites
 * each input record's trading_time to the text after index 10, so the caller's list is changed.
 * sectionPosition and listPosition are filled only by the four-argument constructor or the
 * setters, and getData uses neither, so they stay 0 for its rows.
 */
package com.alterex.eagle.model;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表分节模型
 */

public class PinnedSectionBean {
    /**
     * Either SECTION (1) for a date header row or ITEM (0) for a record row.
     */
    public final int type;//分节头类型
    public static final int SECTION = 1; //分节标识
    public static final int ITEM = 0;
    /**
     * For SECTION rows this is a header object created by getData that holds only a date. For ITEM
     * rows it is the caller's own record.
     */
    public final AccountDetails.ItemsBean detail;
    public int sectionPosition;
    public int listPosition;

    public int getSectionPosition() {
        return sectionPosition;
    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public AccountDetails.ItemsBean getDetail() {
        return detail;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public PinnedSectionBean(int type, AccountDetails.ItemsBean detail) {
        this.type = type;
        this.detail = detail;
    }

    public PinnedSectionBean(int type, AccountDetails.ItemsBean detail, int sectionPosition, int listPosition) {
        this.type = type;
        this.detail = detail;
        this.sectionPosition = sectionPosition;
        this.listPosition = listPosition;
    }

    //将金额明细按日期分组变成pinnedbean集合
    public static ArrayList<PinnedSectionBean> getData(List<AccountDetails.ItemsBean> warnlist) {

        //当前日期的分节对象
        AccountDetails.ItemsBean detail = new AccountDetails.ItemsBean();
        //临时存放本次传入数据
        Map<AccountDetails.ItemsBean, List<AccountDetails.ItemsBean>> map = new LinkedHashMap<>();
        //大list存放数据
        ArrayList<PinnedSectionBean> list = new ArrayList<PinnedSectionBean>();

        // A record whose trading_time has at most 10 characters gets a null date here.
        String date = null;
        // An empty input yields an empty list, and a null input throws NullPointerException.
        for (int i = 0; i < warnlist.size(); i++) {
            try {
                date = exchangeStringDate(warnlist.get(i).getTrading_time());
                // A new header is made only when the current header already has a non-empty date
                // that differs from this record's date, so only consecutive equal dates share a
                // header. A header whose date is null or empty is never replaced here; it is
                // relabelled with the next record's date instead.
                if (detail.getTrading_time() != null && !"".equals(detail.getTrading_time()) && !detail.getTrading_time().toString().equals(date))
                    detail = new AccountDetails.ItemsBean();
                detail.setTrading_time(date);
                // Looks up the list for the current header. A header reused from the previous
                // iteration returns the list already built for it.
                List<AccountDetails.ItemsBean> warnDetails = map.get(detail);

                if (warnDetails == null) {
                    warnDetails = new ArrayList<>();
                }

                String time = warnlist.get(i).getTrading_time();
                String exchangeStringTime = exchangeStringTime(time);
                // The date is read before this overwrite, because after it the record keeps only
                // the part after index 10.
                warnlist.get(i).setTrading_time(exchangeStringTime);
                warnDetails.add(warnlist.get(i));

                // Put after every record, so a header's entry is stored even when its list was
                // created fresh in this iteration.
                map.put(detail, warnDetails);
            } catch (ParseException e) {
                // The catch is per record, so a failure skips only that record and the loop
                // continues.
                e.printStackTrace();
            }
        }

        // LinkedHashMap iterates in insertion order, so sections appear in the order their first
        // record was met, each followed by its records in input order.
        Iterator<Map.Entry<AccountDetails.ItemsBean, List<AccountDetails.ItemsBean>>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<AccountDetails.ItemsBean, List<AccountDetails.ItemsBean>> entry = entries.next();
            AccountDetails.ItemsBean key = entry.getKey();
            list.add(new PinnedSectionBean(SECTION, key));
            for (AccountDetails.ItemsBean warnDetails : entry.getValue()) {
                list.add(new PinnedSectionBean(ITEM, warnDetails));
            }
        }
        return list;
    }

    /**
     * 取日期时间字符串的前10位日期部分
     *
     * @param dateTime
     * @return 日期部分,长度不超过10时返回null
     * @throws ParseException
     */
    public static String exchangeStringDate(String dateTime) throws ParseException {
        // For a 19-character "YYYY-MM-DD hh:mm:ss" this returns "YYYY-MM-DD". A string of exactly
        // 10 characters returns null, because the length must exceed 10.
        if (dateTime != null && dateTime.length() > 10)
            return dateTime.substring(0, 10);
        return null;
    }

    /**
     * 取日期时间字符串第10位之后的时间部分
     *
     * @param dateTime
     * @return 时间部分,长度不超过10时返回null
     * @throws ParseException
     */
    public static String exchangeStringTime(String dateTime) throws ParseException {
        if (dateTime != null && dateTime.length() > 10)
            return dateTime.substring(10, dateTime.length());
        return null;
    }


    @Override
    public String toString() {
        // Header rows return their date. Item rows return the time part that getData wrote into
        // the record.
        return detail.getTrading_time();
    }
}
