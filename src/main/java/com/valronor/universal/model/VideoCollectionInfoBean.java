/*
 * Holds one collection-detail reply as four independent parts: the author, the video now shown,
 * the collection it belongs to with that collection's videos, and a list of recommended
 * collections. Every class here is read-only and is filled only by direct field writes. Two
 * different classes are named VideoBean: the outer one carries full playback data, and the one
 * nested in ColleBean carries only an id, a title and a cover. Only RecommendBean and its
 * RecommendVideo implement Serializable.
 */
package com.valronor.universal.model;

import java.io.Serializable;
import java.util.List;

/**
 * A video-collection detail (VIDEO_LIST type 4): author, current video, collection and recommendations.
 */
public class VideoCollectionInfoBean {

    private UserBean user;
    private VideoBean video;
    private ColleBean colle;
    /**
     * Null when the reply has no recommend field, so callers check for null before they iterate.
     */
    private List<RecommendBean> recommend;

    public UserBean getUser() {
        return user;
    }

    public VideoBean getVideo() {
        return video;
    }

    public ColleBean getColle() {
        return colle;
    }

    public List<RecommendBean> getRecommend() {
        return recommend;
    }

    public static class UserBean {
        private int id;
        private String title;
        private String images;
        private int fans;
        /**
         * Here follow is a boolean flag, whereas UserProfile keeps follow as an int count.
         */
        private boolean follow;
        private String status;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImages() {
            return images;
        }

        public int getFans() {
            return fans;
        }

        public boolean isFollow() {
            return follow;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Full form of the current video. Each count field pairs with a boolean of the same root:
     * fabulous_count goes with fabulous, and collec_count goes with collec. Only ppt is a list,
     * and it is null when absent.
     */
    public static class VideoBean {
        private int id;
        private String title;
        private String time;
        private String video;
        private int fabulous_count;
        private boolean fabulous;
        private int collec_count;
        private boolean collec;
        private List<String> ppt;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getVideo() {
            return video;
        }

        public int getFabulous_count() {
            return fabulous_count;
        }

        public boolean isFabulous() {
            return fabulous;
        }

        public int getCollec_count() {
            return collec_count;
        }

        public boolean isCollec() {
            return collec;
        }

        public List<String> getPpt() {
            return ppt;
        }
    }

    public static class ColleBean {
        private String title;
        private int count;
        private int video_user_id;
        /**
         * Inside ColleBean the simple name VideoBean resolves to the nested ColleBean.VideoBean,
         * not the outer full form, so these elements hold only an id, a title and a cover.
         */
        private List<VideoBean> video;

        public String getTitle() {
            return title;
        }

        public int getCount() {
            return count;
        }

        public int getVideo_user_id() {
            return video_user_id;
        }

        public List<VideoBean> getVideo() {
            return video;
        }

        /**
         * Light form used for the collection's own video list. It has no playback URL or counts.
         */
        public static class VideoBean {
            private int id;
            private String title;
            private String cover_image;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getCover_image() {
                return cover_image;
            }
        }
    }

    /**
     * Every field here is an int, a String or a Serializable RecommendVideo, so a whole
     * RecommendBean can be written with Java serialization, for example as an Intent extra. The
     * other classes in this file cannot be written that way.
     */
    public static class RecommendBean implements Serializable {
        private int collec_id;
        private int video_user_id;
        private String title;
        private String cover_image;
        private RecommendVideo video;

        public int getCollec_id() {
            return collec_id;
        }

        public int getVideo_user_id() {
            return video_user_id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover_image() {
            return cover_image;
        }

        public RecommendVideo getVideo() {
            return video;
        }

        /**
         * Carries only the id of the video a recommended collection opens on.
         */
        public static class RecommendVideo implements Serializable {
            private int id;

            public int getId() {
                return id;
            }
        }
    }
}
