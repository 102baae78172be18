package com.valronor.universal.model;

/**
 * A conversation (NEWS type 3): the other user's id, name and avatar, with the last message.
 */
public class ChatListBean {

    /**
     * id is the other user's id, not a message id.
     */
    private int id;
    private String title;
    private String images;
    /**
     * text and addtime belong to the conversation's last message.
     */
    private String text;
    private String addtime;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImages() {
        return images;
    }

    public String getText() {
        return text;
    }

    public String getAddtime() {
        return addtime;
    }
}
