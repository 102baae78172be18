/*
 * Read-only image-text search hit. images is a list of strings that is null when the reply omits
 * it and may be empty, so callers check both before they read the first entry.
 */
package com.valronor.universal.model.search;

import java.util.List;

/**
 * An image-text search result (IMAGE_TEXT type 4).
 */
public class ImageSearchBean {

    private int id;
    private String title;
    private String time;
    private List<String> images;

    public int getId() {
        return id;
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
