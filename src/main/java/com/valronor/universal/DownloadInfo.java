/*
 * Holds one download entry as a mutable bean: an int id, a name, an address string and a long
 * time. Each has a getter and a setter, and none of them checks its value.
 */
package com.valronor.universal;

/**
 * A cached video file in the user's download folder.
 */
public class DownloadInfo {

    private int id;
    private String name;
    private String address;
    /**
     * The time is a bare long, and nothing here fixes its unit.
     */
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
