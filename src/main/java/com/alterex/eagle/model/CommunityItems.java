/*
 * Holds a list of community entries, each with name, content, counts of parking areas, charging
 * piles and charging records, the last record time as text, and an avatar.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 车圈
 */
public class CommunityItems extends BaseViewModel
{
    private static final long serialVersionUID = -7129138198236546955L;

    public List<Community> items;

    public static class Community extends BaseViewModel
    {
        private static final long serialVersionUID = 4664335153931445401L;

        public int id;
        public String name;
        public String content;
        public int parking_area_counts;
        public int charging_pile_counts;
        public Avatar avatar;
        public int charging_record_counts;
        /**
         * Kept as a string, while created_at and updated_at are ints.
         */
        public String last_charging_record_time;
        public int created_at;
        public int updated_at;

        /**
         * Three URL sizes; it has no remote_url, unlike the CommentItems avatar.
         */
        public static class Avatar extends BaseViewModel
        {
            private static final long serialVersionUID = 1965477650610502991L;

            public String large_url;
            public String org_url;
            public String small_url;
        }
    }
}
