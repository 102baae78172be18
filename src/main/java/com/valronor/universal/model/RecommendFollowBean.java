package com.valronor.universal.model;

/**
 * A recommended user to follow (RECOMMEND type 1, data.user[]).
 */
public class RecommendFollowBean {

    private Integer id;
    private String status;
    private String images;
    private String title;
    private int fans;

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
}
