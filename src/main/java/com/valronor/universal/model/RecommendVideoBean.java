/*
 * A recommended author with profile fields, a follow flag and a nested list of VideoBean entries.
 * Unlike RecommendFollowBean, id here is a primitive int, so a missing id reads as 0 rather than
 * null. Only follow has a setter, and the video list is null if it was never set.
 */
package com.valronor.universal.model;

import java.util.List;

/**
 * A recommended author with up to two of his videos (RECOMMEND type 1, data.looking[]).
 */
public class RecommendVideoBean {

    private int id;
    private String status;
    private String images;
    private String title;
    private int fans;
    private boolean follow;
    private List<VideoBean> video;

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public int getFans() {
        return fans;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public List<VideoBean> getVideo() {
        return video;
    }

    /**
     * This nested VideoBean is separate from HomePageBean.VideoBean and holds only id, title and
     * cover, with no time.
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
