/*
 * Holds a list of car records; each carries plate details, a brand and a model bean, frame and
 * engine numbers, state and reason text, first-time flags and a list of photo beans. The brand
 * bean reuses CarInfo.Car.Avatar for its image.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 用户车信息 列表
 */
public class CarInfoShow extends BaseViewModel
{
    private static final long serialVersionUID = -3278533841477251564L;

    public List<UserCar> items;

    public static class UserCar extends BaseViewModel
    {
        private static final long serialVersionUID = 8589060889296262870L;

        public int id;
        /**
         * is_first and is_first_passed stay false until set.
         */
        public boolean is_first;
        public boolean is_first_passed;
        public String plate;
        public String province_short;
        public CarBrand car_brand;
        public CarMode car_mode;
        public String frame_number;
        public String engine_number;
        public String state;
        public String reason;
        public String type;
        /**
         * 行驶证
         */
        public List<DrivingPhoto> driving_license_photos;
        /**
         * Timestamps are double, as in CarCategory and CarInfo.
         */
        public double created_at;
        public double updated_at;


        public static class CarBrand extends BaseViewModel
        {
            private static final long serialVersionUID = 4776172675819635707L;
            public int id;
            public String name;
            public double created_at;
            public double updated_at;
            public String type;
            /**
             * Shares the avatar type with CarInfo.Car, so both read large_url and small_url from
             * the same class.
             */
            public CarInfo.Car.Avatar avatar;
        }

        public static class CarMode extends BaseViewModel
        {
            private static final long serialVersionUID = 2107671170543503975L;

            public int id;
            public String name;
            public double created_at;
            public double updated_at;
            public String type;

        }

        /**
         * Photo record with four URL sizes plus its own id, type and timestamps.
         */
        public static class DrivingPhoto extends BaseViewModel
        {
            private static final long serialVersionUID = -5787201411831224544L;

            public int id;
            public String type;
            public String small_url;
            public String large_url;
            public String thumbnail_url;
            public String org_url;
            public double created_at;
            public double updated_at;
        }

    }
}
