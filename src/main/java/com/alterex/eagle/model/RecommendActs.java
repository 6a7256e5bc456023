/*
 * Holds recommended activity entries, each with a title, kind, cover and first image URL, and an
 * int act_id.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 推荐的活动
 */
public class RecommendActs extends BaseViewModel {

    public List<?> references;
    public List<ItemsBean> items;

    public static class ItemsBean extends BaseViewModel {

        public int id;
        public int created_at;
        public int updated_at;
        public String type;
        public String title;
        public String kind;

        public String cover_url;
        public int act_id;
        public String first_img_url;
    }
}
