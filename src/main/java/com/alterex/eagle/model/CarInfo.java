/*
 * Holds a list of car brands, each with id, name, type, double timestamps and an avatar of large
 * and small image URLs.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 品牌
 */
public class CarInfo extends BaseViewModel
{
    private static final long serialVersionUID = -7462134213029991051L;
    public List<Car> items;

    public static class Car extends BaseViewModel
    {
        private static final long serialVersionUID = -7902529298635607187L;

        public int id;
        public String name;
        public String type;
        public Avatar avatar;
        public double created_at;
        public double updated_at;

        /**
         * Also used as the brand avatar in CarInfoShow.UserCar.CarBrand, so changes here affect
         * both.
         */
        public static class Avatar extends BaseViewModel
        {
            private static final long serialVersionUID = -8878579011729635797L;
            public String large_url;
            public String small_url;

        }
    }
}
