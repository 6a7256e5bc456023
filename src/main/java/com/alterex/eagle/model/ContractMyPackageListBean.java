/*
 * Holds a package list grouped by name: each group has a list of packages with name, state, date
 * range, remaining and total shield, and an int type.
 */
package com.alterex.eagle.model;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 我的套餐列表
 */

public class ContractMyPackageListBean extends BaseViewModel{

    /**
     * items : [{"name":"轮径限价充值卡","packages":[{"name":"2017年免检套餐","state":"8000/10000","date":"2017-11-5至2017-12-3","left_shield":"1","total_shield":"1","type":1}]}]
     */

    public List<ItemsBean> items;

    /**
     * ItemsBean is a plain class, yet PackagesBean implements Serializable directly, so a package
     * can be serialized on its own without its group.
     */
    public static class ItemsBean {
        /**
         * name : 轮径限价充值卡
         * packages : [{"name":"2017年免检套餐","state":"8000/10000","date":"2017-11-5至2017-12-3","left_shield":"1","total_shield":"1","type":1}]
         */

        public String name;
        public List<PackagesBean> packages;

        public static class PackagesBean implements Serializable {
            /**
             * name : 2017年免检套餐
             * state : 8000/10000
             * date : 2017-11-5至2017-12-3
             * left_shield : 1
             * total_shield : 1
             * type : 1
             */

            public String name;
            /**
             * state holds progress as text, e.g. "8000/10000", not as numbers.
             */
            public String state;
            public String date;
            public String left_shield;
            public String total_shield;
            public int type;
        }
    }
}
