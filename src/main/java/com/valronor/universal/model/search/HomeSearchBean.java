/*
 * Read-only search hit for a single video, filled by direct field writes. An absent id reads as 0
 * and the absent strings as null.
 */
package com.valronor.universal.model.search;

/**
 * A video search result (VIDEO type 4).
 */
public class HomeSearchBean {

    private int id;
    private String title;
    private String time;
    private String cover_image;

    public int getId() {
        return id;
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
}
