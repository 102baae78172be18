/*
 * Read-only record of one user's profile: two image strings, a display name and a real name, a sex
 * code, a signature and three int counts. It has no setters and no constructor that takes values,
 * so its private fields can be filled only by code that writes fields directly, such as a JSON
 * mapper. Absent ints read as 0 and absent strings as null.
 */
package com.valronor.universal.model;

/**
 * The signed-in user's profile (USER_PROFILE type 1); sex 0 unset, 1 男, 2 女.
 */
public class UserProfile {

    private String images;
    private String bacund;
    private String title;
    private String real_title;
    private int sex;
    private String autograph;
    private int follow;
    private int fans;
    private int fabulous;

    public String getImages() {
        return images;
    }

    public String getBacund() {
        return bacund;
    }

    public String getTitle() {
        return title;
    }

    public String getReal_title() {
        return real_title;
    }

    public int getSex() {
        return sex;
    }

    public String getAutograph() {
        return autograph;
    }

    public int getFollow() {
        return follow;
    }

    public int getFans() {
        return fans;
    }

    public int getFabulous() {
        return fabulous;
    }
}
