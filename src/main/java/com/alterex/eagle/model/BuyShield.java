/*
 * Holds a list of purchasable shield offers, each with name, price, list price, handsel count,
 * state and validity strings.
 */
package com.alterex.eagle.model;

import java.util.List;

public class BuyShield extends BaseViewModel
{
    private static final long serialVersionUID = -8636087547875103101L;

    public List<BuyItem> items;

    /**
     * A non-static inner class, so each BuyItem holds a reference to its enclosing BuyShield and
     * is created through one.
     */
    public class BuyItem extends BaseViewModel{
        private static final long serialVersionUID = 8912151921391058491L;

        public int id;
        public String name;
        public String etc;
        public String slogon;
        public double price;
        public String list_price;
        public int handsel;
        public String state;
        public String starts_at;
        public String due_at;
        public long created_at;
        public long updated_at;
    }
}
