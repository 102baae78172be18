/*
 * One notice with id, title, time, text and status, all read-only. status is a String, so check
 * "1" with equals.
 */
package com.valronor.universal.model;

/**
 * A system notice; status "1" marks it read.
 */
public class NoticeBean {

    private int id;
    private String title;
    private String time;
    private String text;
    private String status;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    public String getStatus() {
        return status;
    }
}
