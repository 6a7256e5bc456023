/*
 * Wraps a plain list of city names; getItems returns the held list itself, null until it is
 * filled.
 */
package com.alterex.eagle.model.map;

import com.alterex.eagle.model.BaseViewModel;

import java.util.List;

/**
 * 城市名列表（热门城市 / 全部城市）
 */
public class ItemBean extends BaseViewModel {

    private List<String> items;

    public List<String> getItems() {
        return items;
    }
}
