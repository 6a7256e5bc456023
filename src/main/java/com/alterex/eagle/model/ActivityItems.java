/*
 * Holds a list of activity entries, each with text, state, dates, counters, photo URLs and an
 * optional nested car brand whose avatar has a small image URL.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 小编推荐、顶部轮播图
 */
public class ActivityItems extends BaseViewModel {
    /**
     * A fixed serialVersionUID ties the serialized form to this value rather than to one computed
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;

    public List<Acts> items;

    public static class Acts extends BaseViewModel {
        private static final long serialVersionUID = 1L;

        public int id;
        public String title;
        public String subtitle;
        public String cover_url;
        public String desc;
        public String become_state;
        /**
         * The become_ start and end values are kept as strings, while published_date, added_date
         * and the timestamps are ints.
         */
        public String become_start_data;
        public String become_end_data;
        public String state;
        public String type;
        public int browse_amounts;
        public int published_date;
        public String tag_name;
        public String file_name;
        public String file_url;
        public int added_date;
        public int created_at;
        public int updated_at;

        /**
         * Plain array of photo strings; it stays null until filled.
         */
        public String[] photos;

        public Cars car_brand;// 小编推荐的品牌

        public static class Cars extends BaseViewModel {
            private static final long serialVersionUID = -5094969620398508031L;
            public int id;
            public String name;
            public CarImage avatar;
            public int created_at;
            public int updated_at;

            public static class CarImage extends BaseViewModel {
                private static final long serialVersionUID = 6564025635249024404L;
                public String small_url;
            }
        }
    }
}
