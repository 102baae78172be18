/*
 * Mutable home-feed row. Most fields are read-only once filled, but follow, fabulous,
 * fabulous_type, collec and collec_type have setters. That lets a row's follow, like and collect
 * state and counts be changed in place on the object an adapter already holds. type and c_type are
 * Strings, so they are matched with equals against string codes. The nested UserBean carries only
 * id, name, avatar and status.
 */
package com.valronor.universal.model;

/**
 * A home-feed row (VIDEO types 1-3): type "1" video or "2" ad; c_type "1" single video, else collection.
 */
public class VideoModel {

    private int id;
    /**
     * String code that selects the row kind, compared as text, never as a number.
     */
    private String type;
    /**
     * Second String code, read together with type. It matters only for rows whose type marks a
     * video.
     */
    private String c_type;
    private String title;
    private String time;
    private String cover_image;
    private String video;
    /**
     * The only id kept as a String here; the other ids are ints.
     */
    private String pusher_id;
    private boolean follow;
    private int fabulous;
    private boolean fabulous_type;
    private int collec;
    private boolean collec_type;
    /**
     * An int count here, unlike VideoInfoBean, where comment is a list.
     */
    private int comment;
    private int collect_id;
    private int video_user_id;
    private UserBean user;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getC_type() {
        return c_type;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getCover_image() {
        return cover_image;
    }

    public String getVideo() {
        return video;
    }

    public String getPusher_id() {
        return pusher_id;
    }

    public boolean isFollow() {
        return follow;
    }

    /**
     * The setters below write one field each and do not touch the paired field. A caller that
     * flips fabulous_type must also adjust fabulous itself, and the same holds for collec_type and
     * collec.
     */
    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public int getFabulous() {
        return fabulous;
    }

    public void setFabulous(int fabulous) {
        this.fabulous = fabulous;
    }

    public boolean isFabulous_type() {
        return fabulous_type;
    }

    public void setFabulous_type(boolean fabulous_type) {
        this.fabulous_type = fabulous_type;
    }

    public int getCollec() {
        return collec;
    }

    public void setCollec(int collec) {
        this.collec = collec;
    }

    public boolean isCollec_type() {
        return collec_type;
    }

    public void setCollec_type(boolean collec_type) {
        this.collec_type = collec_type;
    }

    public int getComment() {
        return comment;
    }

    public int getCollect_id() {
        return collect_id;
    }

    public int getVideo_user_id() {
        return video_user_id;
    }

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private int id;
        private String title;
        private String images;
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

        public String getStatus() {
            return status;
        }
    }
}
