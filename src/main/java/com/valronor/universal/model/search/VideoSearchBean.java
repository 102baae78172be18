/*
 * Read-only search hit for a video collection. It holds the collection id, the owner id and a
 * title, plus the video it opens on. The ids are Integer, so absent values are null rather than 0
 * and must be checked before unboxing. Its nested VideoBean is its own light form with only an id,
 * a title and a cover.
 */
package com.valronor.universal.model.search;

/**
 * A video-collection search result (VIDEO_LIST type 5).
 */
public class VideoSearchBean {

    private Integer colle_id;
    private Integer video_user_id;
    private String title;
    /**
     * Null when the hit carries no video, so check it before calling getVideo().getId().
     */
    private VideoBean video;

    public Integer getColle_id() {
        return colle_id;
    }

    public Integer getVideo_user_id() {
        return video_user_id;
    }

    public String getTitle() {
        return title;
    }

    public VideoBean getVideo() {
        return video;
    }

    public static class VideoBean {
        private Integer id;
        private String title;
        private String cover_image;

        public Integer getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover_image() {
            return cover_image;
        }
    }
}
