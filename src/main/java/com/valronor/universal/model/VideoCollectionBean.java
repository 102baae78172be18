/*
 * Read-only entry of a video-collection listing, filled field by field because it has no setters.
 * type is a String, so it must be matched with equals against string codes, not compared as a
 * number. Absent int ids read as 0 and absent strings as null.
 */
package com.valronor.universal.model;

/**
 * A video-collection grid cell ("1") or image-text ad ("2") of VIDEO_LIST.
 */
public class VideoCollectionBean {

    private int id;
    private String type;
    private String title;
    private String cover_image;
    private int video_id;
    private int collec_id;
    private int video_user_id;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCover_image() {
        return cover_image;
    }

    public int getVideo_id() {
        return video_id;
    }

    public int getCollec_id() {
        return collec_id;
    }

    public int getVideo_user_id() {
        return video_user_id;
    }
}
