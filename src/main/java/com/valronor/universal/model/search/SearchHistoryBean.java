package com.valronor.universal.model.search;

/**
 * A past search keyword (SEARCH type 1).
 */
public class SearchHistoryBean {

    /**
     * The stored keyword text, named desc. Null until set.
     */
    private String desc;

    public String getDesc() {
        return desc;
    }
}
