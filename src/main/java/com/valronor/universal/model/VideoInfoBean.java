/*
 * Read-only detail of a single video, filled only by direct field writes since it has no setters.
 * It keeps its counts and boolean flags in pairs, fabulous with fabulous_type and collec with
 * collec_type. Its own UserBean is a separate class from the UserBean types in the other beans.
 */
package com.valronor.universal.model;

import java.util.List;

/**
 * A single video's detail (VIDEO type 5).
 */
public class VideoInfoBean {

    /**
     * Integer rather than int, so a missing id reads as null and must be checked before it is
     * unboxed.
     */
    private Integer id;
    private String title;
    private String time;
    private String video;
    private String cover_image;
    private int fabulous;
    private boolean fabulous_type;
    private int collec;
    private boolean collec_type;
    /**
     * The element type is Object, so each entry is whatever the mapper builds for an untyped JSON
     * value. Callers must cast or convert each element.
     */
    private List<Object> comment;
    private List<String> ppt;
    private UserBean user;

    public Integer getId() {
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

    public String getCover_image() {
        return cover_image;
    }

    public int getFabulous() {
        return fabulous;
    }

    public boolean isFabulous_type() {
        return fabulous_type;
    }

    public int getCollec() {
        return collec;
    }

    public boolean isCollec_type() {
        return collec_type;
    }

    public List<Object> getComment() {
        return comment;
    }

    public List<String> getPpt() {
        return ppt;
    }

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        /**
         * Integer rather than int, so a missing id is null, not 0.
         */
        private Integer id;
        private String title;
        private String images;
        private int fans;
        private boolean follow;
        private String status;

        public Integer getId() {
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
}
