package com.valronor.universal.model;

import java.io.Serializable;

/**
 * A followed user in the follow strip (data.user[] of the type-1 feeds).
 */
public class FollowBean implements Serializable {

    /**
     * This is Serializable so it can go into a Bundle. Every field type is serializable too. A
     * null id stays null.
     */
    private Integer id;
    private String status;
    private String images;
    private String title;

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
}
