package com.valronor.universal.model;

/**
 * A carousel banner (data.carousel[] of VIDEO_LIST and IMAGE_TEXT).
 */
public class ImageTextBannerBean {

    /**
     * images here is a single string, although ImageTextBean.images is a list.
     */
    private String images;
    private String title;

    public String getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }
}
