/*
 * One user row in a fans or following list. follow is the only field with a setter, so it alone
 * can change after parsing; id, avatar, title and status stay as filled.
 */
package com.valronor.universal.model;

/**
 * A user in a fans or following list.
 */
public class FansFollowBean {

    /**
     * Integer rather than int, so an id that was never set reads as null, not 0.
     */
    private Integer id;
    private String images;
    private String title;
    private boolean follow;
    private String status;

    public Integer getId() {
        return id;
    }

    public String getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public String getStatus() {
        return status;
    }
}
