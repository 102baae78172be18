/*
 * Holds one parsed chat message: its text, its time as a string and a nested sender. There are no
 * setters or constructor, so the values cannot be changed through this class once filled.
 */
package com.valronor.universal.model;

/**
 * One chat message of the NEWS type-1 list.
 */
public class ChatInfoBean {

    private String text;
    private String addtime;
    private UserBean user;

    public String getText() {
        return text;
    }

    public String getAddtime() {
        return addtime;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * The sender carries only an id and an avatar string, not a name.
     */
    public static class UserBean {
        private int id;
        private String images;

        public int getId() {
            return id;
        }

        public String getImages() {
            return images;
        }
    }
}
