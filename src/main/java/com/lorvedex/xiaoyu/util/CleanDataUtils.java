/*
 * Measures and empties the app's internal and external cache directories, walking each tree
 * recursively.
 */
package com.lorvedex.xiaoyu.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's internal and external cache dirs.
 */
public class CleanDataUtils {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        if (size == 0) {
            return "0M";
        }
        // 1536 bytes gives 1.50 kb and shows "1.50K"; 3145728 bytes gives 3072 kb and shows
        // "3.00M".
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fK", kb);
        }
        return String.format(Locale.US, "%.2fM", kb / 1024);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        // listFiles returns null for a plain file, so a file counts its own length; a null
        // external dir counts 0.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied before delete because File.delete fails on a non-empty
            // directory; the top directory itself is kept.
            deleteContents(child);
            child.delete();
        }
    }
}
