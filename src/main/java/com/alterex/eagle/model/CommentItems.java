/*
 * Holds a list of comments tied to a parking area id and type, each with sender, title, content,
 * three scores, reply text, photos and long timestamps.
 */
package com.alterex.eagle.model;

import java.util.List;

public class CommentItems extends BaseViewModel
{

    private static final long serialVersionUID = -8184867424533557989L;

    public List<Comment> items;

    public static class Comment extends BaseViewModel
    {
        private static final long serialVersionUID = -3734668839217664072L;

        public int id;
        public Sender sender;
        public String title;
        public String content;
        public int parking_area_id;
        public String parking_area_type;
        /**
         * Scores are plain ints per aspect; the bean does no range checks.
         */
        public int entrance_score;
        public int information_score;
        public int navigation_score;
        public String reply_content;
        public List<CommPic> message_photos;
        public long created_at;
        public long updated_at;

        /**
         * Sender profile nested in each comment, including phone and auth_token as received.
         */
        public static class Sender extends BaseViewModel
        {
            private static final long serialVersionUID = 5277993387968315839L;

            public int id;
            public String nick_name;
            public AvatarBean avatar;
            public String phone;
            public String real_name;
            public String identity_type;
            public String auth_token;
            public long created_at;
            public long updated_at;

            /**
             * Declares no serialVersionUID, so Java computes its serialization version from the
             * class shape.
             */
            public static class AvatarBean extends BaseViewModel
            {
                public String large_url;
                public String small_url;
                public String org_url;
                public String remote_url;
            }
        }

        /**
         * Comment photo with four URL sizes, matching the shape of CarInfoShow's DrivingPhoto but
         * with long timestamps.
         */
        public static class CommPic extends BaseViewModel
        {
            private static final long serialVersionUID = 7746003381674123841L;

            public int id;
            public String type;
            public String small_url;
            public String large_url;
            public String thumbnail_url;
            public String org_url;
            public long created_at;
            public long updated_at;
        }
    }
}
