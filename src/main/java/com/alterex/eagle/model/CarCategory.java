/*
 * Holds a list of car category entries, each with id, name, type and timestamps held as double.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 车品牌系列
 */
public class CarCategory extends BaseViewModel
{
    private static final long serialVersionUID = -8356190097608392280L;
    public List<CarCateInfo> items;

    public static class CarCateInfo extends BaseViewModel
    {
        private static final long serialVersionUID = -2446989238703063039L;

        public int id;
        public String name;
        /**
         * Timestamps are double here, unlike the int or long used in other beans.
         */
        public double created_at;
        public double updated_at;
        public String type;
    }

}
