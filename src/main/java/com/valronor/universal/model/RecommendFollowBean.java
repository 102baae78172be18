/*
 * A suggested user to follow: id, status, avatar, title, fan count and follow flag. Only follow
 * has a setter, so the follow state can change after parsing while fans keeps its parsed value.
 */
package com.valronor.universal.model;

/**
 * A recommended user to follow (RECOMMEND type 1, data.user[]).
 */
public class RecommendFollowBean {

    /**
     * Integer, so a missing id is null rather than 0.
     */
    private Integer id;
    private String status;
    private String images;
    private String title;
    private int fans;
    private boolean follow;

    public Integer getId() {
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
}
