package com.valronor.universal.model.search;

/**
 * A hot search keyword (HOT).
 */
public class SearchHotBean {

    /**
     * The keyword text. Unlike in SearchHistoryBean, it is named title.
     */
    private String title;

    public String getTitle() {
        return title;
    }
}
