/*
 * Pairs each station id with its number of free piles and two int timestamps, and exposes them
 * through getters only.
 */
package com.alterex.eagle.model.map;

import com.alterex.eagle.model.BaseViewModel;

import java.util.List;

/**
 * 各站点空闲桩数（search_map_only_point_free）
 */
public class ParkingFree extends BaseViewModel {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean extends BaseViewModel {
        private int id;
        private int free_charing_space;
        /**
         * created_at and updated_at are ints, which can hold epoch seconds but not epoch
         * milliseconds.
         */
        private int created_at;
        private int updated_at;

        public int getId() {
            return id;
        }

        public int getFree_charing_space() {
            return free_charing_space;
        }

        public int getCreated_at() {
            return created_at;
        }

        public int getUpdated_at() {
            return updated_at;
        }
    }
}
