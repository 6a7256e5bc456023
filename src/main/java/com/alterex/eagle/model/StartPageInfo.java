/*
 * Holds a list of start page entries, each with an id, a type, a picture URL and int timestamps.
 */
package com.alterex.eagle.model;

import java.util.List;

public class StartPageInfo extends BaseViewModel{

    public List<ItemsBean> items;

    public static class ItemsBean extends BaseViewModel {

        public int id;
        public String type;
        public String picture_url;
        public int created_at;
        public int updated_at;
    }
}
