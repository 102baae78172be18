/*
 * Read-only label with an int id and a title. A missing id reads as 0.
 */
package com.valronor.universal.model.search;

/**
 * A search label (LABEL type 1).
 */
public class SearchLabelBean {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
