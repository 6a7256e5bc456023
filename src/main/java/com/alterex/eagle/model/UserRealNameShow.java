/*
 * Holds a list of real-name records, each with a name, ID card number, type, state name and int
 * timestamps. The reason field is typed Object, so readers must check its runtime type.
 */
package com.alterex.eagle.model;

import java.io.Serializable;
import java.util.List;

public class UserRealNameShow extends BaseViewModel implements Serializable{


    public List<ItemsBean> items;

    public static class ItemsBean extends BaseViewModel{

        public int id;
        public String real_name;
        public String id_card;
        public String type;
        public Object reason;
        public String state_name;
        public int created_at;
        public int updated_at;
    }
}
