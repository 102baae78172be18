package com.valronor.universal.model;

/**
 * A class or disease tab (CLASS type 1 and 3); the fixed "关注"/"推荐" tabs are built by hand.
 */
public class DiseaseTypeBean {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * title is the only setter, so a tab's title can change but its id cannot.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
