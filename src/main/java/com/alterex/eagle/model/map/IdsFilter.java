/*
 * Carries the ids of the stations that match the current filter, as a list of one-field items; an
 * id that is never filled reads 0.
 */
package com.alterex.eagle.model.map;

import com.alterex.eagle.model.BaseViewModel;

import java.util.List;

/**
 * 符合筛选条件的站点 id（search_all_parking_area_ids）
 */
public class IdsFilter extends BaseViewModel {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean extends BaseViewModel {
        private int id;

        public int getId() {
            return id;
        }
    }
}
