/*
 * Holds a user's home page as parsed: the profile plus lists of videos, articles and collections,
 * each a nested static class. Every class implements Serializable so a whole page can be put into
 * a Bundle or Intent. That works only because each field type is serializable too: Strings,
 * primitives, Lists and the nested beans. There are no setters, and a list field that was never
 * set is null.
 */
package com.valronor.universal.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's home page (HOME_PAGE data): profile plus videos, articles and collections.
 */
public class HomePageBean implements Serializable {

    /**
     * Each of these four references may be null when its key was absent, so callers check before
     * iterating.
     */
    private UserBean user;
    private List<VideoBean> video;
    private List<JournBean> journ;
    private List<CollectionBean> collection;

    public UserBean getUser() {
        return user;
    }

    public List<VideoBean> getVideo() {
        return video;
    }

    public List<JournBean> getJourn() {
        return journ;
    }

    public List<CollectionBean> getCollection() {
        return collection;
    }

    /**
     * The fans, follow and fabulous counts are ints. follow_type is a separate boolean flag, not
     * derived from the follow count.
     */
    public static class UserBean implements Serializable {
        private int id;
        private String title;
        private String images;
        private String bacund;
        private String autograph;
        private int fans;
        private int follow;
        private int fabulous;
        private boolean follow_type;
        private String status;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImages() {
            return images;
        }

        public String getBacund() {
            return bacund;
        }

        public String getAutograph() {
            return autograph;
        }

        public int getFans() {
            return fans;
        }

        public int getFollow() {
            return follow;
        }

        public int getFabulous() {
            return fabulous;
        }

        public boolean isFollow_type() {
            return follow_type;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * time is kept as the string it was given in; nothing here parses it.
     */
    public static class VideoBean implements Serializable {
        private int id;
        private String cover_image;
        private String title;
        private String time;

        public int getId() {
            return id;
        }

        public String getCover_image() {
            return cover_image;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }
    }

    /**
     * Unlike VideoBean, images is a list of strings rather than one cover string.
     */
    public static class JournBean implements Serializable {
        private int id;
        private List<String> images;
        private String title;
        private String time;

        public int getId() {
            return id;
        }

        public List<String> getImages() {
            return images;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }
    }

    /**
     * A collection has a title and one nested CollVideo, not a list of videos.
     */
    public static class CollectionBean implements Serializable {
        private String title;
        private CollVideo video;

        public String getTitle() {
            return title;
        }

        public CollVideo getVideo() {
            return video;
        }

        /**
         * This must stay Serializable as well, or serializing a HomePageBean that holds a
         * collection throws NotSerializableException.
         */
        public static class CollVideo implements Serializable {
            private String title;

            public String getTitle() {
                return title;
            }
        }
    }
}
