package com.valronor.universal.model;

/**
 * EventBus event: code 2020 carries a WeChat auth code in msg.
 */
public class EventMessageBean {

    /**
     * Both fields are set once in the constructor and never change.
     */
    private int code;
    private String msg;

    public EventMessageBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
