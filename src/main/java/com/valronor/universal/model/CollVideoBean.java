package com.valronor.universal.model;

/**
 * A video in the user's watch history (HISTORY type 1).
 */
public class CollVideoBean {

    /**
     * Only id, cover and title are read from a history entry.
     */
    private int id;
    private String cover_image;
    private String title;

    public int getId() {
        return id;
    }

    public String getCover_image() {
        return cover_image;
    }

    public String getTitle() {
        return title;
    }
}
