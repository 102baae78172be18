/*
 * Measures and empties the app's internal and external cache directories. Size is summed
 * recursively over regular files, and clearing deletes everything below each directory while
 * keeping the directories themselves. A null external cache dir, as when external storage is
 * unavailable, counts as 0 bytes and is skipped when clearing.
 */
package com.valronor.universal.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清除: the app's internal and external cache dirs (Glide's disk cache lives there).
 * The downloaded videos under ConfigURL.BASE_DOWNLOAD_PATH are not touched.
 */
public class CleanDataUtils {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) throws Exception {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Recursive size sum. listFiles returns null for a plain file, and also for a directory it
     * cannot list, so such an entry adds its own length() and the recursion stops there.
     */
    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Deletes everything inside dir, keeping dir itself.
     */
    private static void deleteContents(File dir) {
        // Depth-first: each child's contents are removed before the child, so a subdirectory is
        // already empty when its own delete() runs. Failed deletes are not reported.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File child : files) {
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * Worked example: 1536 bytes give kb = 1.5, so the result is "1.50KB". 1572864 bytes give mb =
     * 1.5, so "1.50MB". Anything under 1024 bytes gives "0K". Locale.US keeps the decimal
     * separator a dot whatever the device language.
     */
    private static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", gb);
    }
}
