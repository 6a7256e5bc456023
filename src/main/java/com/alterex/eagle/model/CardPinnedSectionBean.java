/*
 * Turns a flat list of card account records into rows for a sectioned list: getData groups records
 * by the date part of created_at and emits a SECTION row for each group followed by its ITEM rows.
 * Each row wraps one CardAccountDetail.ItemsBean, and toString shows its created_at, which is the
 * date for a section and the time remainder for an item. getData rewrites created_at on the input
 * records, so the list passed in no longer holds full timestamps afterwards.
 */
package com.alterex.eagle.model;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CardPinnedSectionBean
{
    // 0是item  1是分组
    public final int type;
    // 存放内容数据
    public final CardAccountDetail.ItemsBean detail;
    // 在sectionlist中的位置
    public int sectionPosition;
    // 在listAdapter中的位置
    public int listPosition;

    public int getSectionPosition()
    {
        return sectionPosition;
    }

    public void setSectionPosition(int sectionPosition)
    {
        this.sectionPosition = sectionPosition;
    }

    public CardAccountDetail.ItemsBean getDetail()
    {
        return detail;
    }

    public int getListPosition()
    {
        return listPosition;
    }

    public void setListPosition(int listPosition)
    {
        this.listPosition = listPosition;
    }

    /**
     * Row kinds stored in type; getData uses SECTION for date keys and ITEM for records.
     */
    public final static int ITEM = 0;
    public final static int SECTION = 1;

    //有参构造
    public CardPinnedSectionBean(int type, CardAccountDetail.ItemsBean detail)
    {
        this.type = type;
        this.detail = detail;
    }

    //有参构造
    public CardPinnedSectionBean(int type, CardAccountDetail.ItemsBean detail, int sectionPosition, int listPosition)
    {
        this.type = type;
        this.detail = detail;
        this.sectionPosition = sectionPosition;
        this.listPosition = listPosition;
    }

    // 要显示的日期
    @Override
    public String toString()
    {
        return detail.getCreated_at();
    }


    //按日期分组，生成分组和条目的列表数据
    public static ArrayList<CardPinnedSectionBean> getData(List<CardAccountDetail.ItemsBean> warnDetails)
    {
        //返回的数据集合
        ArrayList<CardPinnedSectionBean> arrayList = new ArrayList<CardPinnedSectionBean>();
        //分组--详情集合
        Map<CardAccountDetail.ItemsBean, List<CardAccountDetail.ItemsBean>> map = new LinkedHashMap<CardAccountDetail.ItemsBean, List<CardAccountDetail.ItemsBean>>();

        //当前分组
        CardAccountDetail.ItemsBean dateTemp = new CardAccountDetail.ItemsBean();
        //将数据集合转变为键值对的形式
        for (int i = 0; i < warnDetails.size(); i++)
        {
            // Groups only consecutive records: keys compare by identity, so a date that reappears
            // after another opens a second group, e.g. dates A, A, B, A give groups A(2), B(1),
            // A(1). Nothing here sorts the input; groups follow input order.
            String date;
            try
            {
                //截取日期部分
                date = exchangeStringDate(warnDetails.get(i).getCreated_at());
                //日期变化时新建一个分组
                if (dateTemp.getCreated_at() != null && !"".equals(dateTemp.getCreated_at()) && (!dateTemp.getCreated_at().toString().equals(date)))
                {
                    // A new key object starts a new group; the first record skips this because the
                    // initial key's date is null.
                    dateTemp = new CardAccountDetail.ItemsBean();
                }
                // A record whose created_at has 10 or fewer characters yields a null date, which
                // clears the key's date, so the next record joins this group and its date replaces
                // the key's.
                dateTemp.setCreated_at(date);
                //获得详情数据集合
                List<CardAccountDetail.ItemsBean> value = map.get(dateTemp);
                //该分组还没有集合时新建
                if (value == null)
                {
                    value = new ArrayList<CardAccountDetail.ItemsBean>();
                }
                // Example: "2016-11-22 10:30:00" files under key date "2016-11-22" and is left
                // holding " 10:30:00", with the leading space kept.
                CardAccountDetail.ItemsBean warnDetail = warnDetails.get(i);
                //获取其中详细内容的time
                String createdAt = warnDetail.getCreated_at();
                //截取时间部分
                createdAt = exchangeStringTime(createdAt);
                //条目只保留时间
                warnDetails.get(i).setCreated_at(createdAt);
                //添加到集合中
                value.add(warnDetails.get(i));
                //添加到Map集合中
                map.put(dateTemp, value);
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        //遍历map集合
        Iterator<Map.Entry<CardAccountDetail.ItemsBean, List<CardAccountDetail.ItemsBean>>> it = map.entrySet().iterator();
        // Walks groups in insertion order, which the LinkedHashMap keeps, so sections appear in
        // the order their first record arrived.
        while (it.hasNext())
        {
            // Rows use the two-argument constructor, so sectionPosition and listPosition stay 0
            // for callers to fill.
            Map.Entry<CardAccountDetail.ItemsBean, List<CardAccountDetail.ItemsBean>> entry = it.next();
            //获取key
            CardAccountDetail.ItemsBean key = entry.getKey();
            //添加分组
            arrayList.add(new CardPinnedSectionBean(SECTION, key));

            for (CardAccountDetail.ItemsBean item : entry.getValue())
            {
                //添加条目
                arrayList.add(new CardPinnedSectionBean(ITEM, item));
            }
        }
        // Empty input gives an empty list; a null list throws NullPointerException at size().
        return arrayList;
    }


    //时间类型转化
    //2016-11-22
    public static String exchangeStringDate(String dateString) throws ParseException
    {
        //时间字符串不为空
        if (dateString != null && dateString.length() > 10)
        {
            //截取前10位，即 2012-09-08 形式
            return dateString.substring(0, 10);
        }
        // Returns null for null input or strings of 10 characters or fewer, e.g. "2016-11-22"
        // alone gives null.
        return null;
    }

    //截取日期之后的时间部分
    public static String exchangeStringTime(String dateString) throws ParseException
    {
        //时间字符串不为空
        if (dateString != null && dateString.length() > 10)
        {
            //截取字符串
            return dateString.substring(10, dateString.length());
        }
        // Returns null for the same short inputs; otherwise everything from index 10 on, including
        // the separator.
        return null;
    }
}
