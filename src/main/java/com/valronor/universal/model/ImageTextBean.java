/*
 * One row of an image-text list: id, type, title, time and a list of image strings. type is a
 * String, so compare it with "1" or "2" using equals, not ==.
 */
package com.valronor.universal.model;

import java.util.List;

/**
 * An image-text article ("1") or ad ("2") row of the IMAGE_TEXT lists.
 */
public class ImageTextBean {

    private int id;
    private String type;
    private String title;
    private String time;
    private List<String> images;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public List<String> getImages() {
        return images;
    }
}
