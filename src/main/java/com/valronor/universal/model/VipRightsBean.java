/*
 * Immutable value for one member-rights cell: all three fields are set once in the constructor and
 * only read afterwards. images is an int icon resource id, not the image string used by the
 * server-filled beans.
 */
package com.valronor.universal.model;

/**
 * A member-rights cell: icon resource, title and subtitle text.
 */
public class VipRightsBean {

    private int images;
    private String title;
    private String text;

    public VipRightsBean(int images, String title, String text) {
        this.images = images;
        this.title = title;
        this.text = text;
    }

    public int getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
