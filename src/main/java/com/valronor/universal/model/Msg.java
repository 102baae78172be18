package com.valronor.universal.model;

/**
 * A chat bubble: type 1 sent by me, 0 received; images is the sender's avatar URL.
 */
public class Msg {

    private String content;
    /**
     * 1 means sent by me and 0 means received.
     */
    private int type;
    private String time;
    private String images;

    /**
     * Every field is set here and never changed afterwards.
     */
    public Msg(String content, int type, String time, String images) {
        this.content = content;
        this.type = type;
        this.time = time;
        this.images = images;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getImages() {
        return images;
    }
}
