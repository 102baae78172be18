package com.valronor.universal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存: all keys live in one SharedPreferences file. apply() updates the in-memory copy at once,
 * so a value is readable straight after it is written.
 */
public class PreferencesUtils {

    /**
     * Every key shares this one file; renaming it leaves earlier values behind, unread.
     */
    private static final String PREFERENCE_NAME = "universal";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key gives null.
        return getString(context, key, null);
    }

    /**
     * A null context (a fragment callback after its activity went away) gives the default.
     */
    public static String getString(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key, or a null context, gives defaultValue.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}
