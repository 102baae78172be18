/*
 * One video posted by a followed user: id, title, video URL, cover, comment and like counts, and
 * the fabulous_type flag. Only fabulous and fabulous_type have setters, so the like count and like
 * flag can be updated in place after parsing while everything else stays as filled.
 */
package com.valronor.universal.model;

/**
 * A video of one followed user (VIDEO type 6, data.video[]).
 */
public class FollowPeopleVideoBean {

    /**
     * Integer, so an id that was never set is null rather than 0.
     */
    private Integer id;
    private String title;
    private String video;
    private String cover_image;
    private int comment;
    private int fabulous;
    private boolean fabulous_type;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideo() {
        return video;
    }

    public String getCover_image() {
        return cover_image;
    }

    public int getComment() {
        return comment;
    }

    public int getFabulous() {
        return fabulous;
    }

    /**
     * This setter and setFabulous_type are independent; a caller changing the like state must
     * update each of them itself.
     */
    public void setFabulous(int fabulous) {
        this.fabulous = fabulous;
    }

    public boolean isFabulous_type() {
        return fabulous_type;
    }

    public void setFabulous_type(boolean fabulous_type) {
        this.fabulous_type = fabulous_type;
    }
}
