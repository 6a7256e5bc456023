/*
 * Holds the full region tree: a list of provinces, each with its cities, each city with its
 * districts, every level carrying a name and numeric code.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 所有行政区域
 */
public class Areas extends BaseViewModel {
    private static final long serialVersionUID = -879305968062659544L;

    public List<Province> province;

    public static class Province extends BaseViewModel {
        private static final long serialVersionUID = 7560531857018650190L;

        /**
         * Private with no accessor in this class, unlike the public code on City and District.
         */
        private int code;
        public String name;
        public List<City> city;

        public static class City extends BaseViewModel {
            private static final long serialVersionUID = 4315127317109803180L;

            public String name;
            public int code;
            public List<District> district;

            public static class District extends BaseViewModel {
                private static final long serialVersionUID = -7006793340382526747L;

                public String name;
                public int code;
            }

        }

    }
}
