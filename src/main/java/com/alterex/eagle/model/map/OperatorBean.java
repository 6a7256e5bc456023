/*
 * Lists the operators that can be chosen in a filter; each item pairs the key that goes back to
 * the server with the name to show and a small_url string.
 */
package com.alterex.eagle.model.map;

import com.alterex.eagle.model.BaseViewModel;

import java.util.List;

/**
 * 筛选用的运营商列表（operator_list）
 */
public class OperatorBean extends BaseViewModel {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean extends BaseViewModel {
        // 回传给服务器的运营商 id
        private String key;
        // 运营商名称
        private String value;
        private String small_url;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getSmall_url() {
            return small_url;
        }
    }
}
