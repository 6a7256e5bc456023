/*
 * Holds a list of SaleCodeItem entries, each pairing a card with a charging code, a shield and a
 * balance shield value as strings.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 出售充电码列表
 */
public class SaleCode extends BaseViewModel {

    private static final long serialVersionUID = -79064254408511103L;

    public List<SaleCodeItem> items;

    public static class SaleCodeItem extends BaseViewModel {
        private static final long serialVersionUID = 3158367085078385834L;
        public int id;
        public String card;
        public String code;  //充电码
        public String shield;
        public long created_at;
        public long updated_at;
        public String balance_shield;
    }
}
